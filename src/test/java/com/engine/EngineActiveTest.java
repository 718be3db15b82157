/*
 * Robolectric tests that start GameActive and drive it mostly through EngineActive's static API,
 * checking views, shadows and a record of native calls. The Natives shadow replaces each native
 * method it implements with code that appends a text line to a shared synchronized list, or for
 * status hands out the quit flag. setUp clears that shared state, registers the song and an
 * accelerometer, builds and resumes the activity and runs pending main-thread work. Helpers read
 * private static fields by reflection and poll for calls that can be recorded off the test thread.
 */
package com.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineActiveTest.Natives.class, EngineActiveTest.GameNatives.class})
public class EngineActiveTest
{
	// records what reaches the native game
	@Implements(EngineActive.class)
	public static class Natives extends ShadowActivity
	{
		/**
		 * Synchronized because renderer and event code may add to it from other threads; setUp
		 * clears it, since it is static and outlives each test.
		 */
		static List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Handed to the game through nativeGetStatus; a test sets it to true so the next drawn
		 * frame ends the activity.
		 */
		static boolean quit;

		/**
		 * Floats print with a decimal part, so a down touch at (10, 20) is recorded as event 0
		 * 10.0 20.0 0.0.
		 */
		@Implementation public void nativeSendEvent(IrrlichtEvent e) { calls.add("event " + e.mAction + " " + e.mX + " " + e.mY + " " + e.mZ); }
		@Implementation public void nativeOnPause() { calls.add("pause"); }
		@Implementation public void nativeOnResume() { calls.add("resume"); }
		@Implementation public void nativeInitGL(int w, int h) { calls.add("init"); }
		@Implementation public void nativeResize(int w, int h) { calls.add("resize " + w + "x" + h); }
		/**
		 * Records nothing; it only copies the current quit flag into the caller's status object.
		 */
		@Implementation public void nativeGetStatus(IrrlichtStatus s) { s.mQuit = quit; }
		@Implementation protected static void nativeOnRating() { calls.add("rating"); }
	}

	// so that GameActive gets a Natives shadow also when the sandbox ran other tests first
	@Implements(GameActive.class)
	public static class GameNatives extends Natives
	{
	}

	static final String SONG = "/music/song.mp3";
	ActivityController<GameActive> controller;
	GameActive a;
	ShadowSensorManager sensors;

	@Before
	public void setUp()
	{
		Natives.calls.clear();
		Natives.quit = false;
		// Gives SONG a 100000 ms duration and no preparation delay, so tests can play it without a
		// real file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new MediaInfo(100000, 0));
		Context app = RuntimeEnvironment.getApplication();
		// The accelerometer is added before the activity is built, so a sensor lookup during setup
		// can find it.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// setup() runs the activity through create, start and resume before the tests see it.
		controller = Robolectric.buildActivity(GameActive.class).setup();
		a = controller.get();
		sensors = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
		// Runs main-looper tasks posted while starting, so views are in their final state.
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Pass null for o to read a static field; c must be the class that declares name.
	static Object get(Object o, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// Polls up to 200 times at 10 ms, about two seconds, because the call may be recorded on
	// another thread; the failure message lists every call seen.
	static void waitFor(String call) throws Exception
	{
		for (int i = 0; i < 200 && !Natives.calls.contains(call); i++)
			Thread.sleep(10);
		assertTrue(Natives.calls + " has " + call, Natives.calls.contains(call));
	}

	MediaPlayer player() throws Exception
	{
		// Reads the static music holder on EngineActive, then the MediaPlayer inside it; pool()
		// follows the same path to the SoundPool.
		return (MediaPlayer) get(get(null, EngineActive.class, "backgroundMusicPlayer"), EngineMusic.class, "mBackgroundMediaPlayer");
	}

	SoundPool pool() throws Exception
	{
		return (SoundPool) get(get(null, EngineActive.class, "soundPlayer"), EngineSound.class, "mSoundPool");
	}

	Intent started()
	{
		// Idles first so a posted startActivity has run; getNextStartedActivity then removes and
		// returns the oldest pending intent, or null when there is none.
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	AlertDialog dialog()
	{
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	<T extends View> T child(Class<T> c)
	{
		for (int i = 0; i < a.layout.getChildCount(); i++)
			if (c.isInstance(a.layout.getChildAt(i)))
				return c.cast(a.layout.getChildAt(i));
		return null;
	}

	@Test
	public void startShowsGameScreenAndAnswersInterstitial()
	{
		assertSame(a.layout, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertNotNull(child(EngineGLView2.class));
		assertEquals(View.GONE, child(ProgressBar.class).getVisibility());
		assertSame(a.adView, child(AdView.class));
		assertEquals("com.engine", EngineActive.getAppPackageName());
		assertFalse(EngineActive.IsChartBoostLoading());
	}

	@Test
	public void glViewDrivesTheGame() throws Exception
	{
		EngineGLView2 view = child(EngineGLView2.class);
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 480, 320);
		view.mRenderer.onDrawFrame(null);
		// Surface callbacks are called directly with null GL objects; creation and the 480 by 320
		// size must both reach the game.
		assertTrue(Natives.calls.containsAll(List.of("init", "resize 480x320")));
		assertFalse(a.isFinishing());
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		waitFor("event 0 10.0 20.0 0.0");
		// With quit set, the next drawn frame must finish the activity.
		Natives.quit = true;
		view.mRenderer.onDrawFrame(null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void pauseAndResumeFollowMusicAccelerometerAndGame() throws Exception
	{
		EngineActive.playBackgroundMusic(SONG, true);
		EngineActive.enableAccelerometer();
		Object listener = get(null, EngineActive.class, "accelerometer");
		// Pausing must stop the music, unregister the accelerometer listener and tell the game;
		// resuming must restore all three.
		controller.pause();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		assertFalse(sensors.hasListener((android.hardware.SensorEventListener) listener));
		waitFor("pause");
		controller.resume();
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		assertTrue(sensors.hasListener((android.hardware.SensorEventListener) listener));
		waitFor("resume");
	}

	@Test
	public void backgroundMusic() throws Exception
	{
		EngineActive.preloadBackgroundMusic(SONG);
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		EngineActive.playBackgroundMusic(SONG, false);
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		assertFalse(player().isLooping());
		EngineActive.pauseBackgroundMusic();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		EngineActive.resumeBackgroundMusic();
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		// The shadow player is moved to 5 seconds so rewinding has a visible effect; idle runs
		// anything the rewind posted.
		shadowOf(player()).setCurrentPosition(5000);
		EngineActive.rewindBackgroundMusic();
		idle();
		assertEquals(0, player().getCurrentPosition());
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		// A volume of 2 is stored and applied as 1, the upper limit.
		EngineActive.setBackgroundMusicVolume(2f);
		assertEquals(1f, EngineActive.getBackgroundMusicVolume(), 0);
		assertEquals(1f, shadowOf(player()).getLeftVolume(), 0);
		EngineActive.stopBackgroundMusic();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		// Resume after stop must leave the music stopped, unlike resume after pause.
		EngineActive.resumeBackgroundMusic();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		EngineActive.playBackgroundMusic(SONG, true);
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		assertTrue(player().isLooping());
	}

	@Test
	public void missingMusicIsSkipped()
	{
		// The shadow player throws IOException when this path is set, so playing it must fail
		// quietly and report not playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/none.mp3"), new java.io.IOException("missing"));
		EngineActive.playBackgroundMusic("/music/none.mp3", true);
		assertFalse(EngineActive.isBackgroundMusicPlaying());
	}

	@Test
	public void soundEffects() throws Exception
	{
		EngineActive.preloadEffect("/sfx/hit.ogg");
		EngineActive.setEffectsVolume(0.25f);
		assertEquals(0.25f, EngineActive.getEffectsVolume(), 0);
		// Playing with loop true must give a nonzero stream id, loop count -1 (repeat forever) and
		// the volume set just before.
		int id = EngineActive.playEffect("/sfx/hit.ogg", true);
		assertNotEquals(0, id);
		ShadowSoundPool.Playback played = shadowOf(pool()).getPathPlaybacks("/sfx/hit.ogg").get(0);
		assertEquals(-1, played.loop);
		assertEquals(0.25f, played.leftVolume, 0);
		EngineActive.stopEffect(id);
		EngineActive.pauseAllEffects();
		EngineActive.resumeAllEffects();
		EngineActive.stopAllEffects();
		EngineActive.unloadEffect("/sfx/hit.ogg");
		EngineActive.playEffect("/sfx/hit.ogg", false);
		List<ShadowSoundPool.Playback> all = shadowOf(pool()).getPathPlaybacks("/sfx/hit.ogg");
		// Unloading drops the sound, so playing the same path again loads it anew under a
		// different sound id.
		assertNotEquals(played.soundId, all.get(1).soundId);
	}

	@Test
	public void accelerometerReadingsReachTheGame() throws Exception
	{
		Sensor sensor = ((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		EngineActive.enableAccelerometer();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 3}).build());
		// Readings 1, 2, 3 reach the game as event action 100 with those values as x, y and z.
		waitFor("event 100 1.0 2.0 3.0");
		EngineActive.disableAccelerometer();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void dialogsLinksTipsAndStore()
	{
		EngineActive.showMessageBox("Title", "Message");
		assertEquals("Title", shadowOf(dialog()).getTitle());
		assertEquals("Message", shadowOf(dialog()).getMessage());
		EngineActive.ShowPayStore();
		// The pay store call only shows a dialog with a fixed message.
		assertEquals("Is not opening...", shadowOf(dialog()).getMessage());
		EngineActive.ShowLink("http://example.org/");
		Intent link = started();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://example.org/"), link.getData());
		EngineActive.ShowTips("tip");
		idle();
		assertEquals("tip", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rating()
	{
		Uri market = Uri.parse("market://details?id=com.engine");
		// Argument 0 opens the store page at once and records one rating call.
		EngineActive.ShowRatingUrl("0");
		assertEquals(market, started().getData());
		assertEquals(1, Collections.frequency(Natives.calls, "rating"));
		EngineActive.ShowRatingUrl("1");
		// Argument 1 shows a titled dialog first and starts nothing until a button is pressed;
		// positive opens the store page, negative opens nothing, and each press closes the dialog.
		// Across both dialog rounds only one more rating call is recorded.
		AlertDialog d = dialog();
		assertEquals(a.getString(R.string.rating_title), shadowOf(d).getTitle());
		assertNull(started());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(market, started().getData());
		assertFalse(d.isShowing());
		EngineActive.ShowRatingUrl("1");
		d = dialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(started());
		assertFalse(d.isShowing());
		assertEquals(2, Collections.frequency(Natives.calls, "rating"));
	}

	@Test
	public void shareFromCoverAndScore()
	{
		EngineActive.ShowShareFromCover();
		// Sharing goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the
		// text and an image stream.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("I'm playing Engine Game, https://play.google.com/store/apps/details?id=com.engine",
				send.getStringExtra(Intent.EXTRA_TEXT));
		File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("share.jpg", image.getName());
		assertTrue(image.length() > 0);
		EngineActive.ShowShareFromScore("42");
		send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm playing Engine Game, I got new score :42 , https://"));
		// A name missing from the assets gives null instead of a file.
		assertNull(ShareFileUtil.getShareFileFromAsset(a, "none.jpg"));
	}

	@Test
	public void moreGamesFollowsItsLinks()
	{
		EngineActive.ShowMoreGames();
		Intent intent = started();
		assertEquals(EngineMoreGames.class.getName(), intent.getComponent().getClassName());
		// The started intent builds the more-games activity, whose content root is a WebView.
		EngineMoreGames more = Robolectric.buildActivity(EngineMoreGames.class, intent).setup().get();
		WebView web = (WebView) ((android.view.ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads.example/moregames.html", shadowOf(web).getLastLoadedUrl());
		for (String url : new String[] {"market://details?id=other.game", "http://example.org/game"})
		{
			// Store and web links are both taken over and opened as ACTION_VIEW intents instead of
			// loading in the view; a link with the close scheme finishes the activity.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
			Intent view = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(url), view.getData());
		}
		assertFalse(more.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://ad");
		assertTrue(more.isFinishing());
	}

	@Test
	public void bannerAndLoading()
	{
		// Each ad and loading call posts its work to the main thread, so every step idles before
		// checking.
		EngineActive.ShowAd();
		idle();
		assertEquals(View.VISIBLE, a.adView.getVisibility());
		EngineActive.BottomAd();
		idle();
		// Bottom placement sets ALIGN_PARENT_BOTTOM; top placement then sets ALIGN_PARENT_TOP and
		// clears the bottom rule, which reads back as 0.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) a.adView.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		EngineActive.TopAd();
		idle();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.adView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		EngineActive.HideAd();
		idle();
		assertEquals(View.GONE, a.adView.getVisibility());
		EngineActive.ShowLoading();
		idle();
		assertEquals(View.VISIBLE, child(ProgressBar.class).getVisibility());
		EngineActive.HideLoading();
		idle();
		assertEquals(View.GONE, child(ProgressBar.class).getVisibility());
	}

	@Test
	public void chartBoostAdIsAnsweredLater()
	{
		// With the showing flag already set, asking for the ad again must end with the loading
		// flag cleared.
		EngineActive.cbShowing = true;
		EngineActive.ShowChartBoostAD();
		idle();
		assertFalse(EngineActive.IsChartBoostLoading());
	}

	@Test
	public void languageQuitAndEnd() throws Exception
	{
		Locale before = Locale.getDefault();
		// The default locale is changed only around the language check and restored at once, so
		// later assertions and tests see the old one.
		Locale.setDefault(Locale.FRENCH);
		assertEquals("fr", EngineActive.getCurrentLanguage());
		Locale.setDefault(before);
		EngineActive.quitApp();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		EngineActive.playBackgroundMusic(SONG, true);
		MediaPlayer player = player();
		EngineActive.end();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(EngineActive.isBackgroundMusicPlaying());
	}
}

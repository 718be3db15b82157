/*
 * End-to-end Robolectric tests of the self ad, a WebView the game puts in its layout, and of the
 * more-games page, with pages read over HTTP while a server runs. setUp resets the static self-ad
 * state to look like a fresh process, builds GameActive and finds the ad view. Tests call the
 * WebViewClient callbacks by hand and take real links from the pages.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
// EngineActiveTest's shadow too: a shared sandbox keeps the first shadow class it found for GameActive
@Config(shadows = EngineActiveTest.Natives.class)
public class SelfAdE2ETest
{
	StandInServer server;
	GameActive a;
	WebView ad;

	@Before
	public void setUp() throws Exception
	{
		// Started before the activity is built, and stopped after every test in tearDown.
		server = new StandInServer("stubs/server/applist.json");
		// a fresh process: no self ad yet
		noSelfAd();
		// Static counters survive between tests, so the show count is zeroed by hand.
		EngineActive.nSelfAdShowTimes = 0;
		a = Robolectric.buildActivity(GameActive.class).setup().get();
		findAd();
	}

	/**
	 * Nulls the private static ad through reflection and clears the loading flag, so the next
	 * ShowSelfAd has to build a new ad.
	 */
	static void noSelfAd() throws Exception
	{
		Field selfAd = EngineActive.class.getDeclaredField("selfAd");
		selfAd.setAccessible(true);
		selfAd.set(null, null);
		EngineActive.bIsSelfAdLoading = false;
	}

	void findAd()
	{
		for (int i = 0; i < a.layout.getChildCount(); i++)
			if (a.layout.getChildAt(i) instanceof WebView)
				ad = (WebView) a.layout.getChildAt(i);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fetches the page over HTTP and returns the first href using the given scheme; the test fails
	 * when the page has none.
	 */
	static String link(String url, String scheme) throws Exception
	{
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("href=\"(" + scheme + "://[^\"]+)\"").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void selfAdPreloadsHiddenShowsHidesAndFollowsItsLinks() throws Exception
	{
		String url = shadowOf(ad).getLastLoadedUrl();
		assertEquals(a.getString(R.string.self_ad_url) + "ad1.html", url);
		WebViewClient client = shadowOf(ad).getWebViewClient();
		// Finishing the page preloads the ad but keeps it invisible until it is asked for.
		client.onPageFinished(ad, url);
		assertEquals(View.INVISIBLE, ad.getVisibility());

		EngineActive.ShowSelfAd();
		idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.GONE, a.adView.getVisibility());
		assertEquals(1, EngineActive.SelfAdShowTimes());
		EngineActive.HideSelfAd();
		idle();
		assertEquals(View.INVISIBLE, ad.getVisibility());
		assertEquals(View.VISIBLE, a.adView.getVisibility());

		EngineActive.ShowSelfAd();
		idle();
		String market = link(url, "market");
		assertTrue(client.shouldOverrideUrlLoading(ad, market));
		assertEquals(Uri.parse(market), shadowOf(a).getNextStartedActivity().getData());
		// The close link hides the ad without another show, so the count stays at the two shows
		// made.
		client.shouldOverrideUrlLoading(ad, link(url, "close"));
		idle();
		assertEquals(View.INVISIBLE, ad.getVisibility());
		assertEquals(2, EngineActive.SelfAdShowTimes());
	}

	@Test
	public void selfAdAskedForBeforeItCouldBeMadeShowsWhenLoadedAndAgainLater() throws Exception
	{
		// the first try found no server
		noSelfAd();
		EngineActive.ShowSelfAd();
		idle();
		findAd();
		// Finishing the page of an ad that was already asked for shows it at once and counts one
		// show.
		shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(1, EngineActive.SelfAdShowTimes());
		EngineActive.HideSelfAd();
		EngineActive.ShowSelfAd();
		idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(2, EngineActive.SelfAdShowTimes());
	}

	@Test
	public void selfAdVersionCheckGivesUpOnAServerThatDoesNotAnswer() throws Exception
	{
		// Port 0 picks a free port; the socket listens but nothing ever replies, so the check must
		// return false within 10 seconds or get throws a timeout.
		try (ServerSocket silent = new ServerSocket(0))
		{
			FutureTask<Boolean> check = new FutureTask<Boolean>(
				() -> EngineActive.checkInternetConnection("http://localhost:" + silent.getLocalPort() + "/"));
			new Thread(check).start();
			assertFalse(check.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void selfAdTimeoutEndsLoadingInError()
	{
		assertTrue(EngineActive.IsSelfAdLoading());
		EngineActive.PostSelfAdTimeout();
		// Advancing the main looper 20 seconds runs the posted timeout, which ends loading with
		// the error flag set; an ad in error is then not shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(EngineActive.IsSelfAdLoading());
		assertTrue(a.bIsSelfAdError);
		EngineActive.ShowSelfAd();
		idle();
		assertEquals(0, EngineActive.SelfAdShowTimes());
	}

	@Test
	public void moreGamesLoadsTheServedPage() throws Exception
	{
		EngineActive.ShowMoreGames();
		EngineMoreGames more = Robolectric.buildActivity(EngineMoreGames.class, shadowOf(a).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		// The more-games page is read from the loaded URL, and its store link must open as the
		// next started activity.
		String market = link(shadowOf(web).getLastLoadedUrl(), "market");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, market);
		assertEquals(Uri.parse(market), shadowOf(more).getNextStartedActivity().getData());
	}
}

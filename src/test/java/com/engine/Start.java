package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.webservice.AbstractServiceRequest;
import com.nd.dianjin.webservice.GetAppListRequest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts each program under Robolectric, its Android host, and writes a picture of its window to
 * target/screens/NAME.png. Run one with: mvn -B test -Dtest=Start#NAME (surefire's default run skips this class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	/**
	 * The banner is shown after setup and its animation cleared, so the picture shows it fully
	 * faded in.
	 */
	@Test
	public void game() throws Exception
	{
		Activity activity = Robolectric.buildActivity(GameActive.class).setup().get();
		// the banner, as the game shows it, at the end of its fade-in (a picture runs no frames)
		EngineActive.ShowAd();
		// Runs the work the banner call posted to the main looper, so the view and its animation
		// exist before the animation is cleared.
		shadowOf(Looper.getMainLooper()).idle();
		((EngineActive) activity).adView.clearAnimation();
		shoot(activity, "game");
	}

	@Test
	public void offerWall() throws Exception
	{
		StandInServer server = new StandInServer("stubs/server/applist.json");
		try
		{
			AbstractServiceRequest.setAppId(1);
			AbstractServiceRequest.setAppKey("key");
			Activity activity = Robolectric.buildActivity(OfferAppActivity.class).setup().get();
			// the first page, then its icons in the cache, then a last moment for them to be set
			for (int i = 0, done = 0; i < 600 && done < 25; i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				// True only once all 10 entries of the first page are listed and every icon file
				// is already in the cache folder.
				boolean icons = GetAppListRequest.allAppInfoList.size() == 10;
				for (Object app : GetAppListRequest.allAppInfoList)
					icons &= new File(activity.getCacheDir(), ((AppInfo) app).obtainAppIconName(((AppInfo) app).getIconUrl())).exists();
				// Counts consecutive passes with every icon present; one miss resets it. So 25
				// passes of at least 20 ms each means about half a second of steady state. The
				// loop gives up after 600 passes and shoots anyway.
				done = icons ? done + 1 : 0;
			}
			shoot(activity, "offerwall");
		}
		finally
		{
			// Stopped in finally, so a failing run still frees the server.
			server.stop();
		}
	}

	static void shoot(Activity activity, String name) throws Exception
	{
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out (setup() does this). Bitmap.createBitmap throws
		// for a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens on the first run. An existing folder just makes mkdirs return
		// false.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

/*
 * Hosts a native game on Android. It loads two native libraries, stacks a GL view, a centred
 * progress spinner and an AdMob banner in one RelativeLayout, and then hands control to native
 * code through nativeOnCreate. Native code calls the static methods, which reach the instance last
 * created through engineActive and post UI work to the main thread through handler (dialogs,
 * links, rating, sharing, toasts, ChartBoost) or adsHandler (banner, self ad, spinner). A
 * self-promotion WebView is built once, after a version check against a server, and it keeps its
 * saved page version in a private file. The shared flags bSelfAdShow, bIsSelfAdLoading, cbShowing
 * and bIsSelfAdError decide which overlay sits in front, and every static wrapper needs onCreate
 * to have run first.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class EngineActive extends Activity
{
	private EngineGLView2 mGLView;
	
	/**
	 * These helpers are static so that the static wrappers below can reach them; each onCreate
	 * replaces them with new objects bound to the new activity.
	 */
	private static EngineSound soundPlayer;
	private static EngineMusic backgroundMusicPlayer;
	private static EngineAccelerometer accelerometer;
	
	/**
	 * Created in onCreate on the main thread, so every message sent through it is handled there;
	 * static senders called before onCreate find it null.
	 */
	private static Handler handler; 
	/**
	 * Records whether the game turned the sensor on, so that onPause and onResume switch it off
	 * and on only in that case.
	 */
	private static boolean enableAccelerometer;
	private static String packageName;
	
	/**
	 * Each code selects one case in handleMessage below, and it also fixes what the message
	 * carries (obj, arg1 or nothing).
	 */
	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_SHOW_URL = 2;
	private static final int HANDLER_RATING_URL = 3;
	private static final int HANDLER_STORE_OPEN = 4;
	private static final int HANDLE_SHARE_APP = 5;
	private static final int HANDLE_SHARE_MSG = 6;
	private static final int HANDLE_SHOW_TIPS = 7;
	private static final int HANDLE_SHOW_CB_AD = 8;
	

	/**
	 * Runs when the class is initialised, before any native method declared below can be called;
	 * "engine" is loaded before "game".
	 */
	static
	{
		System.loadLibrary( "engine" );
		System.loadLibrary( "game" );
	}

	@SuppressLint("HandlerLeak")
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assigned first, because the static entry points and the Runnables all dereference
		// engineActive.
		engineActive = this;
		
		enableAccelerometer = false;
		accelerometer = new EngineAccelerometer(this);
		backgroundMusicPlayer = new EngineMusic(this);
		soundPlayer = new EngineSound(this);
		
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// For HANDLER_SHOW_DIALOG, obj is a DialogMessage; for the URL, share-score and
				// tips codes, obj is a String; the rating code carries its value in arg1.
				switch( msg.what )
				{
					case HANDLER_SHOW_DIALOG:
						showDialog( ((DialogMessage)msg.obj).title , ((DialogMessage)msg.obj).message );
						break;
					case HANDLER_SHOW_URL:
						try
						{
							 // Opens the URL in whatever app handles ACTION_VIEW; if no app can
							 // open it, startActivity throws, and the exception is logged and
							 // dropped.
							 Intent it = new Intent( Intent.ACTION_VIEW, Uri.parse( (String) msg.obj ) );
							 startActivity( it );
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
					case HANDLER_RATING_URL: 
						DlgRating(msg.arg1);
						break;
					case HANDLER_STORE_OPEN:
						ShowStore();
						break;
					case HANDLE_SHARE_APP:
						showShareFromCover();
						break;
					case HANDLE_SHARE_MSG:
						showShareFromScore( (String) msg.obj);
						break;
					case HANDLE_SHOW_TIPS:
						showTips( (String) msg.obj);
						break;
					case HANDLE_SHOW_CB_AD:
						_showChartBoost();
						break;
				}
			}
		};
		
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The native side receives the external storage root before nativeOnCreate runs further
		// down.
		nativeEnvJ2C(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		layout = new RelativeLayout(this);
		
		// Added first, so it starts at the bottom of the z-order and every later view draws over
		// it until bringToFront reorders them.
		mGLView = new EngineGLView2(this);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layout.addView(mGLView, lp2);
		
		try
		{
			mProgressBar = new ProgressBar(this);
			// A 60 by 60 pixel spinner; -1 equals RelativeLayout.TRUE, which turns on
			// CENTER_IN_PARENT.
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(60, 60);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mProgressBar.setLayoutParams(progressParams);
			layout.addView(mProgressBar);
			mProgressBar.setVisibility(View.GONE);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// strAD is passed as the AdMob ad unit id, so it has to be set before onCreate runs.
		adView = new AdView(this, AdSize.BANNER, strAD);
		RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp21.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp21.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		String[] keywords = new String[]{};
		AdRequest request = new AdRequest();
		request.setKeywords(new HashSet<String>(Arrays.asList(keywords)));
		adView.loadAd(request);
		layout.addView(adView, lp21);
		// The banner starts loading but is hidden once this posted Runnable runs after onCreate
		// returns; native code must call ShowAd to reveal it.
		adsHandler.post(unshowAdsRunnable);
		
		setContentView(layout);
		
		nativeOnCreate();
		
		// Starts the version check (blocking for up to one second to connect and one second to
		// read) and the first page load. Resetting bSelfAdShow afterwards makes onPageFinished
		// take its hide branch, so this startup preload stays out of sight.
		CreateSelfAd();
		bSelfAdShow = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(mGLView != null)
			mGLView.onPause();
		// The static wrapper forwards to the music helper; sound effects are not paused here.
		pauseBackgroundMusic();
		if(enableAccelerometer == true)
			accelerometer.disable();

	}
	
	@Override protected void onResume()
	{
		super.onResume();
		if(mGLView != null)
			mGLView.onResume();
		resumeBackgroundMusic();
		if(enableAccelerometer == true)
			accelerometer.enable();
		// cb is non-null only after InitChartBoost; the shared ChartBoost instance is fetched
		// again for this activity, and the return value is not kept.
		if(cb!=null)
		{
			ChartBoost.getSharedChartBoost(this);
		}
	}

	@Override public void onDestroy()
	{
		// Native teardown runs before the framework's onDestroy.
		nativeOnDestroy();
		super.onDestroy();
	}

	/**
	 * Resolves this app's APK path through PackageManager and gives it to native code; it also
	 * fills packageName, which getAppPackageName returns (null until this has run). If the package
	 * cannot be found, the activity fails with a RuntimeException.
	 */
	protected void setPackageName()
	{
		packageName = this.getApplication().getPackageName();
		PackageManager packMgmr = this.getApplication().getPackageManager();
		ApplicationInfo applicationInfo = null; 
		try 
		{
		  applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		  e.printStackTrace();
		  throw new RuntimeException("Unable to locate assets, aborting...");
		}
		String apkFilePath = applicationInfo.sourceDir;
		
		Log.w("apk path" , apkFilePath );
		nativeSetPaths(apkFilePath);
	}
	
	public void sendAccelerometer(IrrlichtEvent lastEvent)
	{
		if(mGLView != null)
			mGLView.sendAccelerometer(lastEvent);
	}
	
	/**
	 * Sets the flag before enabling the sensor, so that a later onResume turns it back on.
	 */
	public static void enableAccelerometer()
	{
		EngineActive.enableAccelerometer = true;
		EngineActive.accelerometer.enable();
	}
	
	public static void disableAccelerometer()
	{
		EngineActive.enableAccelerometer = false;
		EngineActive.accelerometer.disable();
	}

	/**
	 * Kills the process outright, so onDestroy and nativeOnDestroy do not run.
	 */
	public static void quitApp()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * The music methods below forward straight to the EngineMusic helper made in onCreate.
	 */
	public static void preloadBackgroundMusic(String path)
	{
		backgroundMusicPlayer.preloadBackgroundMusic(path);
	}
	
	public static void playBackgroundMusic(String path, boolean isLoop)
	{
		backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
	}
    
	public static void stopBackgroundMusic()
	{
		backgroundMusicPlayer.stopBackgroundMusic();
	}
	
	public static void pauseBackgroundMusic()
	{
		backgroundMusicPlayer.pauseBackgroundMusic();
	}
	
	public static void resumeBackgroundMusic()
	{
		backgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static void rewindBackgroundMusic()
	{
		backgroundMusicPlayer.rewindBackgroundMusic();
	}

	public static boolean isBackgroundMusicPlaying()
	{
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}

	public static float getBackgroundMusicVolume()
	{
		return backgroundMusicPlayer.getBackgroundVolume();
	}
	
	public static void setBackgroundMusicVolume(float volume)
	{
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}

	/**
	 * Returns the id that stopEffect takes to stop this sound.
	 */
	public static int playEffect(String path, boolean isLoop)
	{
		return soundPlayer.playEffect(path, isLoop);
	}
	
	public static void stopEffect(int soundId)
	{
		soundPlayer.stopEffect(soundId);
	}
	
	public static void stopAllEffects()
	{
		soundPlayer.stopAllEffect();
	}
	
	public static void pauseAllEffects()
	{
		soundPlayer.pauseAllEffect();
	}

	public static void resumeAllEffects()
	{
		soundPlayer.resumeAllEffect();
	}
	
	public static float getEffectsVolume()
	{
		return soundPlayer.getEffectsVolume();
	}
	
	public static void setEffectsVolume(float volume)
	{
		soundPlayer.setEffectsVolume(volume);
	}
	
	public static void preloadEffect(String path)
	{
		soundPlayer.preloadEffect(path);
	}
	
	public static void unloadEffect(String path)
	{
		soundPlayer.unloadEffect(path);
	}
	
	/**
	 * Releases both audio helpers; the next onCreate builds fresh ones.
	 */
	public static void end()
	{
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}
	
	public static String getAppPackageName()
	{
		return packageName;
	}
	
	public static String getCurrentLanguage()
	{
		// Gives the language code of the default locale, for example "en".
		return Locale.getDefault().getLanguage();
	}
	
	public static void ShowMoreGames()
	{
		try
		{
			Intent intent = new Intent();
			// Starts the EngineMoreGames activity directly from the caller's thread; failures are
			// logged.
			intent.setClass(engineActive, EngineMoreGames.class);
			engineActive.startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The message carries title and text to handleMessage, so the dialog is built on the main
	 * thread.
	 */
	public static void showMessageBox(String title, String message)
	{
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message);
		handler.sendMessage(msg);
	}
	
	public static void ShowLink( String url )
	{
		Message msg = new Message();
		msg.what = HANDLER_SHOW_URL;
		
		msg.obj = url ;
		handler.sendMessage(msg);
	}

	/**
	 * Parsing happens on the caller's thread, so text that is not a number throws there and
	 * nothing is posted; "0" opens the store at once, and any other number asks first.
	 */
	public static void ShowRatingUrl( String rating )
	{
		Message msg = new Message();
		msg.what = HANDLER_RATING_URL;
		
		msg.arg1 = Integer.parseInt(rating , 10);
		handler.sendMessage(msg);
	}
	
	protected void showDialog(String title, String message)
	{
		// The empty listener is enough, because AlertDialog closes itself when one of its buttons
		// is pressed.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
		.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

			}
		}).create();
		dialog.show();
	}
	
	private void DlgRating( int nNeedDlg)
	{
		// The store page for this app's package, built with the market scheme.
		final String strUrl = "market://details?id="+ engineActive.getPackageName() ;
		if(nNeedDlg == 0 )
		{
			boolean bRated;
			try
			{
				// nativeOnRating fires only when startActivity returned without throwing, which is
				// taken to mean the store page opened.
				bRated = true;
				 Intent it = new Intent( Intent.ACTION_VIEW, Uri.parse( strUrl ) );
				 startActivity( it );
			}
			catch(Exception e)
			{
				bRated = false;
				e.printStackTrace();
			}
			if( bRated )
				nativeOnRating();
		}
		else
		{
			// Title and text come from strPinFenTitle and strPinFenContext, which must be set
			// beforehand; only the "Ok" path opens the store and can report a rating.
			Dialog dialog = new AlertDialog.Builder(this).setTitle( strPinFenTitle ).setMessage(strPinFenContext).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					boolean bRated;
					try
					{
						bRated = true;
						 Intent it = new Intent( Intent.ACTION_VIEW, Uri.parse( strUrl ) );
						 startActivity( it );
					}
					catch(Exception e)
					{
						bRated = false;
						e.printStackTrace();
					}
					if( bRated )
						nativeOnRating();
					dialog.dismiss();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

					dialog.dismiss();
				}
			}).create();
			dialog.show();
		}
	}

	/**
	 * The instance from the latest onCreate; every static entry point and posted Runnable acts
	 * through it.
	 */
	public static EngineActive engineActive;
	
	protected AdView adView;
	public static String strAD;
	public static String strPinFenTitle;
	public static String strPinFenContext;
	
	/**
	 * Counts the times the self ad has been shown. onPageFinished uses a count of 0 to recognise
	 * the first load, and it ignores any load after that.
	 */
	public static int nSelfAdShowTimes ;
	
	
	/**
	* Runnable for the Admob ad unshowing 
	*/
	static final Runnable unshowAdsRunnable = new Runnable()
	{
		public void run()
		{
			//hide the ad
			engineActive._HideAd();
		}
	};
	
	/**
	 * Fades the banner in over 400 ms; if the self ad is showing, it is raised again so that the
	 * banner never covers it.
	 */
	protected void _ShowAd() 
	{
		if(adView != null)
		{
			//Show the AdMob ad
			adView.setVisibility(View.VISIBLE);
			adView.setEnabled(true);
			adView.setClickable(true);							
			adView.bringToFront();
			
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);				
			animation.setDuration(400);
			// fillAfter keeps the final alpha once the animation ends.
			animation.setFillAfter(true);							
			animation.setInterpolator(new AccelerateInterpolator());								
			adView.startAnimation(animation);	
			
			if( bSelfAdShow && selfAd!= null)
			{
				selfAd.bringToFront();
			}
		}
	}
	
	/**
	 * After the banner is hidden, the GL view goes to the front, and then the self ad goes above
	 * it if it is showing.
	 */
	protected void _HideAd() 
	{
		if(adView != null)
		{
			//Hide the AdMob ad
			adView.setVisibility(View.GONE);
			adView.setEnabled(false);
			adView.setClickable(false);
		
			if(mGLView != null)
			{
				mGLView.bringToFront();
				
				if( bSelfAdShow && selfAd!= null)
				{
					selfAd.bringToFront();
				}
			}
			
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);				
			animation.setDuration(400);
			animation.setFillAfter(true);							
			animation.setInterpolator(new AccelerateInterpolator());								
			adView.startAnimation(animation);
		}
	}
	
/**
* Runnable for the Admob ad showing
*/
static final Runnable showAdsRunnable = new Runnable()
{
	public void run()
	{
		//show the ad
		engineActive._ShowAd();
	}
};

/**
* Runnable for the Admob top location
*/
static final Runnable topAdsRunnable = new Runnable()
{
	public void run()
	{
		//move the ad to the top
		engineActive._TopAd();
	}
};

/**
* Runnable for the Admob bottom location
*/
static final Runnable bottomAdsRunnable = new Runnable()
{
	public void run()
	{
		//move the ad to the bottom
		engineActive._BottomAd();
	}
};

/**
* Shows the AdMob ad  
*/
public static void ShowAd()
{
	// Posting hands the work to adsHandler on the main thread, because native callers may run on
	// another thread.
	engineActive.adsHandler.post(showAdsRunnable);
}

/**
* Hides the AdMob ad  
*/
public static void HideAd()
{
	engineActive.adsHandler.post(unshowAdsRunnable);
}

/**
 * Swaps in new layout params pinned top-left; _BottomAd does the same with bottom-left.
 */
protected void _TopAd()
{
	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	adView.setLayoutParams(lp2);
	adView.requestLayout();//you have to request layout again after setting it
}

protected void _BottomAd()
{
	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	adView.setLayoutParams(lp2);
	adView.requestLayout();//you have to request layout again after setting it
}

/**
* Top AdMob ad  
*/
public static void TopAd()
{
	engineActive.adsHandler.post(topAdsRunnable); 
}

/**
* Bottom the AdMob ad 
*/
public static void BottomAd()
{
	engineActive.adsHandler.post(bottomAdsRunnable); 
}

/**
 * These are implemented in the libraries loaded by the static initialiser.
 */
private native void nativeSetPaths(String apkPath);
public native void nativeOnCreate();
public native void nativeOnDestroy();
public native void nativeInitGL(int width, int height);
public native void nativeResize(int width, int height);
public native void nativeSendEvent( IrrlichtEvent event );
public native void nativeDrawIteration();
public native void nativeOnPause();
public native void nativeOnResume();
public native void nativeGetStatus(IrrlichtStatus status);
public native void nativeEnvJ2C(String lpszPath);

private static native void nativeOnRating();

/**
 * Built when the activity object is constructed, on the main thread, so posted Runnables run
 * there.
 */
final Handler adsHandler = new Handler();

RelativeLayout layout;

boolean bShowAd = false;
boolean bLastShowAd = false;


/**
 * Created once by CreateSelfAd and reused; it stays null while the server version check keeps
 * failing.
 */
private static WebView selfAd;
/**
 * True while the self ad is in front. CreateSelfAd also sets it to mean "show once loaded", and
 * onPageFinished reads it that way.
 */
public static boolean bSelfAdShow;
/**
 * The base URL: the version endpoint is strAds followed by ".version.php", and the page is strAds
 * followed by verCur with no separator.
 */
protected String strAds ;

/**
 * verLocal holds the version stored in the private file named by verFile, and verCur holds the
 * version from the server; when they differ, the cache is cleared and verCur is written back after
 * the page loads.
 */
protected static String verLocal  ="";
protected static String verCur = "";
protected static String verFile = "version";

/**
 * Set while the first page load is pending; cleared by onPageFinished, onReceivedError,
 * _SelfAdTimeout or a failed version check.
 */
protected static boolean bIsSelfAdLoading = false ;

/**
 * Once true, _ShowSelfAd and PostSelfAdTimeout stop doing anything; within this class it is set
 * only, never cleared.
 */
public boolean bIsSelfAdError = false;

private static ProgressBar mProgressBar;

public static int SelfAdShowTimes()
{
	return nSelfAdShowTimes;
}

static final Runnable unshowSelfAdsRunnable = new Runnable()
{
	public void run()
	{
		//hide the self ad
		engineActive._HideSelfAd();
	}
};

static final Runnable showSelfAdsRunnable = new Runnable()
{
	public void run()
	{
		//show the self ad
		engineActive._ShowSelfAd();
	}
};

static final Runnable selfAdsTimeout = new Runnable()
{
	public void run()
	{
		engineActive._SelfAdTimeout();
	}
};


private void _ShowSelfAd() 
{
	// Any one of these conditions blocks showing: an earlier error, the ad already showing, a
	// ChartBoost interstitial, or a load still pending.
	if( !bIsSelfAdError && !bSelfAdShow  &&  !cbShowing && !bIsSelfAdLoading )
	{
		// one made just now is shown when its page has loaded
		if( CreateSelfAd() && !bIsSelfAdLoading )
		{
			bSelfAdShow = true;
			_HideAd();
			// Each later show reloads the page; because the count is then at least 1,
			// onPageFinished ignores these reloads.
			selfAd.reload();
			nSelfAdShowTimes++;
			selfAd.setVisibility(View.VISIBLE);
			selfAd.setEnabled(true);
			selfAd.setClickable(true);							
			selfAd.bringToFront();
		}
	}
}

private void _HideSelfAd() 
{
	// Does nothing unless the ad is showing. INVISIBLE keeps the view in the layout; the GL view
	// is then raised and the banner shown again.
	if( bSelfAdShow)
	{
		selfAd.setVisibility(View.INVISIBLE);
		selfAd.setEnabled(false);
		selfAd.setClickable(false);
		if(mGLView != null)
		{
			mGLView.bringToFront();
		}
		bSelfAdShow = false;
		_ShowAd();
	}
}

private void _SelfAdTimeout()
{
	// Acts only if the load is still pending, so a page that finished in time is unaffected; a
	// timeout marks the self ad as failed for good.
	if(selfAd != null && bIsSelfAdLoading)
	{
		Log.e("Self Ad" , "Self Ad Time out" );
		selfAd.stopLoading();
		bIsSelfAdLoading = false;
		bSelfAdShow = false;
		bIsSelfAdError = true;
	}
}

public static boolean checkInternetConnection( String strURL ) 
{ 
	try
	{
		FileInputStream fin;
		// A missing file throws and is ignored, so verLocal keeps its last value ("" at first).
		fin = engineActive.openFileInput(verFile);
	    
	    int length = fin.available();
	    // available() sizes a buffer for the whole local file, which is then read in one call.
	    byte [] buffer = new byte[length];
	    fin.read(buffer);
	    verLocal = new String(buffer);
	    fin.close();
	}
	catch(Exception e)
	{
	}
	
    HttpURLConnection urlConnection = null;
    try 
    {
        urlConnection = (HttpURLConnection) new URL(strURL+".version.php").openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(false);
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
        urlConnection.setRequestProperty("Content-type", "text/html; charset=utf8");

        // The connect and read limits are one second each, so the call blocks its thread for up to
        // about two seconds.
        urlConnection.setConnectTimeout(1000);  
        urlConnection.setReadTimeout(1000);
        urlConnection.connect();

        // Only HTTP 200 counts as connected, and the first line of the body becomes verCur; any
        // other status or any exception returns false.
        if( urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)  
        {  
            InputStream inst = urlConnection.getInputStream();  
            BufferedReader reader = new BufferedReader(new InputStreamReader(inst, "utf-8"));  
            
            verCur = reader.readLine();
            reader.close();  
            urlConnection.disconnect();  
            return true;  
        }  
        else   
        {  
        	urlConnection.disconnect();  
        	return false;  
        }  
    } 
    catch (Exception e) 
    {  
    	e.printStackTrace();  
    	if (urlConnection != null)
    		urlConnection.disconnect();
    	return false;  
    }   
} 


public static void ShowSelfAd()
{
	engineActive.adsHandler.post(showSelfAdsRunnable);
}

public static void HideSelfAd()
{
	engineActive.adsHandler.post(unshowSelfAdsRunnable);
}

public static boolean IsSelfAdLoading()
{
	return bIsSelfAdLoading;
}

public static void PostSelfAdTimeout()
{
	// Schedules a 20-second timeout only while a load is pending on an existing view that has not
	// failed before.
	if( !engineActive.bIsSelfAdError && null != selfAd  &&bIsSelfAdLoading )
	{
		engineActive.adsHandler.postDelayed(selfAdsTimeout , 20000 );
	}
}

@SuppressLint("SetJavaScriptEnabled")
protected boolean CreateSelfAd()
{
	// an existing or loading self ad counts as created
	boolean bCreate = true;
	// Work is done only when there is no view yet and no load pending. A failed version check
	// clears the loading flag and returns false, so a later call tries again; an exception instead
	// marks a lasting error.
	if( selfAd == null && !bIsSelfAdLoading )
	{
	    try 
	    {
	    	bIsSelfAdLoading = true;
	    	if( checkInternetConnection(strAds) == true )
	    	{
	    		// Means "show when loaded"; onCreate clears it straight after its own call, so the
	    		// startup load stays hidden.
	    		bSelfAdShow = true;
	    		selfAd = new WebView(engineActive);
	            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	            layout.addView(selfAd, lp2);
    			selfAd.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    			selfAd.getSettings().setJavaScriptEnabled(true); // 设置支持javaScript脚本 

    			selfAd.getSettings().setSupportZoom(false);

    			selfAd.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    			// 0 is a fully transparent colour, so the game shows through any part the page
    			// leaves unpainted.
    			selfAd.setBackgroundColor(0);

    			selfAd.setWebViewClient(new WebViewClient()
    			{
    				@Override
    				public boolean shouldOverrideUrlLoading(WebView view, String url)
    				{
    					// Type 2 opens the store, type 3 closes the overlay, and any other link
    					// opens in an external app; returning true stops the WebView from
    					// navigating by itself.
    					int ret = EngineMoreGames.geUrlType(url);

    					switch (ret)
    					{
    					case 2:// market

    						loadmarket(view, url);

    						break;
    					case 3:
    						
    						adsHandler.post(unshowSelfAdsRunnable);
    						
    						break;

    					default:// other url

    						loadurl(view, url);

    						break;
    					}
    					return true;
    				}

    				@Override
    				public void onReceivedError(WebView view, int errorCode,
    						String description, String failingUrl)
    				{
    					// _HideSelfAd runs while bIsSelfAdLoading is already false, and then the
    					// error flag stops any further attempts.
    					bIsSelfAdLoading = false;
						_HideSelfAd();
						bIsSelfAdError = true;
    				}

    				@Override
    				public void onPageFinished(WebView view, String url)
    				{
    					// Only the first completed load is handled here; later reloads from
    					// _ShowSelfAd fall through.
    					if( nSelfAdShowTimes == 0 )
    					{
    						bIsSelfAdLoading = false;
	    					// A new server version is saved to the private file, so that the next
	    					// launch compares against it and does not clear the cache again.
	    					if( !verCur.equals(verLocal) )
	    					{
	    						try
	    						{
	    							File f = new File( verFile );
	    							if(!f.exists())

	    								f.delete();
	    						}
	    						catch(Exception e)
	    						{
	    						}
	    						
	    						try
	        					{	
	        					    FileOutputStream  fout = engineActive.openFileOutput(verFile, Context.MODE_PRIVATE);
	        			    		
	        			    		//将要写入文件的内容转化成byte数据
	        			    		fout.write(verCur.getBytes());
	        			    		fout.close();
	        					}
	        					catch(Exception e)
	        					{
	        					}
	    						
	    					}
	    					
			    			// When a show was requested and no interstitial is up, the flag is
			    			// cleared so that _ShowSelfAd's guard passes and it raises the view.
			    			if( bSelfAdShow  && !cbShowing )
			    			{
			    				bSelfAdShow = false;
			    				_ShowSelfAd();
			    			}
							else
							{
								// Set to true first, because _HideSelfAd acts only when the flag
								// is true; this hides the preloaded view and brings the banner
								// back.
								bSelfAdShow = true;
								_HideSelfAd();
							}
    					}
	    			}
	    		});

    			selfAd.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    			
    			// With LOAD_CACHE_ELSE_NETWORK a cached older page would be served, so the whole
    			// cache directory is emptied when the version changes.
    			if(!verCur.equals(verLocal))
    			{
    				clearCacheFolder( getCacheDir(), 0 );
    			}
    	    	
    			String adUrl = strAds + verCur;
    			selfAd.loadUrl(adUrl);
    			bCreate = true;
	    	}
	    	else
	    	{
	    		bIsSelfAdLoading = false;
	    		bCreate = false;
	    	}
		} 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();

	    	bIsSelfAdLoading = false;
	    	bIsSelfAdError = true;
	    	
	    	bCreate = false;
	    	bSelfAdShow = false;
	    	if(selfAd != null)
	    	{
	    		selfAd.setVisibility(View.GONE);
	    		selfAd.setEnabled(false);
	    		selfAd.setClickable(false);
	    		if(mGLView != null)
	    		{
	    			mGLView.bringToFront();
	    		}
	    	}
		}
	}
	
	return bCreate;
}

/**
 * Works recursively: the contents of a subdirectory are deleted before the subdirectory itself, so
 * that it is empty by then. A numDays of 0 deletes every entry; dir itself is kept. Returns the
 * number of deleted files and directories.
 */
private int clearCacheFolder(File dir, long numDays)
{
	int deletedFiles = 0;
	if (dir != null && dir.isDirectory()) 
	{
		try 
		{
			for (File child : dir.listFiles())
			{
				if (child.isDirectory())
				{
					deletedFiles += clearCacheFolder(child, numDays);
				}
				if (child.lastModified() < numDays || 0 == numDays)
				{
					if (child.delete())
					{
						deletedFiles++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	return deletedFiles;
}



public void loadurl(final WebView view, final String url)
{
	// Runs startActivity on a new thread with FLAG_ACTIVITY_NEW_TASK; failures are logged.
	new Thread()
	{
		public void run()
		{
			try
			{
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);   
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} 
	}.start();
}


public void loadmarket(WebView view, String urladdr)
{
	try
	{
		Uri uri = Uri.parse(urladdr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
	catch (Exception e)
	{
		String strHttp = urladdr.replaceFirst("market://", "https://play.google.com/store/apps/");
		loadurl(view, strHttp);
	}

}

public static void ShowLoading()
{
	engineActive.adsHandler.post(showLoading);
}

public static void HideLoading()
{
	engineActive.adsHandler.post(hideLoading);
}

static final Runnable showLoading = new Runnable()
{
	public void run()
	{
		engineActive._ShowLoading(true);
	}
};

static final Runnable hideLoading = new Runnable()
{
	public void run()
	{
		engineActive._ShowLoading(false);
	}
};

private void _ShowLoading( boolean b )
{
	// True puts the spinner on top. False hides it and restores the order: GL view, then the self
	// ad above it if it is showing.
	if(b)
	{
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.bringToFront();
	}
	else
	{
		mProgressBar.setVisibility(View.GONE);
		
		if(mGLView != null)
		{
			mGLView.bringToFront();
		}
		
		if( bSelfAdShow && selfAd!= null)
		{
			selfAd.bringToFront();
		}
	}
}

/**
 * Positional format placeholders; only the score template uses a third argument, %3$s.
 */
public static String strShareApp = "I'm playing %1$s, %2$s";
public static String strShareScore = "I'm playing %1$s, I got new score :%3$s , %2$s";

protected void ShowStore()
{
	// Shows only a fixed alert; no store is opened.
	AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Alert")
	.setMessage("Is not opening...").setPositiveButton("Ok", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton)
		{
			dialog.dismiss();
		}
	}).create();
	dialog.show();
}


public static void ShowPayStore()
{
	Message msg = new Message();
	msg.what = HANDLER_STORE_OPEN;
	handler.sendMessage(msg);
}

public static void ShowShareFromCover()
{
	Message msg = new Message();
	msg.what = HANDLE_SHARE_APP;
	handler.sendMessage(msg);
}

public static void ShowShareFromScore( String msgStr )
{
	Message msg = new Message();
	msg.what = HANDLE_SHARE_MSG;
	msg.obj = msgStr ;
	handler.sendMessage(msg);
}

private void showShareFromCover()
{
	// The cover share passes a null message, while the score share passes the caller's text; both
	// attach share.jpg from the assets.
	ShareUtil.share(this, strShareApp,null,ShareFileUtil.getShareFileFromAsset(this,"share.jpg"));
}

private void showShareFromScore( String strMsg )
{
	ShareUtil.share(this, strShareScore ,strMsg,ShareFileUtil.getShareFileFromAsset(this,"share.jpg"));
}

private void setupNotify()
{
	// Builds a notification that reopens this activity, reusing the instance on top through
	// SINGLE_TOP, with the default sound and auto-cancel on tap. The icon is idResIcon, and a
	// fixed notify id means a later call replaces the earlier notification.
	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	// 定义Notification的各种属性（定义铃声、震动、LED指示灯等是否使用系统默认值）
	CharSequence tickerText = "My notification, It's a long text! Hello World desiyo?"; // 顶部弹出显示的字符
	// 提示信息主体
	CharSequence contentTitle = "My notification";
	// 提示信息
	CharSequence contentText = "Hello World!";

	Intent notificationIntent = new Intent(this, getClass());

	// 从栈中重复使用可能存在的已经存在的Activity拿来使用
	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	Notification notification = new Notification(idResIcon, tickerText, System.currentTimeMillis());
	notification.defaults |= Notification.DEFAULT_SOUND; // 设置按照默认声音提示
	notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除

	// 设置notification的各个属性
	notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

	// 发出通知
	mNotificationManager.notify(110, notification);
}

public static void ShowTips( String msgStr )
{
	Message msg = new Message();
	msg.what = HANDLE_SHOW_TIPS;
	msg.obj = msgStr ;
	handler.sendMessage(msg);
}

private void showTips( String msg )
{
	// A short toast, shown on the main thread through HANDLE_SHOW_TIPS.
	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
}

//chartboost
protected static boolean cbShowing = false;

public static boolean IsChartBoostLoading()
{
	return cbShowing;
}

protected ChartBoost cb;

protected int idResIcon = 0;

/**
 * shouldDisplayInterstitial hides the banner and sets cbShowing, and the close, dismiss, click and
 * load-failure callbacks clear it. cbShowing is also set right after showInterstitial, so the self
 * ad waits before any callback arrives.
 */
protected void InitChartBoost( String appID , String appKey )
{
	ChartBoostDelegate chartBoostDelegate = new ChartBoostDelegate()
	{

		@Override
		public boolean shouldRequestInterstitial()
		{
			return true;
		}

		@Override
		public void didFailToLoadInterstitial()
		{
			cbShowing = false;
		}

		@Override
		public void didDismissInterstitial(View interstitialView)
		{
			cbShowing = false;
		}

		@Override
		public void didCloseInterstitial(View interstitialView)
		{
			cbShowing = false;
		}

		@Override
		public void didClickInterstitial(View interstitialView)
		{
			cbShowing = false;
		}

		@Override
		public boolean shouldDisplayInterstitial(View interstitialView)
		{
			_HideAd();
			cbShowing = true;
			return true;
		}
		
	};

	cb = ChartBoost.getSharedChartBoost(this);
	cb.setDelegate(chartBoostDelegate);
	// App id and signature must be set before install and showInterstitial further down.
	setOrientation( getResources().getConfiguration() , appID , appKey );
	
	cb.install();
	cb.showInterstitial();
	
	cbShowing = true;
}

private void setOrientation(Configuration newConfig , String appID, String appKey)
{
	// Both orientations set the same id and signature; any other orientation value leaves them
	// unset.
	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	{
		cb.setAppId(appID);
		cb.setAppSignature(appKey);

	}
	else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	{
		cb.setAppId(appID);
		cb.setAppSignature(appKey);
	}
}

protected void _showChartBoost()
{
	// Does nothing until InitChartBoost has created cb.
	if( cb != null )
	{
		cb.showInterstitial();
	}
}


public static void ShowChartBoostAD()
{
	Message msg = new Message();
	msg.what = HANDLE_SHOW_CB_AD;
	handler.sendMessage(msg);
}

}

package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EngineMoreGames extends Activity
{
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				switch (geUrlType(url))
				{
				case 2:// market
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					catch (Exception e)
					{
						openUrl(url.replaceFirst("market://", "https://play.google.com/store/apps/"));
					}
					break;
				case 3:// close
					finish();
					break;
				default:// other url
					openUrl(url);
					break;
				}
				return true;
			}
		});
		setContentView(mWebView);
		mWebView.loadUrl(getString(R.string.more_games_url));
	}

	private void openUrl(String url)
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 2: a market link, 3: the ad page's close link ("close://..."), 1: any other link
	public static int geUrlType(String url)
	{
		if (url.startsWith("market://"))
		{
			return 2;
		}
		if (url.startsWith("close://"))
		{
			return 3;
		}
		return 1;
	}
}

// A plain stand-in for the interstitial ad SDK (ad services are not rebuilt): it has no ad to give,
// so every requested interstitial fails to load, reported later on the main thread.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ChartBoost
{
	private static ChartBoost sharedChartBoost;

	private ChartBoostDelegate delegate;
	private String appId;
	private String appSignature;

	public static ChartBoost getSharedChartBoost(Context context)
	{
		if (sharedChartBoost == null)
		{
			sharedChartBoost = new ChartBoost();
		}
		return sharedChartBoost;
	}

	public void setDelegate(ChartBoostDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public void setAppSignature(String appSignature)
	{
		this.appSignature = appSignature;
	}

	public void install()
	{
		// no ad service to register with
	}

	public void showInterstitial()
	{
		if (!delegate.shouldRequestInterstitial())
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				delegate.didFailToLoadInterstitial();
			}
		});
	}
}

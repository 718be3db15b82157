// A plain stand-in for the interstitial ad SDK (ad services are not rebuilt): the callbacks the game overrides.
package com.chartboost.sdk;

import android.view.View;

public interface ChartBoostDelegate
{
	boolean shouldRequestInterstitial();

	void didFailToLoadInterstitial();

	void didDismissInterstitial(View interstitialView);

	void didCloseInterstitial(View interstitialView);

	void didClickInterstitial(View interstitialView);

	boolean shouldDisplayInterstitial(View interstitialView);
}

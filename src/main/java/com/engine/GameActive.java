package com.engine;

import android.os.Bundle;

public class GameActive extends EngineActive
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		strAD = getString(R.string.ad_unit_id);
		strPinFenTitle = getString(R.string.rating_title);
		strPinFenContext = getString(R.string.rating_message);
		strAds = getString(R.string.self_ad_url);
		setPackageName();
		super.onCreate(savedInstanceState);
		InitChartBoost(getString(R.string.chartboost_app_id), getString(R.string.chartboost_app_signature));
	}
}

// A plain stand-in for the banner ad SDK (ad services are not rebuilt): a banner-sized view that
// draws a placeholder (a solid fill and the word "Ad") instead of an ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View
{
	private AdSize adSize;
	private String adUnitId;
	private AdRequest request;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void loadAd(AdRequest request)
	{
		// no ad service to ask: the placeholder stands for the loaded ad
		this.request = request;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.rgb(255, 221, 120));
		paint.setTextSize(getHeight() / 2);
		canvas.drawText("Ad", getWidth() / 2, getHeight() * 2 / 3, paint);
	}
}

package com.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtil
{
	// format: %1$s the app label, %2$s the app's market link, %3$s msg
	public static void share(Context context, String format, String msg, File image)
	{
		String appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, String.format(format, appName, link, msg));
		if (image != null)
		{
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		}
		else
		{
			intent.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(intent, "Share"));
	}
}

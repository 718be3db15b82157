package com.engine;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ShareFileUtil
{
	// copies the asset to external storage, where other apps can read it; null when that fails
	public static File getShareFileFromAsset(Context context, String name)
	{
		try
		{
			InputStream in = context.getAssets().open(name);
			File file = new File(Environment.getExternalStorageDirectory(), name);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			return file;
		}
		catch (Exception e)
		{
			Log.e("ShareFileUtil", "can not copy " + name + ": " + e);
			return null;
		}
	}
}

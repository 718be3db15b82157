/*
 * Downloads one icon URL on a worker thread into a temporary file, renames that onto the cache
 * file and decodes it, then sets the drawable on the ImageView on the main thread; a failed
 * download leaves the view as it was.
 */
package com.nd.dianjin.utility;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图标保存到缓存文件，再在主线程显示
 */
final class IconLoadTask extends AsyncTask<String, Void, Drawable> {

    private final File file;
    private final ImageView imageView;

    IconLoadTask(File file, ImageView imageView) {
        this.file = file;
        this.imageView = imageView;
    }

    @Override
    protected Drawable doInBackground(String... urls) {
        // 先写到临时文件，下载完整后才改名为缓存文件，加载中的图标不会被当作已缓存
        File temp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            temp.renameTo(file);
            return Drawable.createFromPath(file.getPath());
        } catch (IOException e) {
            // The partial temporary file is removed and null is returned, which onPostExecute
            // skips.
            LogUtil.e("ImageLoader", "load icon error " + e.toString());
            temp.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}

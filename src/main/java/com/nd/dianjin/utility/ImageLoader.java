/*
 * Shows a cached icon at once when its file exists in the cache directory, otherwise starts an
 * IconLoadTask that downloads into that same file.
 */
package com.nd.dianjin.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * 加载应用图标：先读缓存目录中的文件，没有时在后台下载并保存
 */
public class ImageLoader {

    private Context context;

    /**
     * Only the most recently started task is kept; cache hits leave it unchanged.
     */
    private IconLoadTask task;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void load(String iconFileName, ImageView imageView, String url) {
        File file = new File(context.getCacheDir(), iconFileName);
        if (file.exists()) {
            imageView.setImageDrawable(Drawable.createFromPath(file.getPath()));
        } else {
            task = new IconLoadTask(file, imageView);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * 取消还没完成的加载（列表项被复用时）
     */
    public void cancelTask() {
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so the view does not receive that icon.
            task.cancel(true);
        }
    }
}

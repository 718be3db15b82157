package com.nd.dianjin.r;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nd.dianjin.utility.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取与本类放在一起的图片资源
 */
public class ResourceHelper {

    public static Drawable getDrawable(Context context, String name) {
        InputStream is = ResourceHelper.class.getResourceAsStream(DianjinConst.RESOURCE_PATH + name);
        Drawable drawable = new BitmapDrawable(context.getResources(), is);
        try {
            is.close();
        } catch (IOException e) {
            LogUtil.e("ResourceHelper", e.toString());
        }
        return drawable;
    }
}

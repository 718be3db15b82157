/*
 * Returns a directory under the app's data directory, creating it when absent, and lets all users
 * traverse it and its parent.
 */
package com.nd.dianjin.utility;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * 取本库在应用数据目录下自己的文件夹 dianjin 中的文件夹，不存在时创建
     * 
     * @param path
     *            相对 dianjin 文件夹的路径，如 "/files/"
     */
    public static File searchFile(String path, Context context) {
        // path is appended as is, so it needs a leading slash.
        File file = new File(context.getFilesDir().getParent() + "/dianjin" + path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 系统安装程序要能进到该文件夹读取下载的安装包
        file.setExecutable(true, false);
        file.getParentFile().setExecutable(true, false);
        return file;
    }
}

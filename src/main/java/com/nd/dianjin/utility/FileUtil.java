package com.nd.dianjin.utility;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * 取应用数据目录下的文件夹，不存在时创建
     * 
     * @param path
     *            相对应用数据目录的路径，如 "/files/"
     */
    public static File searchFile(String path, Context context) {
        File file = new File(context.getFilesDir().getParent() + path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}

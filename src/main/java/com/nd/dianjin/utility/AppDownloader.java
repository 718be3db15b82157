package com.nd.dianjin.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nd.dianjin.r.DianjinConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载应用安装包到下载目录，下载完成后打开系统安装界面
 */
public class AppDownloader extends AsyncTask<String, Void, File> {

    private Context context;

    private String appName;

    private ProgressDialog progressDialog;

    public AppDownloader(Context context, String appName) {
        this.context = context;
        this.appName = appName;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(appName);
        progressDialog.setMessage(DianjinConst.DIANJIN_NORMAL_PROGRESS);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(FileUtil.searchFile(DianjinConst.APP_DOWNLOAD_FILE_PATH, context), appName + ".apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            // 系统安装程序要能读取该文件
            file.setReadable(true, false);
            return file;
        } catch (IOException e) {
            LogUtil.e("AppDownloader", "download error " + e.toString());
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file == null) {
            Toast.makeText(context, DianjinConst.DIANJIN_OFFERAPP_IOERROR, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Positive-button handler of the install dialog, acting only while installAllowed is false as
 * showDialog leaves it. It compares the app's size with the free space of the download directory's
 * file system. If the app fits, it records the app id in OfferAppAdapter.installed_App_Id and
 * hands the download URL to an AppDownloader; otherwise it shows a storage-full toast. In both
 * cases installAllowed ends true.
 */
package com.nd.dianjin.activity;

import android.content.DialogInterface;
import android.os.StatFs;
import android.widget.Toast;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.AppDownloader;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.FileUtil;

import java.io.File;

final class InstallConfirmListener implements DialogInterface.OnClickListener {

    private final AppInfo info;
    private OfferAppAdapter adapter;

    InstallConfirmListener(OfferAppAdapter adapter, AppInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        if (!adapter.installAllowed) {
            // 检查存储空间是否充足
            File path = FileUtil.searchFile(DianjinConst.APP_DOWNLOAD_FILE_PATH, adapter.context);

            StatFs stat = new StatFs(path.getPath());

            long blockSize = stat.getBlockSize();

            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes are availableBlocks times blockSize, e.g. 10,000 × 4,096 = 40,960,000. A
            // 5,000,000-byte app passes, and a size equal to the free space does not.
            if (info.getSize() < availableBlocks * blockSize) {
                // 存储空间充足，启动后台下载任务
                OfferAppAdapter.installed_App_Id = info.getId();
                AppDownloader downloader = new AppDownloader(adapter.context, info.getName());
                downloader.execute(info.getDownloadUrl());
            } else {
                // 提示存储空间已满
                Toast.makeText(adapter.context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
            }

            adapter.installAllowed = true;

        }

    }

}

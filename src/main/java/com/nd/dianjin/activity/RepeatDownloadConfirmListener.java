package com.nd.dianjin.activity;

import android.content.DialogInterface;

import com.nd.dianjin.utility.AppInfo;

final class RepeatDownloadConfirmListener implements DialogInterface.OnClickListener {

    private final AppInfo info;
    private OfferAppAdapter adapter;

    RepeatDownloadConfirmListener(OfferAppAdapter adapter, AppInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 用户同意重复下载，继续弹出安装提示框
        adapter.showDialog(info);
    }

}

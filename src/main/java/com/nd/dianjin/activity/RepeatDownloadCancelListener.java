package com.nd.dianjin.activity;

import android.content.DialogInterface;

final class RepeatDownloadCancelListener implements DialogInterface.OnClickListener {

    private OfferAppAdapter adapter;

    RepeatDownloadCancelListener(OfferAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 取消重复下载后允许再次点击安装
        adapter.installAllowed = true;
        dialog.dismiss();
    }

}

package com.nd.dianjin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class NotFromDianjinConfirmListener implements DialogInterface.OnClickListener {

    private OfferAppAdapter adapter;

    private String packageName;

    NotFromDianjinConfirmListener(OfferAppAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 卸载该应用，之后可从广告墙重新下载
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        adapter.context.startActivity(intent);
    }

}

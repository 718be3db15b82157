package com.nd.dianjin.activity;

import android.content.DialogInterface;

final class NotFromDianjinCancelListener implements DialogInterface.OnClickListener {

    private OfferAppAdapter adapter;

    NotFromDianjinCancelListener(OfferAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}

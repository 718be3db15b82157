/*
 * Cancel-button handler for the adapter's install dialog: it sets installAllowed back to true so
 * install clicks pass again, then dismisses the dialog.
 */
package com.nd.dianjin.activity;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    private OfferAppAdapter adapter;

    DialogCancelListener(OfferAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        adapter.installAllowed = true;
        dialog.dismiss();
    }

}

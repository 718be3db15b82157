package com.nd.dianjin.webservice;

import android.os.Handler;
import android.os.Message;

/**
 * The default cancel request listener.
 */
public class BusinessProcess$DefaultCancelRequestListener extends BusinessProcess$CancelRequestListener {

    private Handler handler;

    public BusinessProcess$DefaultCancelRequestListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel() {
        Message msg = Message.obtain();
        msg.what = BusinessProcess.ERROR;
        msg.arg1 = -1;

        this.handler.sendMessage(msg);
    }
}

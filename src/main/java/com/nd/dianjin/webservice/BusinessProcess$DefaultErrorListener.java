package com.nd.dianjin.webservice;

import android.os.Handler;
import android.os.Message;

/**
 * The default error listener that will send an error message to the provided
 * handler.
 */
public class BusinessProcess$DefaultErrorListener implements BusinessProcess$ErrorResponseListener {

    private Handler handler;

    public BusinessProcess$DefaultErrorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onError() {
        Message msg = Message.obtain();
        msg.what = BusinessProcess.ERROR;
        msg.arg1 = 500;

        this.handler.sendMessage(msg);
    }
}

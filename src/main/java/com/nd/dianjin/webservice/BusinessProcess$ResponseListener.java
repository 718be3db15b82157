package com.nd.dianjin.webservice;

/**
 * Base of the response listeners: keeps the error and cancel listeners of a request.
 */
public abstract class BusinessProcess$ResponseListener {

    private BusinessProcess$ErrorResponseListener errorListener;
    private BusinessProcess$CancelRequestListener cancelListener;

    public BusinessProcess$ResponseListener(BusinessProcess$ErrorResponseListener errorListener,
            BusinessProcess$CancelRequestListener cancelListener) {
        this.errorListener = errorListener;
        this.cancelListener = cancelListener;
    }

    public void onError() {
        errorListener.onError();
    }

    public boolean wasRequestCancelled() {
        // nothing in the library cancels a request
        return false;
    }
}

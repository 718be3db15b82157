package com.nd.dianjin.webservice;

import java.io.InputStream;

public abstract class BusinessProcess$RawResponseListener extends BusinessProcess$ResponseListener {

    public BusinessProcess$RawResponseListener(BusinessProcess$ErrorResponseListener errorListener,
            BusinessProcess$CancelRequestListener cancelListener) {
        super(errorListener, cancelListener);
    }

    public abstract void onResponse(InputStream response);
}

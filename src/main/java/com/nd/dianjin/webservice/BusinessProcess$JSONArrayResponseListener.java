package com.nd.dianjin.webservice;

import org.json.JSONArray;

public abstract class BusinessProcess$JSONArrayResponseListener extends BusinessProcess$ResponseListener {

    public BusinessProcess$JSONArrayResponseListener(BusinessProcess$ErrorResponseListener errorListener,
            BusinessProcess$CancelRequestListener cancelListener) {
        super(errorListener, cancelListener);
    }

    public abstract void onResponse(JSONArray response);
}

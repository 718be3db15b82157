package com.nd.dianjin.webservice;

public interface BusinessProcess$ErrorResponseListener {

    public void onError();
}

package com.nd.dianjin.webservice;

public abstract class BusinessProcess$CancelRequestListener {

    public abstract void onCancel();
}

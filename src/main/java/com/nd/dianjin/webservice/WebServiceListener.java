package com.nd.dianjin.webservice;

/**
 * 请求结果的监听器，code 为服务器返回的错误码（0 成功，-1 网络错误）
 */
public abstract class WebServiceListener {

    /**
     * Check code before using obj. On a network error there is no server result in it.
     */
    public abstract void onResponse(int code, Object obj);

}

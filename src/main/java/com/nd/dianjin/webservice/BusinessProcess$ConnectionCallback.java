package com.nd.dianjin.webservice;

import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessProcess$ConnectionCallback implements ConnectionWrapper.ConnectionInterface {

    private BusinessProcess$ResponseListener listener;
    private BusinessProcess$ResponseType responseType;
    private Handler handler;

    BusinessProcess$ConnectionCallback(BusinessProcess$ResponseType responseType,
            BusinessProcess$ResponseListener listener, Handler handler) {
        this.listener = listener;
        this.responseType = responseType;
        this.handler = handler;
    }

    /**
     * 判断一个Act值是否属于
     * 
     * @param actionsList
     *            act不需要登录的列表
     * @param act
     *            act的值
     * @return false/true
     */
    private static boolean containsAction(List actionsList, short act) {
        boolean isContains = false;
        for (Iterator iterator2 = actionsList.iterator(); iterator2.hasNext();) {
            Short actShort = (Short) iterator2.next();
            LogUtil.d("BusinessProcess", "action.shortValue() =" + actShort.shortValue() + "||act=" + act);
            if (actShort.shortValue() == act) {
                isContains = true;
                break;
            }
        }
        LogUtil.d("BusinessProcess", "isContains=" + isContains);
        return isContains;
    }

    @Override
    public void onError(ConnectionWrapper.ErrorType type) {

        if (!listener.wasRequestCancelled()) {
            LogUtil.d("mShowErrors", "mShowErrors运行鸟");
            listener.onError();
        }
    }

    @Override
    public void onResponse(InputStream is) {

        ServiceResponse serviceResponse = new ServiceResponse();
        String jsonString = BusinessProcess.convertStreamToString(is, serviceResponse);
        LogUtil.d("BusinessProcess", "responseText-->" + jsonString);
        LogUtil.d("BusinessProcess", "responseHead.getResponErrorCode() =" + serviceResponse.getResponErrorCode());
        if (containsAction(DianjinConst.notNeedSessionInterfaceList, serviceResponse.getAct())
                && serviceResponse.getResponErrorCode() != 1001
                && serviceResponse.getResponErrorCode() != 2) {
            if (serviceResponse.getResponErrorCode() == 0) {
                LogUtil.d("BusinessProcess", "另外一条路");
                try {
                    JSONObject jsonObject;
                    JSONArray jsonArr;
                    if(false){
                        throw new BusinessProcess$ServerResponseException () ;
                    }
                   
                    switch (responseType) {
                    case JSONObject:
                        LogUtil.d("BusinessProcess", "responseHead.getResponErrorCode() == DianjinConst.ERROR_NONE");
                        jsonObject = new JSONObject(jsonString);
                        ((BusinessProcess$JSONObjectResponseListener) listener).onResponse(jsonObject);
                        break;
                    case JSONArray:
                        jsonArr = new JSONArray(jsonString);
                        ((BusinessProcess$JSONArrayResponseListener) listener).onResponse(jsonArr);
                        break;
                    case Raw:
                        // the stream has been read: hand on the body that was read from it
                        ((BusinessProcess$RawResponseListener) listener).onResponse(
                                new ByteArrayInputStream(jsonString.getBytes()));
                        break;
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (BusinessProcess$ServerResponseException e) {
                    e.printStackTrace();
                }
            }
            onError(ConnectionWrapper.ErrorType.Server);
        } else {
            LogUtil.d("BusinessProcess", "sendSuccessMessage这条路");
            Message msg = Message.obtain();
            msg.what = BusinessProcess.SUCCESS;
            msg.arg1 = serviceResponse.getAct();
            msg.arg2 = serviceResponse.getResponErrorCode();
            msg.obj = jsonString;
            BusinessProcess.sendSuccessMessage(handler, msg);
        }
    }
}

package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class BusinessProcess {
    public static int SUCCESS = 0;
    public static int ERROR = 1;
    public static int CANCELLED = 2;
    private static Context context = null;
    private static boolean showProgress;
    private static boolean showErrors;
    private Handler handler = null;

    public BusinessProcess(boolean showProgress, boolean showErrors, String title, Context context, Handler uiHandler) {
        this.showProgress = showProgress;
        this.showErrors = showErrors;
        BusinessProcess$LoadingDialogType loadingDialog = BusinessProcess$LoadingDialogType.Generic;
        if ((this.showProgress || this.showErrors) && context == null) {
            throw new RuntimeException("有错误, 上下文不能为空必须定义上下文来显示错误信息或者进度提示");
        }
        this.context = context;
        if (this.showErrors) {
            if (title == null) {
                throw new RuntimeException("有错误，必须定义错误信息标题");
            }
            if (uiHandler == null) {
                throw new RuntimeException("有错误，必须定义uiHandler来显示错误信息");
            }
        }
        this.handler = uiHandler;
    }

    public static String convertStreamToString(InputStream is, ServiceResponse serviceResponse) {
        String result = null;

        if (is != null) {
            DataInputStream dis = new DataInputStream(is);
            // 读取包头
            try {
                serviceResponse.setEncryptionMethod(dis.readByte()); // 加密方式
                serviceResponse.setAct(dis.readShort());// 行为码
                serviceResponse.setResponErrorCode(dis.readInt());// 错误码
                serviceResponse.setPackageBodyLength(dis.readInt());// 包体长度
                dis.skipBytes(21);// 保留字节
            }
            catch (IOException e) {
                e.printStackTrace();
                // a cut-off header: an error, with no body to read
                serviceResponse.setResponErrorCode(DianjinConst.DIANJIN_ERROR);
                serviceResponse.setPackageBodyLength(0);
            }

            if (serviceResponse.getPackageBodyLength() == 0) {
                result = String.valueOf(serviceResponse.getResponErrorCode());
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                BufferedReader reader;
                byte encryptionMethod = serviceResponse.getEncryptionMethod();
                if (encryptionMethod == 1) {
                    GZIPInputStream gzipInputStream = null;
                    try {
                        gzipInputStream = new GZIPInputStream(is);
                    }
                    catch (IOException e) {
                        LogUtil.e("BusinessProcess", "read GZIPInputStream error");
                    }
                    if (gzipInputStream == null) {
                        serviceResponse.setResponErrorCode(DianjinConst.DIANJIN_ERROR);
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return "read GZIPInputStream  error";
                    }
                    reader = new BufferedReader(new InputStreamReader(gzipInputStream));

                } else {
                    reader = new BufferedReader(new InputStreamReader(is));
                }

                StringBuilder sb = new StringBuilder();

                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    serviceResponse.setResponErrorCode(DianjinConst.DIANJIN_ERROR);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }

    public static void sendSuccessMessage(Handler uiHandler, Message msg) {
        uiHandler.sendMessage(msg);
    }

    public boolean requestJSONObject(Map params, BusinessProcess$JSONObjectResponseListener responseListener,
            AbstractServiceRequest service) {

        ConnectionWrapper connectionWrapper;

        if (context != null) {
            connectionWrapper = new ConnectionWrapper(context);
        } else {
            connectionWrapper = new ConnectionWrapper();
        }
        BusinessProcess$ConnectionCallback connectionCallback = new BusinessProcess$ConnectionCallback(
                BusinessProcess$ResponseType.JSONObject, responseListener, handler);
        String strParams = "http://server.example/index.php/server";
        return connectionWrapper.openURL(strParams, connectionCallback, service);

    }

}

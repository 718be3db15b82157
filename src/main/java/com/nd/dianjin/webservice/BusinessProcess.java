/*
 * Sends a request to the server and turns the binary reply into listener callbacks or Handler
 * messages. requestJSONObject opens the connection through ConnectionWrapper and passes it a
 * ConnectionCallback. When the reply arrives, onResponse calls convertStreamToString, which reads
 * the 32-byte header into a ServiceResponse and decodes the body, plain or gzip, into a string.
 * The callback then either parses the body and calls the typed listener, or posts a message with
 * the action code, error code and body to the UI handler. The context and the progress and error
 * flags are static, so the latest constructor call sets them for every instance.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessProcess {
    /**
     * Message.what codes. The default error and cancel listeners send ERROR, and onResponse sends
     * SUCCESS for replies it routes to the handler.
     */
    public static int SUCCESS = 0;
    public static int ERROR = 1;
    public static int CANCELLED = 2;
    /**
     * Static, so each constructor call overwrites the values all instances see; requestJSONObject
     * reads context from here.
     */
    private static Context context = null;
    private static boolean showProgress;
    private static boolean showErrors;
    /**
     * Per instance; each ConnectionCallback that requestJSONObject creates gets this handler for
     * posting replies.
     */
    private Handler handler = null;

    /**
     * The flags are written to the static fields before any check, so a constructor that throws
     * has still changed them. Showing progress or errors requires a context. Showing errors also
     * requires a title and a uiHandler; otherwise a RuntimeException is thrown. The title is only
     * checked, never stored.
     */
    public BusinessProcess(boolean showProgress, boolean showErrors, String title, Context context, Handler uiHandler) {
        this.showProgress = showProgress;
        this.showErrors = showErrors;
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

    /**
     * Reads the reply header into serviceResponse and returns the body text, closing a non-null
     * stream on every path. The header is a 1-byte encryption method, 2-byte action, 4-byte error
     * code and 4-byte body length, then 21 reserved bytes: 1+2+4+4+21 = 32 bytes, read big-endian
     * as DataInputStream does. A null stream returns null and leaves serviceResponse untouched.
     */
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

            // A zero body length, whether from the header or from a failed header read, returns
            // the error code as text without reading a body. For example, an error code of 7 gives
            // "7".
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
                // Only the gzip method byte is decompressed. Any other method byte is read as
                // plain text in the platform default charset.
                if (encryptionMethod == DianjinConst.RESPONSE_ENCRYPT_GZIP) {
                    GZIPInputStream gzipInputStream = null;
                    try {
                        gzipInputStream = new GZIPInputStream(is);
                    }
                    catch (IOException e) {
                        LogUtil.e("BusinessProcess", "read GZIPInputStream error");
                    }
                    // If the gzip header cannot be read, the error code is set and a fixed message
                    // string comes back in place of a body. Callers must therefore go by the error
                    // code, not the text.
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
                    // Reads to the end of the stream, not to the header's body length. It appends
                    // "\n" after every line, so a non-empty result ends with a newline and any
                    // "\r\n" in the body becomes "\n".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure keeps whatever text was read so far and marks the reply as an
                    // error.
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

    /**
     * Only forwards the message; a null uiHandler throws NullPointerException.
     */
    public static void sendSuccessMessage(Handler uiHandler, Message msg) {
        uiHandler.sendMessage(msg);
    }

    /**
     * Uses the static context when it is set and otherwise builds the wrapper without one. Every
     * request goes to one fixed endpoint with its body taken from service. The callback delivers
     * parsed objects to responseListener and posts other replies to this instance's handler. The
     * return value is whatever openURL returns.
     */
    public boolean requestJSONObject(Map params, JSONObjectResponseListener responseListener,
            AbstractServiceRequest service) {

        ConnectionWrapper connectionWrapper;

        if (context != null) {
            connectionWrapper = new ConnectionWrapper(context);
        } else {
            connectionWrapper = new ConnectionWrapper();
        }
        ConnectionCallback connectionCallback = new ConnectionCallback(
                ResponseType.JSONObject, responseListener, handler);
        String strParams = "http://server.example/index.php/server";
        return connectionWrapper.openURL(strParams, connectionCallback, service);

    }

    public abstract static class CancelRequestListener {

        public abstract void onCancel();
    }

    /**
     * Receives the reply to one request from ConnectionWrapper and routes it by the action and
     * error code in the header. responseType must match the class of the listener it was given.
     */
    public static class ConnectionCallback implements ConnectionWrapper.ConnectionInterface {

        private ResponseListener listener;
        private ResponseType responseType;
        private Handler handler;

        ConnectionCallback(ResponseType responseType,
                ResponseListener listener, Handler handler) {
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
            // Linear search that stops at the first match. Every list element must be a Short, or
            // the cast throws ClassCastException.
            boolean isContains = false;
            for (Iterator iterator = actionsList.iterator(); iterator.hasNext();) {
                Short actShort = (Short) iterator.next();
                LogUtil.d("BusinessProcess", "action.shortValue() =" + actShort.shortValue() + "||act=" + act);
                if (actShort.shortValue() == act) {
                    isContains = true;
                    break;
                }
            }
            LogUtil.d("BusinessProcess", "isContains=" + isContains);
            return isContains;
        }

        /**
         * The error type is ignored. Every failure reaches the listener's error listener unless
         * the listener reports the request as cancelled, which the base ResponseListener never
         * does.
         */
        @Override
        public void onError(ConnectionWrapper.ErrorType type) {

            if (!listener.wasRequestCancelled()) {
                LogUtil.d("mShowErrors", "mShowErrors运行鸟");
                listener.onError();
            }
        }

        @Override
        public void onResponse(InputStream is) {

            // The body string is built before any routing decision, so the stream is fully
            // consumed and closed whichever path follows.
            ServiceResponse serviceResponse = new ServiceResponse();
            String jsonString = BusinessProcess.convertStreamToString(is, serviceResponse);
            LogUtil.d("BusinessProcess", "responseText-->" + jsonString);
            LogUtil.d("BusinessProcess", "responseHead.getResponErrorCode() =" + serviceResponse.getResponErrorCode());
            // Handled here only when the action needs no session and the code is neither
            // invalid-public-key nor session-expired. In that case ERROR_NONE parses and delivers
            // the body, while any other code, or a body that fails to parse, goes to onError.
            // Every other reply, including those two codes, is posted to the handler.
            if (containsAction(DianjinConst.notNeedSessionInterfaceList, serviceResponse.getAct())
                    && serviceResponse.getResponErrorCode() != DianjinConst.DIANJIN_INVALID_PUBLICKEY
                    && serviceResponse.getResponErrorCode() != DianjinConst.DIANJIN_SESSION_EXPIRE) {
                if (serviceResponse.getResponErrorCode() == DianjinConst.ERROR_NONE) {
                    LogUtil.d("BusinessProcess", "另外一条路");
                    try {
                        // The listener's real class must match responseType; otherwise the cast
                        // throws ClassCastException, which is not caught here.
                        switch (responseType) {
                        case JSONObject:
                            LogUtil.d("BusinessProcess", "responseHead.getResponErrorCode() == DianjinConst.ERROR_NONE");
                            ((JSONObjectResponseListener) listener).onResponse(new JSONObject(jsonString));
                            break;
                        case JSONArray:
                            ((JSONArrayResponseListener) listener).onResponse(new JSONArray(jsonString));
                            break;
                        // The listener gets the body text re-encoded in the default charset with
                        // line breaks turned into "\n", not the bytes as they arrived.
                        case Raw:
                            // the stream has been read: hand on the body that was read from it
                            ((RawResponseListener) listener).onResponse(
                                    new ByteArrayInputStream(jsonString.getBytes()));
                            break;
                        }
                        // Returning skips the onError call below. That call is reached only by a
                        // code other than ERROR_NONE or by a JSONException.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                onError(ConnectionWrapper.ErrorType.Server);
            } else {
                LogUtil.d("BusinessProcess", "sendSuccessMessage这条路");
                // Posted with what SUCCESS even when arg2 holds an error code such as session
                // expiry, so the handler must check arg2. arg1 is the reply's action code and obj
                // is the body text.
                Message msg = Message.obtain();
                msg.what = BusinessProcess.SUCCESS;
                msg.arg1 = serviceResponse.getAct();
                msg.arg2 = serviceResponse.getResponErrorCode();
                msg.obj = jsonString;
                BusinessProcess.sendSuccessMessage(handler, msg);
            }
        }
    }

    /**
     * The default cancel request listener.
     */
    public static class DefaultCancelRequestListener extends CancelRequestListener {

        private Handler handler;

        public DefaultCancelRequestListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onCancel() {
            // Reports cancellation as an ERROR message with arg1 -1, so a handler can tell it
            // apart from a failure (arg1 500) by arg1.
            Message msg = Message.obtain();
            msg.what = BusinessProcess.ERROR;
            msg.arg1 = -1;

            this.handler.sendMessage(msg);
        }
    }

    /**
     * The default error listener that will send an error message to the provided
     * handler.
     */
    public static class DefaultErrorListener implements ErrorResponseListener {

        private Handler handler;

        public DefaultErrorListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onError() {
            // Sends ERROR with arg1 500 for every failure, so the handler receives no detail about
            // the cause.
            Message msg = Message.obtain();
            msg.what = BusinessProcess.ERROR;
            msg.arg1 = 500;

            this.handler.sendMessage(msg);
        }
    }

    public interface ErrorResponseListener {

        public void onError();
    }

    public abstract static class JSONArrayResponseListener extends ResponseListener {

        public JSONArrayResponseListener(ErrorResponseListener errorListener,
                CancelRequestListener cancelListener) {
            super(errorListener, cancelListener);
        }

        public abstract void onResponse(JSONArray response);
    }

    /**
     * requestJSONObject uses this type; onResponse receives the parsed body only for an ERROR_NONE
     * reply to an action that needs no session.
     */
    public abstract static class JSONObjectResponseListener extends ResponseListener {

        public JSONObjectResponseListener(ErrorResponseListener errorListener,
                CancelRequestListener cancelListener) {
            super(errorListener, cancelListener);
        }

        public abstract void onResponse(JSONObject response);
    }

    public abstract static class RawResponseListener extends ResponseListener {

        public RawResponseListener(ErrorResponseListener errorListener,
                CancelRequestListener cancelListener) {
            super(errorListener, cancelListener);
        }

        public abstract void onResponse(InputStream response);
    }

    /**
     * Base of the response listeners: keeps the error and cancel listeners of a request.
     */
    public abstract static class ResponseListener {

        private ErrorResponseListener errorListener;
        private CancelRequestListener cancelListener;

        public ResponseListener(ErrorResponseListener errorListener,
                CancelRequestListener cancelListener) {
            this.errorListener = errorListener;
            this.cancelListener = cancelListener;
        }

        /**
         * Delegates to the error listener given at construction; a null one throws
         * NullPointerException here.
         */
        public void onError() {
            errorListener.onError();
        }

        /**
         * Not final, so subclasses may override it; ConnectionCallback.onError checks it before
         * reporting a failure.
         */
        public boolean wasRequestCancelled() {
            // nothing in the library cancels a request
            return false;
        }
    }

    /**
     * Selects which listener subclass onResponse casts to and how the body string is converted.
     */
    public enum ResponseType {
        JSONObject, JSONArray, Raw
    }
}

/*
 * Sends service requests while keeping a session id valid. conditionalMonitor sends a request now,
 * queues it until a session exists, or starts a session request. handleSessionIdResponse stores
 * the new id and replays the queue, retries with a fresh public key, or fails the queue.
 * handleResponse turns a reply into a listener value or, on session expiry, queues the request and
 * asks for a new id. The flags and the queue are static and shared across instances.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.secret.Des3Helper;
import com.nd.dianjin.utility.LogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestHelper {
	static boolean sessionPending = false;
	static boolean suspended = false;
	/**
	 * true while the session id has not expired
	 */
	static boolean sessionValid = true;
	/**
	 * Per instance: retries started from handleSessionIdResponse go through requestSessionId on
	 * this same instance, so they keep counting here.
	 */
	byte sessionRetries = 0;
	/**
	 * A LinkedHashMap, so queued requests are replayed in the order they were added; queuing the
	 * same request object again replaces its listener but keeps its first position.
	 */
	static HashMap<AbstractServiceRequest, WebServiceListener> pendingRequests = new LinkedHashMap<>();
	
	final void requestSessionId(final Context context){
		AbstractServiceRequest request = new GetSessionIdRequest(context);
		request.setAct(DianjinConst.GET_SESSIONID);
		request.setEncryptionMethod(DianjinConst.ENCRYPT_NONE);
		
		conditionalMonitor(context, request, null);
	}
	
	final void sendRequest(final Context context,
		final AbstractServiceRequest request,
		final WebServiceListener webServiceListener){
			LogUtil.d("threadid","requestServer--threadid--->"+Thread.currentThread().getId()+"act="+request.getAct());
			DataModel.request(context, request, new RequestMessageHandler(this, context, request,
                webServiceListener));
	}
	
	void handleSessionIdResponse(final Context context, final Message message,
			final AbstractServiceRequest request) {
		try {
			// 1001: the server sent a new public key, save it and retry
			if (message.arg2 != DianjinConst.DIANJIN_INVALID_PUBLICKEY) {
				if (message.arg2 == DianjinConst.DIANJIN_SUCCESS) {
					sessionValid = true;
					JSONObject object = new JSONObject((String) message.obj);
					// The id is copied into a fixed 32-byte array: a shorter id is padded with
					// zero bytes, and a longer one makes arraycopy throw, which the outer catch
					// turns into DIANJIN_CREATE_SESSIONID_ERROR for every queued request.
					byte[] sessionId = new byte[32];
					String id = object.optString("sessionid");
					System.arraycopy(id.getBytes(), 0, sessionId, 0, id.getBytes().length);
					GetSessionIdRequest.setSessionId(sessionId);
					for (Map.Entry<AbstractServiceRequest, WebServiceListener> entry : pendingRequests.entrySet()) {
						sendRequest(context, entry.getKey(), entry.getValue());
					}
					pendingRequests.clear();
					return;
				}
				failPendingRequests(message.arg2);
				return;
			}
			// Invalid-key replies with sessionRetries at 0, 1 and 2 each save the key and ask
			// again; a fourth reply finds 3, resets the count and fails the queue.
			if (sessionRetries < 3) {
				// The new key is saved before asking again because GetSessionIdRequest reads the
				// same preference; a parse failure is only logged, and the retry still goes out.
				try {
					JSONObject object = new JSONObject((String) message.obj);
					SharedPreferences.Editor editor = context.getSharedPreferences("publickey", 0).edit();
					editor.putString("key", object.optString("publickey"));
					editor.commit();
				} catch (Exception e) {
					LogUtil.e("RequestHelper", "savePublicKey JSON Parse Error");
				}
				requestSessionId(context);
				sessionRetries++;
			} else {
				sessionRetries = 0;
				// no session: the queued requests fail with the server's answer
				failPendingRequests(message.arg2);
			}
		} catch (Exception e) {
			LogUtil.e("RequestHelper", "handleSessionIdResponse Exception");
			failPendingRequests(DianjinConst.DIANJIN_CREATE_SESSIONID_ERROR);
		}
	}
	
	private static void failPendingRequests(final int code) {
		for (WebServiceListener listener : pendingRequests.values()) {
			listener.onResponse(code, null);
		}
		pendingRequests.clear();
	}
	
	void handleResponse(final Context context, final AbstractServiceRequest request,
			final WebServiceListener listener, final Message message) {
		Integer integer = null;
		if (message.arg2 == DianjinConst.DIANJIN_SUCCESS) {
			// A success with no payload reaches the listener as 0 and null, whatever the act.
			if (message.obj == null || message.obj.equals("")) {
				listener.onResponse(0, null);
			} else {
				switch (message.arg1) {
					case DianjinConst.GET_APPLIST:
						listener.onResponse(0, message.obj);
						break;
					case DianjinConst.INSTALL_COMPLETE:
						listener.onResponse(0, Integer.valueOf((String) message.obj));
						break;
					case DianjinConst.GET_REWARD:
						listener.onResponse(0, Integer.valueOf((String) message.obj));
						break;
					case DianjinConst.GET_BALANCE: {
						Float balance;
						try {
							String value = new JSONObject((String) message.obj).optString("balance");
							balance = new Float(value);
						} catch (Exception e) {
							LogUtil.e("RequestHelper", "getBalance JSON Parse Error");
							balance = null;
						}
						listener.onResponse(0, balance);
						break;
					}
					case DianjinConst.CONSUMPTION:
						try {
							String value = new JSONObject((String) message.obj).optString("action");
							integer = new Integer(value);
						} catch (Exception e) {
							LogUtil.e("RequestHelper", "Consumption JSON Parse Error");
						}
						listener.onResponse(0, integer);
						break;
					case DianjinConst.SIGNIN:
						listener.onResponse(0, Integer.valueOf((String) message.obj));
						break;
					// Acts not listed here get no callback on success.
					default:
						break;
				}
			}
		} else if (message.arg2 == DianjinConst.DIANJIN_SESSION_EXPIRE) {
			// session id rejected: queue the request and fetch a new session id
			sessionValid = false;
			// While sessionValid is false, conditionalMonitor also queues other new requests
			// unless suspended is set.
			pendingRequests.put(request, listener);
			requestSessionId(context);
		} else if (listener != null) {
			listener.onResponse(message.arg2, null);
		} else {
			LogUtil.e("RequestHelper", "Except GET_SESSIONID handle");
		}
	}
	
	public void conditionalMonitor(final Context context,
			final AbstractServiceRequest request,
			final WebServiceListener listener){
		
		// Other requests wait while the session is invalid and not suspended; a session request
		// goes out only if none is pending, after a new key is generated; anything else is sent at
		// once.
		if(request.getAct() != DianjinConst.GET_SESSIONID && !suspended && !sessionValid){
			LogUtil.d("RequestHelper","终于知道什么时候运行到这个else啦啦啦");
			pendingRequests.put(request, listener);
		}else if(request.getAct() == DianjinConst.GET_SESSIONID){
			if(!sessionPending){
				Des3Helper.generateKey(24);
				sendRequest(context, request, listener);
				sessionPending = true;
			}
		}else{
			LogUtil.d("threadid","conditionalMonitor--threadid--->"+Thread.currentThread().getId()+"act="+request.getAct());
			sendRequest(context, request, listener);
		}
	}

}

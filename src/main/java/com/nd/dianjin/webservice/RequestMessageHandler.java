/*
 * Handles messages from the request thread: on success it clears the shared static suspended flag
 * and passes session id answers or other answers to the RequestHelper; on failure it sends an
 * error to the listener and marks requests suspended. The static sessionPending flag is cleared
 * both on a session id success and on any failure.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.LogUtil;

/**
 * 处理请求线程返回的消息，成功时交给 RequestHelper 处理，失败时通知监听器。
 */
final class RequestMessageHandler extends Handler {

	private final WebServiceListener listener;
	private final Context context;
	private RequestHelper helper;

	private final AbstractServiceRequest request;

	RequestMessageHandler(RequestHelper helper, Context context, final AbstractServiceRequest request, final WebServiceListener listener) {
		this.helper = helper;
		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	@Override
	public final void handleMessage(Message msg) {
		// arg1 is the act of the answer: a session id answer is handled apart from all other requests.
		int act = msg.arg1;// 行为码
		if (msg.what == BusinessProcess.SUCCESS) {
			RequestHelper.suspended = false;
			if (act == DianjinConst.GET_SESSIONID) {
				RequestHelper.sessionPending = false;
				helper.handleSessionIdResponse(context, msg, request);
			} else {
				helper.handleResponse(context, request, listener, msg);
			}
		} else {
			// With a null listener, a failure sends no error, but the flags below are still set.
			if (listener != null) {
				LogUtil.i("RequestHelper", "Unknown act");
				listener.onResponse(DianjinConst.DIANJIN_ERROR, null);
			}
			RequestHelper.suspended = true;
			RequestHelper.sessionPending = false;
		}
	}

}

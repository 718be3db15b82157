/*
 * Success listener for BusinessProcess JSON calls: it passes the parsed reply and the stored
 * handler to the request's own parseComplexData, so each request type decides how its reply is
 * read. Errors and cancellation go to the listeners given to the superclass.
 */
package com.nd.dianjin.webservice;

import android.os.Handler;

import com.nd.dianjin.utility.LogUtil;

import org.json.JSONObject;

final class JsonResponseHandler extends
		BusinessProcess.JSONObjectResponseListener {
	private final AbstractServiceRequest request;
	private final Handler handler;

	JsonResponseHandler(
			final BusinessProcess.ErrorResponseListener errorListener,
			final BusinessProcess.CancelRequestListener cancelRequestListener,
			final AbstractServiceRequest request, final Handler handler) {
		super(errorListener, cancelRequestListener);
		this.request = request;
		this.handler = handler;
	}

	@Override
	public final void onResponse(final JSONObject response) {
		LogUtil.d("RequestAppListGateway", "parseComplexData执行了");
		this.request.parseComplexData(response, this.handler);
	}
}

/*
 * Sends one service request through a BusinessProcess, wiring default error and cancel listeners
 * and a JsonResponseHandler so that a parsed JSON reply reaches the request's parseComplexData
 * with the given handler.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public class DataModel {

	public static final String TAG = "DataModel";
	public static BusinessProcess.DefaultCancelRequestListener cancelRequest = null;

	public static void request(final Context context,
			final AbstractServiceRequest serviceRequest, Handler handler) {
		final HashMap<String, String> params = new HashMap<String, String>();
		BusinessProcess bp = new BusinessProcess(false, false, "OfferWall",
				context, handler);
		bp.requestJSONObject(params, new JsonResponseHandler(
				new BusinessProcess.DefaultErrorListener(handler),
				new BusinessProcess.DefaultCancelRequestListener(handler),
				serviceRequest, handler), serviceRequest);
	}
	
	public static void cancelRequest(){
	}

}

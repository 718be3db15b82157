/*
 * Runs on the Looper of the thread that created it and turns HttpPostThread's result message into
 * a listener call: an arg1 of 0 means obj is the response stream, and anything else means obj is
 * an ErrorType.
 */
package com.nd.dianjin.webservice;

import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.webservice.ConnectionWrapper.ConnectionInterface;
import com.nd.dianjin.webservice.ConnectionWrapper.ErrorType;

import java.io.InputStream;

final class ConnectionHandler extends Handler {
	private final ConnectionInterface listener;
	
	ConnectionHandler(final ConnectionWrapper wrapper,
			final ConnectionInterface connectionInterface){
		this.listener = connectionInterface;
	}
	

	@Override
	public final void handleMessage(Message msg){
		if(msg.arg1 == 0){
			listener.onResponse((InputStream) msg.obj);
		}else {
			listener.onError((ErrorType) msg.obj);
		}
	}
}

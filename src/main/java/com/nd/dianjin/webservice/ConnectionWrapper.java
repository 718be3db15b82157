/*
 * Opens a URL and reports the outcome through a ConnectionInterface. With a Context it first
 * checks for an available network; the constructor without one skips that check. On a thread with
 * a Looper, the request is posted from a background HttpPostThread and the callback arrives later
 * on this thread via ConnectionHandler; otherwise a blocking GET runs on the calling thread.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectionWrapper {
	private ConnectivityManager connectivityManager;
	
	public interface ConnectionInterface {
		public void onResponse(InputStream inputStream);
		public void onError(ErrorType errorType);
	}
	
	public static enum ErrorType {
		Network,Server,Exception
	}
	
	public ConnectionWrapper(){
		this.connectivityManager = null;
	}
	
	public ConnectionWrapper(Context context){
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	

	/**
	 * Returns false only when the network check fails, after onError(Network) has already been
	 * called; true means the request was started or finished, not that it succeeded.
	 */
	public boolean openURL(final String url, final ConnectionInterface connectionInterface,final AbstractServiceRequest mAbstractServiceRequest) {
		if (this.connectivityManager != null) {
			final NetworkInfo networkInfo = this.connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				connectionInterface.onError(ErrorType.Network);
				return false;
			}
		}
		if (Looper.myLooper() != null) {
			final Handler handler = new ConnectionHandler(this,connectionInterface);
                new HttpPostThread(url, mAbstractServiceRequest, handler).start();
		} else {
			final HttpClient client = new DefaultHttpClient();
			final HttpGet request = new HttpGet(url);

			try {
				HttpResponse response = client.execute(request);
				// Any status other than 200 is reported as Server.
				if (response.getStatusLine().getStatusCode() == 200) {
					connectionInterface.onResponse(response.getEntity()
							.getContent());
				} else {
					connectionInterface.onError(ErrorType.Server);
				}
			} catch (IOException e) {
				connectionInterface.onError(ErrorType.Network);
			}
		}
		return true;
	}

}

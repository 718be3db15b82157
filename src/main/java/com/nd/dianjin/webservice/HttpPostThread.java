/*
 * Sends one request as an HTTP POST on its own thread and reports back through a single Message to
 * the handler. On status 200, arg1 is 0 and the response stream is in obj; on any other status or
 * any exception, arg1 is 1 and obj is ErrorType.Network.
 */
package com.nd.dianjin.webservice;

import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.utility.LogUtil;
import com.nd.dianjin.webservice.ConnectionWrapper.ErrorType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpPostThread extends Thread {
	private final AbstractServiceRequest request;
	private final Handler handler;
	private final String url;
	
	HttpPostThread(final String url,final AbstractServiceRequest request,final Handler handler){
		this.url = url;
		this.request = request;
		this.handler = handler;
	}
	
	
	@Override
	public final void run() {
		final Message message = Message.obtain();
		HttpURLConnection conn = null;
		try {
			final URL currentUrl = new URL(url);
			conn = (HttpURLConnection) currentUrl
					.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Both connect and read give up after 30 seconds, ending in the IOException branch.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			// The body is built first because its length goes into the header; an exception from
			// encryption lands in the generic catch.
			final byte[] body = request.getEncryptData();
			final DataOutputStream outputStream = new DataOutputStream(
					conn.getOutputStream());
			
			// Header fields are written in this fixed order before the body: version, encryption
			// method, act, body length, session id and reserve.
			outputStream.write(FormatTransfer.toHH(request.getVersion()));
			outputStream.writeByte(request.getEncryptionMethod());
			outputStream.write(FormatTransfer.toHH(request.getAct()));
			LogUtil.d("length", "length--->"+body.length);
			LogUtil.d("length", "body--->"+body.toString());
			outputStream.write(FormatTransfer.toHH(body.length));
			outputStream.write(GetSessionIdRequest.getSessionId());
			outputStream.write(request.getReserve());
			outputStream.write(body);

			LogUtil.d("outputStream", "serviceRequest.getVersion()="+request.getVersion());
			LogUtil.d("outputStream", "serviceRequest.getEncryptionMethod()="+request.getEncryptionMethod());
			LogUtil.d("outputStream", "ServiceRequest.getSessionId()="+GetSessionIdRequest.getSessionId());
			LogUtil.d("outputStream","serviceRequest.getReserve()="+request.getReserve());
			
			outputStream.flush();
			LogUtil.d("outputStream", "serviceRequest.getAct()="+request.getAct());
			LogUtil.d("res", "conn.getResponseCode()-->"+conn.getResponseCode());
			if (conn.getResponseCode() == 200) {
				final InputStream inputStream = conn.getInputStream();

				message.arg1 = 0;
				// The stream is handed over open, and the receiving listener reads it on the
				// handler's thread.
				message.obj = inputStream;

				outputStream.close();
			} else {
				message.arg1 = 1;
				message.obj = ErrorType.Network;

				outputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}
			message.arg1 = 1;
			message.obj = ErrorType.Network;
		} catch (Exception e) {
			e.printStackTrace();
			message.arg1 = 1;
			message.obj = ErrorType.Network;
		}

		// Success and both catch branches all end here, so each run posts one message.
		handler.sendMessage(message);
	}
}

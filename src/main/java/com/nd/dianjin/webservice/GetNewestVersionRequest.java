/*
 * Request type whose getEncryptData supplies no body; appVersion is only stored and read through
 * its accessors and is not put into any payload.
 */
package com.nd.dianjin.webservice;

import android.content.Context;

public class GetNewestVersionRequest extends AbstractServiceRequest {
	private String appVersion;
	
	public GetNewestVersionRequest(Context context) {
        super(context);
    }

	@Override
	public byte[] getEncryptData() {
		return null;
	}
	
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

}

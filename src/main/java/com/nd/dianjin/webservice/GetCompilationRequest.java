/*
 * Builds the body for a paged album request: the common parameters plus StartIndex, AlbumId and
 * PageSize, logged and then Base64-encoded with no 3DES step.
 */
package com.nd.dianjin.webservice;

import android.content.Context;

import com.nd.dianjin.secret.Base64Helper;
import com.nd.dianjin.utility.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCompilationRequest extends AbstractServiceRequest {
	/**
	 * These fields stay 0 until their setters are called, and 0 is what gets sent.
	 */
	private int albumId;
	private int startIndex;
	private int pageSize;
	private String TAG = "GetCompilationRequest";
	public GetCompilationRequest(Context context) {
		super(context);
	}
	@Override
	public byte[] getEncryptData() {
		return buildParams(generateCommonParameters());
	}
	
	private byte[] buildParams(final JSONObject paramObject) {
		byte[] params = null;

		try {
			paramObject.put("StartIndex", startIndex);
			paramObject.put("AlbumId", albumId);
			paramObject.put("PageSize", pageSize);
			
			LogUtil.d(TAG, paramObject.toString());
			
			// Returns null if a put fails, since this assignment is skipped.
			params = Base64Helper.encode(paramObject.toString().getBytes()).getBytes();
		} catch (JSONException e) {
			LogUtil.e(TAG, e.toString());
		}

		return params;
	}
	

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
}

/*
 * Builds the body of an install-complete report: the common parameters plus the inherited
 * installed app id, written as JSON, passed through Des3Helper.Des3Encrypt and
 * Base64Helper.encode, and returned as bytes.
 */
package com.nd.dianjin.webservice;

import android.content.Context;

import com.nd.dianjin.secret.Base64Helper;
import com.nd.dianjin.secret.Des3Helper;
import com.nd.dianjin.utility.LogUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装完成报告：安装的应用ID
 */
public class ReportInstallCompleteRequest extends AbstractServiceRequest {

	public ReportInstallCompleteRequest(Context context) {
		super(context);
	}

	@Override
	public byte[] getEncryptData() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The order is fixed: JSON first, then encryption, then Base64, so the result is text
		// bytes.
		return Base64Helper.encode(
				Des3Helper.Des3Encrypt(buildParams(generateCommonParameters())))
				.getBytes();
	}

	/**
	 * Adds app_id to the object it is given, so the common parameters and the id travel in one
	 * JSON object; returns null if the put throws.
	 */
	private byte[] buildParams(final JSONObject paramObject) {
		byte[] params = null;

		try {
			paramObject.put("app_id", getInstalledAppId());

			params = paramObject.toString().getBytes();
		} catch (JSONException e) {
			LogUtil.e("ReportInstallCompleteRequest", e.toString());
		}

		return params;
	}
}

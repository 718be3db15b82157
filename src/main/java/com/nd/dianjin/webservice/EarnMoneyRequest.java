/*
 * Builds the body of an earn request: the inherited common parameters plus package and activation
 * time, written as JSON text, passed through Des3Helper.Des3Encrypt and Base64Helper.encode, and
 * returned as bytes. Both setters must run before getEncryptData, since the values are read only
 * there.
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
 * 领取奖励请求：应用的包名和激活（安装）时间
 */
public class EarnMoneyRequest extends AbstractServiceRequest {
	private String uniquePackage;
	/**
	 * Stays 0 when setActivatingTime is not called, and 0 is then sent.
	 */
	private long activatingTime;

	public EarnMoneyRequest(Context context) {
		super(context);
	}

	@Override
	public byte[] getEncryptData() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return Base64Helper.encode(
				Des3Helper.Des3Encrypt(buildParams(generateCommonParameters())))
				.getBytes();
	}

	private byte[] buildParams(final JSONObject paramObject) {
		byte[] params = null;

		try {
			// org.json removes a key whose value is null, so an unset package leaves app_key out
			// entirely.
			paramObject.put("app_key", uniquePackage);
			paramObject.put("active_time", activatingTime);

			params = paramObject.toString().getBytes();
		} catch (JSONException e) {
			// After logging, buildParams returns null.
			LogUtil.e("EarnMoneyRequest", e.toString());
		}

		return params;
	}

	public void setUniquePackage(String uniquePackage) {
		this.uniquePackage = uniquePackage;
	}

	public void setActivatingTime(long activatingTime) {
		this.activatingTime = activatingTime;
	}
}

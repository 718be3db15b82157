/*
 * Builds the plain JSON body that asks the server for a session id. The current 3DES key is
 * encrypted with an RSA public key and sent as sign, together with that public key. Device and app
 * details are 3DES-encrypted and Base64-encoded into body.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.secret.Base64Helper;
import com.nd.dianjin.secret.Des3Helper;
import com.nd.dianjin.secret.RsaHelper;
import com.nd.dianjin.utility.LogUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionIdRequest extends AbstractServiceRequest {

	public GetSessionIdRequest(Context context){
		super(context);
	}

	@Override
	public byte[] getEncryptData() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return buildSessionBody();
	}

	private byte[] buildSessionBody() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		byte[] data = null;
		final SharedPreferences mPrefs = context.getSharedPreferences(
				"publickey", Context.MODE_PRIVATE);
		// A public key that RequestHelper saved after the server rejected the old one takes
		// precedence; the built-in value is used until then.
		modulus = mPrefs.getString("key", "B60D4628BF8F98B4E85FA949DEDC393DD155F9115B59D4910E37116F4AB426F51E686701BD8B1509453A8485C40962AF05E5EECF11854675210432CA1ABBC305");

		JSONObject requestObject = new JSONObject();

		// Des3Helper.key is read here and again by Des3Encrypt below; conditionalMonitor calls
		// Des3Helper.generateKey just before sending a session request.
		byte[] signData = RsaHelper.encryptByPublicKey(
				Des3Helper.key.getBytes(), "010001", modulus);

		try {
			requestObject.put("publickey", modulus);
			requestObject.put("sign",
					Base64Helper.encode(signData));

			JSONObject body = new JSONObject();
			body.put("appid", this.appId);
			body.put("appkey", this.appKey);
			body.put("sdk_version", DianjinConst.SDK_VERSION);
			body.put("imsi", getImsi());
			body.put("imei", getImei());
			body.put("os", 4);
			body.put("model", Build.MODEL);
			body.put("version", Build.VERSION.RELEASE);
			body.put("country", Locale.getDefault().getCountry());
			body.put("language", Locale.getDefault().getLanguage());
			body.put("network",
					String.valueOf(getNetworkType()));

			requestObject.put("body", Base64Helper
					.encode(Des3Helper.Des3Encrypt(body.toString().getBytes())));

			// A JSONException leaves data null; the signature and encryption exceptions are not
			// caught and propagate to the caller.
			data = requestObject.toString().getBytes();

		} catch (JSONException e) {
			LogUtil.e("GetSessionIdServiceRequest", e.toString());
		}

		return data;
	}
}

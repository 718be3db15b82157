/*
 * Builds the encrypted body for a paged app-list request and hands the reply to AppListParseTask
 * on a new thread. The result lists and the total count are static, so every instance and the
 * parse task share one copy, and a later refresh wipes the results of earlier requests.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;

import com.nd.dianjin.secret.Base64Helper;
import com.nd.dianjin.secret.Des3Helper;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.LogUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListRequest extends AbstractServiceRequest {
	/**
	 * allAppInfoList is what callers read; installedList and uninstalledList are only filled when
	 * the server's sort flag is 1.
	 */
	public static List allAppInfoList = new ArrayList();
	static List installedList = new ArrayList();
	static List uninstalledList = new ArrayList();
	public static int totalCount = 0;
	private int pageNum;
	private int pageSize;
	private static boolean cancelled = false;
	boolean refresh = false;
	public GetAppListRequest(Context context) {
		super(context);
		// a new request is not cancelled
		cancelled = false;
	}

	@Override
	public byte[] getEncryptData() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The JSON text is encrypted with 3DES and Base64-encoded, and the bytes of the resulting
		// string become the body.
		return Base64Helper.encode(
				Des3Helper.Des3Encrypt(buildParams(generateCommonParameters())))
				.getBytes();
	}
	private byte[] buildParams(final JSONObject paramObject) {
		// Stays null if adding start or len fails, and that null is then passed to the encryptor.
		byte[] params = null;

		try {
			paramObject.put("start", this.getPageNum());
			paramObject.put("len", this.getPageSize());

			params = paramObject.toString().getBytes();
		} catch (JSONException e) {
			LogUtil.e("getAppListRequest", e.toString());
		}

		return params;
	}
	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(final int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
	

	@Override
	public void parseComplexData(final JSONObject jsonObject,
			final Handler handler) {
		// 在后台线程中解析应用列表，解析结束后通知 handler
		final AppListParseTask parseTask = new AppListParseTask(this,
				jsonObject, handler);

		// The parse runs off the calling thread, so the static lists change while the caller's
		// thread may be reading them.
		new Thread(parseTask).start();
	}
	
	
	public static void cancelRequest(){
		cancelled = true;
	}
	
	public static boolean isCancel(){
		return cancelled;
	}
	
	
	
	public static boolean isAppInstalledFromDianjin(final Context context,
			final AppInfo appInfo) {
		// Decided only by the activation time: 0 gives false, and any other value gives true.
		if (appInfo.getActivationTime() == 0) {
			return false;
		}
		return true;
	}
	
}

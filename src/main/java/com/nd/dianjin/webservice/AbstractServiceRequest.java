/*
 * Base for requests sent to the server. It holds the app id, app key and session id as static
 * state shared by every request. Each request also has its own packet header fields (encryption
 * method, action code, action id, checksum, version, 23 reserved bytes) with plain getters and
 * setters. Subclasses supply the encrypted body through getEncryptData and may override
 * parseComplexData to act on a parsed reply. generateCommonParameters builds the device fields a
 * request body can carry, using getImei, getNetworkType and generateRandomString. setAppId and
 * setAppKey should run before requests are built, since the static values start as 0 and null.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nd.dianjin.secret.Des3Helper;
import com.nd.dianjin.utility.LogUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service 接口抽象类
 * 
 */
public abstract class AbstractServiceRequest {
    /**
     * Shared by all instances; generateCommonParameters writes it as "appid" into each parameter
     * block it builds.
     */
    protected static int appId;
    
    protected static String appKey;
    
    public static String modulus;
    /**
     * Per-request id, separate from the static appId; read and written only through
     * getInstalledAppId and setInstalledAppId.
     */
    protected int app_id;
	private byte encryptionMethod = 0;
    /**
     * 大头行为码(请求)
     */
    private short act = 1;
    /**
     * 包长度
     */
    private int packageLength;

    private int actId;

    private byte checksumStartBit = 0;
    
    public String checksum;

    /**
     * 包头的版本号
     */
    private short version = 1;

    /**
     * 包头的保留空间
     */
    private byte[] reserve = new byte[23];
    /**
     * context 上下文
     */
    protected Context context;

    /**
     * 请求的构造方法
     * 
     * @param context
     *            上下文
     */
    public AbstractServiceRequest(Context context) {
        this.context = context;
    }

    /**
     * Each character is drawn uniformly from the 26 upper-case letters and 10 digits, with a fresh
     * Random on every call. For example, len 32 gives 32 characters. A len of 0 or below gives an
     * empty string, because the loop never runs.
     */
    public static String generateRandomString(int len) {
        StringBuffer sb = new StringBuffer();
        Random rand = new Random();
        for (int i = 0; i < len; i++) {
            int index = rand.nextInt(36);
            // index runs from 0 to 35, so substring(index, index + 1) always picks exactly one
            // character within the 36-character alphabet.
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".substring(index, index + 1));
        }
        return sb.toString();
    }

    /**
     * @return the appId
     */
    public static int getAppId() {
        return appId;
    }

    /**
     * @return the appKey
     */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * Shared by all requests. setSessionId replaces it by storing the caller's array reference
     * itself, so later changes the caller makes to that array show up here.
     */
    private static byte sessionId[] = new byte[32];
    static {
        // Runs once when the class loads, so the key helper is called and the default session id
        // is set before any request is built.
        Des3Helper.generateKey(24);
        sessionId = "00000000000000000000000000000000".getBytes();
    }

    /**
     * @return the sessionId
     */
    public static byte[] getSessionId() {
        return sessionId;
    }

    /**
     * 设置点金平台初始化时获取的appId
     * 
     * @param appId
     *            设置参数值
     */
    public static void setAppId(int appId) {
        AbstractServiceRequest.appId = appId;
    }

    /**
     * 设置点金平台初始化时获取的appKey
     * 
     * @param appKey
     *            the appKey to set
     */
    public static void setAppKey(String appKey) {
        AbstractServiceRequest.appKey = appKey;
    }

    /**
     * @param sessionId
     *            the sessionId to set
     */
    public static void setSessionId(byte[] sessionId) {
        LogUtil.d("AbstractServiceRequest", "setSessionId调用了" + sessionId.toString());
        // Static, so the new id applies to every request instance from this point on.
        AbstractServiceRequest.sessionId = sessionId;
    }

    /**
     * Returns null, not a partial object, if any put throws JSONException, so callers must check
     * for null. The IMEI and network lookups query system services through context, which must
     * therefore be non-null. The "interference" field gets a new 32-character random string on
     * each call, so it varies from one call to the next.
     */
    protected JSONObject generateCommonParameters() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appid", appId);
            jsonObj.put("imei", getImei());
            jsonObj.put("os", 4);
            jsonObj.put("model", android.os.Build.MODEL);
            jsonObj.put("version", android.os.Build.VERSION.RELEASE); // android版本
            jsonObj.put("network", getNetworkType());
            // Gives 1 only when Build.MODEL equals "sdk" exactly; any other model gives 2.
            jsonObj.put("simulator", android.os.Build.MODEL.equals("sdk") ? 1 : 2); // 是否是模拟器
            jsonObj.put("interference", generateRandomString(32)); // 随机字符串
        } catch (JSONException e) {
            LogUtil.e("AbstractServiceRequest", e.toString());
            jsonObj = null;
        }
        return jsonObj;
    }

    /**
     * @return the act
     */
    public short getAct() {
        return act;
    }

    /**
     * @return the actId
     */
    public int getActId() {
        return actId;
    }

    /**
     * @return the checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * @return the checksumStartBit
     */
    public byte getChecksumStartBit() {
        return checksumStartBit;
    }

    /**
     * Subclasses return the encrypted body bytes. The checked crypto exceptions pass straight
     * through to the caller.
     */
    public abstract byte[] getEncryptData() throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException;

    /**
     * @return the encryptionMethod
     */
    public byte getEncryptionMethod() {
        return encryptionMethod;
    }

    /**
     * get user's device token
     * 
     * @return
     */
    protected String getImei() {
        // Any exception inside the try, including a null manager or a null device id reaching
        // toLowerCase, is caught and leaves imei null. A null or empty imei then falls back to
        // getLocalMacAddress. A non-empty device id is returned lower-cased.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId().toLowerCase();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getLocalMacAddress();//如果没imei 则用mac地址做标识
        } else {
            LogUtil.d("imei", "imei--->" + imei);
        }
        return imei;
    }

    /**
     * get subscriber id
     * 
     * @return
     */
    protected String getImsi() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        try {
            imsi = tm.getSubscriberId();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Same fallback as getImei, but the subscriber id is returned exactly as the service gives
        // it, without lower-casing.
        if (null == imsi || imsi.equals("")) {
            imsi = getLocalMacAddress();
        }
        return imsi;
    }

    /**
     * @return the installedAppId
     */
    public int getInstalledAppId() {
        return app_id;
    }

    /**
     * Builds an identifier from the Wi-Fi MAC: colons are removed and "000" is appended. Six
     * colon-separated pairs give twelve hex digits plus "000", fifteen characters in all, which
     * matches the buffer's initial capacity. With no MAC the result is just "000".
     */
    protected String getLocalMacAddress() {
        StringBuffer buff = new StringBuffer(15);
        String tempMac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                .getMacAddress();
        if (tempMac == null) {
            tempMac = ""; // wifi off: no address
        }
        String tmpArr[] = tempMac.split(":");
        for (int i = 0; i < tmpArr.length; i++) {
            buff.append(tmpArr[i]);
        }
        return buff.toString() + "000";
    }

    /**
     * get user network type
     * 
     * @return
     */
    protected int getNetworkType() {
        // Starts at 2 and switches to 1 only when a manager exists, an active network exists and
        // that network is Wi-Fi. No manager, no active network, or any other network type all give
        // 2.
        int networkType = 2;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null && connectMgr.getActiveNetworkInfo() != null
                && connectMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = 1;
        }
        return networkType;
    }

    /**
     * @return the packageLength
     */
    public int getPackageLength() {
        return packageLength;
    }

    /**
     * @return the reserve
     */
    public byte[] getReserve() {
        return reserve;
    }

    /**
     * @return the version
     */
    public short getVersion() {
        return version;
    }

    /**
     * Empty by default. Subclasses override it to act on a parsed reply and report through
     * uiHandler; nothing in this class calls it.
     */
    public void parseComplexData(JSONObject resultJsonObj, Handler uiHandler) {
    }

    /**
     * @param act
     *            the act to set
     */
    public void setAct(short act) {
        this.act = act;
    }

    /**
     * @param actId
     *            the actId to set
     */
    public void setActId(int actId) {
        this.actId = actId;
    }

    /**
     * @param checksum
     *            the checksum to set
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * @param checksumStartBit
     *            the checksumStartBit to set
     */
    public void setChecksumStartBit(byte checksumStartBit) {
        this.checksumStartBit = checksumStartBit;
    }

    /**
     * @param encryptionMethod
     *            the encryptionMethod to set
     */
    public void setEncryptionMethod(byte encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    /**
     * @param installedAppId
     *            the installedAppId to set
     */
    public void setInstalledAppId(int installedAppId) {
        this.app_id = installedAppId;
    }

    /**
     * @param packageLength
     *            the packageLength to set
     */
    public void setPackageLength(int packageLength) {
        this.packageLength = packageLength;
    }

    /**
     * @param reserve
     *            the reserve to set
     */
    public void setReserve(byte[] reserve) {
        this.reserve = reserve;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(short version) {
        this.version = version;
    }

}

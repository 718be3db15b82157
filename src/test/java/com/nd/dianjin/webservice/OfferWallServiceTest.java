/*
 * Tests the web-service layer below the wall without a server: the app-list parser fed a
 * hand-built binary answer, RequestHelper's handling of result codes and of an expired session,
 * the encryption of request bodies, and the package-added receiver. Answers go through the same
 * chain of ConnectionCallback, JsonResponseHandler and RequestMessageHandler, and each result
 * reaches listener, which appends its code and object to responses as a pair. reset runs before
 * and after every test because RequestHelper's session flags, its pending-request map, the app
 * list, installed_App_Id, the receiver listener and the network are static or shared between
 * tests.
 */
package com.nd.dianjin.webservice;

import static com.nd.dianjin.r.DianjinConst.App_Install_State.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import com.nd.dianjin.activity.OfferAppAdapter;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.r.DianjinConst.App_Install_State;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class OfferWallServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Flat list of code and object pairs in arrival order, so one response adds two items.
     */
    private final List<Object> responses = new ArrayList<Object>();
    private final WebServiceListener listener = new WebServiceListener() {
        public void onResponse(int code, Object obj) {
            responses.add(code);
            responses.add(obj);
        }
    };

    @Before
    @After
    public void reset() {
        RequestHelper.sessionValid = true;
        RequestHelper.suspended = false;
        RequestHelper.sessionPending = false;
        RequestHelper.pendingRequests.clear();
        GetAppListRequest.allAppInfoList.clear();
        OfferAppAdapter.installed_App_Id = -1;
        PackageChangedBroadcastReceiver.setListener(null);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The name is padded with spaces and comes back trimmed; app_key p plus the id is matched
     * against the packages p1 to p5 installed in the list test.
     */
    private static JSONObject app(int id, String version, long activeTime, int signIn, long signinTime) throws Exception {
        return new JSONObject().put("app_id", id).put("app_key", "p" + id).put("app_name", " App" + id + " ")
                .put("app_version", version).put("active_time", activeTime).put("adv_signin", signIn)
                .put("signin_time", signinTime);
    }

    @Test
    public void appListAnswerIsParsedSortedAndGivenInstallStates() throws Exception {
        // Packages p1 to p5 are installed at version 1.0; p6 is not installed.
        for (int id = 1; id <= 5; id++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "p" + id;
            info.versionName = "1.0";
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        long now = System.currentTimeMillis();
        // Installed apps count as from the wall only with a nonzero active_time and adv_signin 1:
        // p1 is newer on the server (update), p2 and p3 fail one condition each, p4 signed in now
        // (signed in), p5 with no sign-in time (not signed in), and uninstalled p6 is sorted
        // first.
        JSONArray list = new JSONArray().put(app(1, "2.0", 5, 1, now)).put(app(2, "1.0", 0, 1, 0))
                .put(app(3, "1.0", 5, 0, 0)).put(app(4, "1.0", 5, 1, now)).put(app(5, "1.0", 5, 1, 0))
                .put(app(6, "1.0", 0, 0, 0));
        // The count 9 is what the listener receives as the object, separate from the six entries.
        byte[] body = new JSONObject().put("count", 9).put("sort", 1).put("list", list).toString().getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: a zero byte, the act as a short, result code 0 as an int, the body length as an
        // int, then 21 zero bytes before the JSON body.
        DataOutputStream head = new DataOutputStream(out);
        head.writeByte(0);
        head.writeShort(DianjinConst.GET_APPLIST);
        head.writeInt(0);
        head.writeInt(body.length);
        head.write(new byte[21]);
        head.write(body);
        GetAppListRequest request = new GetAppListRequest(context);
        // The refresh replaces the leftover entry added below, so only the six parsed apps remain.
        request.setRefresh(true);
        GetAppListRequest.allAppInfoList.add(new AppInfo());
        answer(request, out.toByteArray());

        // Parsing finishes off the test thread, so the looper is run for up to 200 rounds of 25 ms
        // until the listener has been called.
        for (int i = 0; i < 200 && responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(List.of(0, 9), responses);
        App_Install_State[] expected = { APP_NOT_INSTALLED, APP_CAN_UPDATE,
                APP_INSTALLED_NOT_FROM_DIANJIN, APP_INSTALLED_NOT_FROM_DIANJIN, APP_INSTALLED_FROM_DIANJIN_SIGNINED,
                APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN };
        assertEquals(expected.length, GetAppListRequest.allAppInfoList.size());
        for (int i = 0; i < expected.length; i++) {
            AppInfo info = (AppInfo) GetAppListRequest.allAppInfoList.get(i);
            assertEquals("App" + (i == 0 ? 6 : i), info.getName());
            assertEquals(expected[i], info.getAppInstallState());
        }
    }

    private static Message message(int act, int code, Object obj) {
        Message msg = Message.obtain();
        msg.arg1 = act;
        msg.arg2 = code;
        msg.obj = obj;
        return msg;
    }

    @Test
    public void handleResponseConvertsAnswersAndQueuesOnSessionExpiry() throws Exception {
        RequestHelper helper = new RequestHelper();
        SignInRequest request = new SignInRequest(context);
        request.setAct(DianjinConst.SIGNIN);
        // arg1 picks the conversion: 3 parses the string as an integer, 5 reads balance as a
        // float, 6 and 7 give null; a nonzero code in arg2 is passed on with a null object.
        helper.handleResponse(context, request, listener, message(3, 0, "5"));
        helper.handleResponse(context, request, listener, message(5, 0, "{\"balance\":\"1.5\"}"));
        helper.handleResponse(context, request, listener, message(6, 0, "{\"action\":\"x\"}"));
        helper.handleResponse(context, request, listener, message(7, 0, ""));
        helper.handleResponse(context, request, listener, message(7, 3001, null));
        assertEquals(Arrays.asList(0, 5, 0, 1.5f, 0, null, 0, null, 3001, null), responses);

        responses.clear();
        // An expired session yields no response; instead the session is marked invalid, the
        // request is queued with its listener and a session fetch is pending.
        helper.handleResponse(context, request, listener, message(7, DianjinConst.DIANJIN_SESSION_EXPIRE, null));
        assertTrue(responses.isEmpty());
        assertFalse(RequestHelper.sessionValid);
        assertSame(listener, RequestHelper.pendingRequests.get(request));
        assertTrue(RequestHelper.sessionPending);
        EarnMoneyRequest next = new EarnMoneyRequest(context);
        next.setAct(DianjinConst.GET_REWARD);
        // A later request while the fetch is pending is queued as well; once the looper runs,
        // requests are suspended.
        helper.conditionalMonitor(context, next, listener);
        assertSame(listener, RequestHelper.pendingRequests.get(next));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RequestHelper.suspended);
    }

    /** The server's answer to the request, handled as DataModel.request joins it. */
    private void answer(AbstractServiceRequest request, byte[] bytes) {
        // The one handler is shared by the error, cancel and JSON handlers, so every outcome
        // reaches listener through it.
        RequestMessageHandler handler = new RequestMessageHandler(new RequestHelper(), context, request, listener);
        new BusinessProcess.ConnectionCallback(BusinessProcess.ResponseType.JSONObject, new JsonResponseHandler(
                new BusinessProcess.DefaultErrorListener(handler), new BusinessProcess.DefaultCancelRequestListener(
                        handler), request, handler), handler).onResponse(new ByteArrayInputStream(bytes));
    }

    @Test
    public void answerCutOffInItsHeaderIsAnError() throws Exception {
        // Three bytes end inside the header; the result is code -1 with no object.
        answer(new SignInRequest(context), new byte[] { 0, 0, 7 });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-1, null), responses);
    }

    private static String des3(String key, byte[] base64) throws Exception {
        // Triple DES in ECB mode with PKCS5 padding, keyed by the 24-character key, applied to the
        // Base64-decoded text.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DESede"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)));
    }

    @Test
    public void requestBodiesDecryptWithTheKeySentUnderRsa() throws Exception {
        // A fresh 512-bit RSA pair whose public modulus, in hex, is stored where the request code
        // reads the server's key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        String modulus = ((RSAPublicKey) pair.getPublic()).getModulus().toString(16);
        context.getSharedPreferences("publickey", 0).edit().putString("key", modulus).commit();
        JSONObject session = new JSONObject(new String(new GetSessionIdRequest(context).getEncryptData()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // The sign field is the DES key encrypted under RSA with PKCS#1 padding; decrypted it
        // gives a 24-character key that opens the body.
        String key = new String(rsa.doFinal(Base64.getDecoder().decode(session.getString("sign"))));
        assertEquals(24, key.length());
        assertEquals("1.08", new JSONObject(des3(key, session.getString("body").getBytes())).get("sdk_version"));

        GetAppListRequest list = new GetAppListRequest(context);
        list.setPageNum(2);
        list.setPageSize(10);
        // Page number and page size travel as start and len.
        JSONObject params = new JSONObject(des3(key, list.getEncryptData()));
        assertEquals(2, params.getInt("start"));
        assertEquals(10, params.getInt("len"));
        SignInRequest signIn = new SignInRequest(context);
        signIn.setUniquePackage("p1");
        // The unique package is sent as app_key.
        assertEquals("p1", new JSONObject(des3(key, signIn.getEncryptData())).getString("app_key"));
        // no IMEI, and wifi off: no MAC address either
        WifiInfo off = ShadowWifiInfo.newInstance();
        shadowOf(off).setMacAddress(null);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(off);
        assertEquals("000", new JSONObject(des3(key, signIn.getEncryptData())).getString("imei"));
    }

    @Test
    public void packageAddedForTheAppBeingInstalledSendsTheInstallReport() throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName main = new ComponentName("p7", "p7.Main");
        // p7 gets a launcher activity so the receiver has something to start.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        AppInfo info = new AppInfo();
        info.setId(7);
        info.setPackageName("p7");
        GetAppListRequest.allAppInfoList.add(info);
        // installed_App_Id 7 marks p7 as the app being installed through the wall.
        OfferAppAdapter.installed_App_Id = 7;
        // The downloaded apk, named after the package; the receiver deletes it as soon as the
        // package is added.
        File download = new File(FileUtil.searchFile("/files/", context), "p7.apk");
        assertTrue(download.createNewFile());
        PackageChangedBroadcastReceiver.setListener((code, money) -> responses.add(code));

        new PackageChangedBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:p7")));

        assertFalse(download.exists());
        // With no network the report fails: the listener receives code 8 and the unknown-error
        // toast ends in -1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(8), responses);
        assertEquals(DianjinConst.DIANJIN_UNKNOW_ERROR + -1, ShadowToast.getTextOfLatestToast());
    }
}

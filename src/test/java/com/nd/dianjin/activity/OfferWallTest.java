/*
 * Tests OfferAppActivity and its OfferAppAdapter without a server: setUp clears the shared
 * GetAppListRequest.allAppInfoList, removes the active network and only creates the activity. The
 * app helper appends an AppInfo in a chosen install state and gives the adapter the new count,
 * while row binds a fresh view for a position. Response listeners are called directly with result
 * codes, and dialogs, toasts and started activities are read through Robolectric shadows. One test
 * serves an icon from a local HttpServer that holds back the second half of the file, to check how
 * a partly written cache file is treated.
 */
package com.nd.dianjin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.r.DianjinConst.App_Install_State;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.FileUtil;
import com.nd.dianjin.webservice.GetAppListRequest;
import com.nd.dianjin.webservice.RequestAppListGateway;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    /**
     * Install states in declaration order; tests pick one by index, and indexes 0 to 4 match the
     * button texts listed in rowButtonFollowsInstallState.
     */
    private static final App_Install_State[] STATES = App_Install_State.values();
    /**
     * The static list the wall's rows are built from; it survives between tests, hence the clear
     * in setUp.
     */
    private List<AppInfo> apps = GetAppListRequest.allAppInfoList;
    private ConnectivityManager cm;
    private NetworkInfo network;
    private ActivityController<OfferAppActivity> controller;
    private OfferAppActivity activity;
    private OfferAppAdapter adapter;

    @Before
    public void setUp() {
        apps.clear();
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so a test can restore the network later; until then the activity sees no
        // connection.
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Only create() runs, so a test can look at the loading state before start and resume.
        controller = Robolectric.buildActivity(OfferAppActivity.class).create();
        activity = controller.get();
        adapter = activity.mListAppAdapter;
    }

    private AppInfo app(int state) {
        AppInfo info = new AppInfo();
        // Ids start at 1 while names and packages use the 0-based position: the first call gives
        // id 1, App0 and org.sample.app0.
        info.setId(apps.size() + 1);
        info.setName("App" + apps.size());
        info.setPackageName("org.sample.app" + apps.size());
        info.setSize(2048);
        info.setDownloadUrl("http://nowhere.invalid/a.apk");
        info.setAppInstallState(STATES[state]);
        apps.add(info);
        // Keeps the adapter's count in step with the list so the new position can be bound.
        adapter.setCount(apps.size());
        return info;
    }

    private ViewHolder row(int pos) {
        // A new view with no convertView and no parent each time, so the row reflects the
        // AppInfo's current state.
        return (ViewHolder) adapter.getView(pos, null, null).getTag();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View b) {
        b.performClick();
        idle();
    }

    private void confirmLatest() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private View shown(String text) {
        ArrayList<View> out = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.isEmpty() ? null : out.get(0);
    }

    @Test
    public void rowButtonFollowsInstallState() {
        String[] texts = { "安装", "已安装", "签到", "已签到", "升级" };
        // A null listener means the state's button is disabled and has no click handler.
        Class<?>[] clicks = { InstallClickListener.class, null, SignInClickListener.class, null,
                InstallClickListener.class };
        for (int i = 0; i < STATES.length; i++) {
            app(i);
            ViewHolder h = row(i);
            assertEquals(texts[i], h.installButton.getText().toString());
            assertEquals(clicks[i] != null, h.installButton.isEnabled());
            Object l = shadowOf(h.installButton).getOnClickListener();
            assertEquals(clicks[i], l == null ? null : l.getClass());
            // States 2 and 3 use the sign-in wording in the detail line, all others the install
            // wording.
            assertTrue(h.detailView.getText().toString().contains(i == 2 || i == 3 ? "签到激活" : "安装激活赚取"));
        }
    }

    @Test
    public void installClickWarnsChecksSpaceAndDownloads() {
        AppInfo info = app(0);
        // Marks the app as activated before, which is why the later click with network shows the
        // repeat-install warning.
        info.setActivationTime(1L);
        Button b = row(0).installButton;
        adapter.installAllowed = false;
        adapter.installRequested = true;
        // With no network the click toasts a network error and sets installAllowed back to true.
        click(b);
        assertEquals(DianjinConst.DIANJIN_EXCEPTION_NETWORK, ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.installAllowed);

        shadowOf(cm).setActiveNetworkInfo(network);
        click(b);
        assertEquals(DianjinConst.DIANJIN_REPEAT_INSTALL_WARNING,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the warning opens a second dialog while installAllowed is false; confirming
        // that with no free space registered toasts the no-space message and allows installs
        // again.
        confirmLatest();
        assertEquals(false, adapter.installAllowed);
        confirmLatest();
        assertEquals(DianjinConst.DIANJIN_OFFERAPP_NOFREESPACE, ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.installAllowed);

        // With 100 free blocks registered at the download folder the third attempt gets through
        // both dialogs, records the app id as installed_App_Id and shows a progress dialog.
        ShadowStatFs.registerStats(FileUtil.searchFile("/files/", activity), 100, 100, 100);
        click(b);
        confirmLatest();
        confirmLatest();
        assertEquals(info.getId(), OfferAppAdapter.installed_App_Id);
        assertEquals(DianjinConst.DIANJIN_NORMAL_PROGRESS,
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void signInAnswersSetTheRow() {
        app(2);
        Button b = row(0).installButton;
        click(b);
        // With no network the sign-in request ends with code -1, shown as the unknown-error toast.
        assertEquals("未知错误，错误码-1", ShadowToast.getTextOfLatestToast());

        SignInClickListener owner = (SignInClickListener) shadowOf(b).getOnClickListener();
        // Codes 0 and 7001 leave the row signed in, 7002 keeps it offering sign-in, 7003 drops it
        // back to installed; each has its own toast.
        int[] codes = { 0, 7001, 7002, 7003 };
        String[] toasts = { "签到成功", "今日已签到", "签到失败", "安装第一天不能签到" };
        String[] texts = { "已签到", "已签到", "签到", "已安装" };
        for (int i = 0; i < codes.length; i++) {
            // Each answer starts from the sign-in state so one code's effect does not carry into
            // the next.
            owner.info.setAppInstallState(STATES[2]);
            new SignInResponseListener(owner).onResponse(codes[i], null);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(texts[i], row(0).installButton.getText().toString());
        }

        // b was bound at the start and keeps its SignInClickListener; clicked now, with the
        // AppInfo in the installed state, it opens a dialog whose confirmation starts an
        // ACTION_DELETE for the app's package.
        click(b);
        confirmLatest();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:org.sample.app0", intent.getDataString());
    }

    private static boolean shows(ViewHolder h, Bitmap icon) {
        Drawable d = h.iconView.getDrawable();
        // Compares the 32 by 32 area at the origin after checking the width, so a partly decoded
        // icon fails on its pixels.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != icon.getWidth()) {
            return false;
        }
        int[] shown = new int[32 * 32];
        int[] whole = new int[32 * 32];
        ((BitmapDrawable) d).getBitmap().getPixels(shown, 0, 32, 0, 0, 32, 32);
        icon.getPixels(whole, 0, 32, 0, 0, 32, 32);
        return Arrays.equals(shown, whole);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the pixels, so a cut-off icon shows as one
    public void iconStillDownloadingIsNotTakenAsCached() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/www/files/icon1.png"));
        CountDownLatch rest = new CountDownLatch(1);
        // Loopback server on a free port; it announces the full length but sends only the first
        // half until rest is counted down, so the client is left holding a partial file.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            OutputStream out = ex.getResponseBody();
            out.write(png, 0, png.length / 2);
            out.flush();
            try {
                rest.await();
            } catch (InterruptedException e) {
                // Interrupted while held back, the handler returns without sending the rest.
                return;
            }
            out.write(png, png.length / 2, png.length - png.length / 2);
            out.close();
        });
        server.start();
        app(0).setIconUrl("http://server.example:" + server.getAddress().getPort() + "/icon.png");
        // Binding the row starts the icon download.
        ViewHolder first = row(0);
        // the first half is in the cache folder; the row is bound again meanwhile
        OfferWallE2ETest.await(() -> activity.getCacheDir().listFiles().length == 1
                && activity.getCacheDir().listFiles()[0].length() == png.length / 2);
        // Binding the same row again while the cache file is only half written must not load that
        // half as the icon.
        ViewHolder second = row(0);
        rest.countDown();
        Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Both holders, bound before and during the download, end up showing the fully decoded
        // icon.
        OfferWallE2ETest.await(() -> shows(first, icon) && shows(second, icon));
        server.stop(0);
    }

    @Test
    public void screenLoadsRefreshesAndPages() {
        // Before start the loading text is on screen.
        assertNotNull(shown(DianjinConst.DIANJIN_NORMAL_LOADING));
        // Starting with no network removes the loading text, toasts a network error and shows no
        // see-more footer.
        controller.start().resume().visible();
        idle();
        assertNull(shown(DianjinConst.DIANJIN_NORMAL_LOADING));
        assertEquals(DianjinConst.DIANJIN_EXCEPTION_NETWORK, ShadowToast.getTextOfLatestToast());
        assertNull(shown(DianjinConst.SEE_MORE));

        for (int i = 0; i < 3; i++) {
            app(3);
        }
        // Three signed-in rows answered as a refresh with code 0; the refresh-time label then
        // holds a time after its prefix.
        new RefreshAppListListener(activity).onResponse(0, 5);
        idle();
        assertEquals(3, activity.currentItemCount);
        assertNotNull(shown("App2"));
        assertTrue(((TextView) shown(DianjinConst.REFRESHTIME)).length() > DianjinConst.REFRESHTIME.length());
        // See-more asks for the page after the three listed rows, recording page index 3, and
        // shows the generic message until the failed request returns the footer.
        shown(DianjinConst.SEE_MORE).performClick();
        assertEquals(3, RequestAppListGateway.recordPageIndex);
        assertNotNull(shown(DianjinConst.GENERIC_MESSAGE));
        idle();
        assertNotNull(shown(DianjinConst.SEE_MORE));
        app(0);
        app(0);
        // With five rows listed and 5 passed as the second argument, the footer is hidden; the
        // first row keeps the state it came in with.
        new AppListListener(activity).onResponse(0, 5);
        idle();
        assertNull(shown(DianjinConst.SEE_MORE));
        assertEquals(STATES[3], apps.get(0).getAppInstallState());

        RefreshListView list = activity.appListView;
        // A 290 px drag shows the release text; releasing shows the generic message, and after a
        // second one toast appears and the header goes back to its pull-down text.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
        assertNotNull(shown(DianjinConst.LOOSEN_TO_LOADMORE));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        assertNotNull(shown(DianjinConst.GENERIC_MESSAGE));
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNotNull(shown(DianjinConst.DROP_DOWN_REFRESH));

        // The back button finishes the activity.
        click(shown(DianjinConst.DIANJIN_OFFERAPP_BACK));
        assertTrue(activity.isFinishing());
    }
}

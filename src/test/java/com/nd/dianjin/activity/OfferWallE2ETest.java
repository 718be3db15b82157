/*
 * Drives OfferAppActivity end to end against a StandInServer loaded from
 * stubs/server/applist.json, with the app id and key set before each test and the server stopped
 * after it. Each test opens the wall, then uses await to run the main looper until rows, icons,
 * toasts or started activities appear, because answers arrive on other threads. Helpers find views
 * by their visible text, reach a row's ViewHolder through its parent's tag, register a fake
 * installed package with a launcher entry, and replay a pull-down gesture or a return from another
 * app. The listener set on PackageChangedBroadcastReceiver records every reward in activated.
 */
package com.nd.dianjin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.FileUtil;
import com.nd.dianjin.webservice.AbstractServiceRequest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A ListView creates views only for rows that fit on screen, and shown() searches only created
 * views, so this tall screen lets the rows the tests look for exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OfferWallE2ETest {
    private StandInServer server;
    private ActivityController<OfferAppActivity> controller;
    private OfferAppActivity activity;
    /**
     * Each reward as code + "," + money, in report order; the list's toString gives the form
     * checked later, such as [7,6.0, 8,0.0].
     */
    private final ArrayList<String> activated = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("stubs/server/applist.json");
        AbstractServiceRequest.setAppId(1);
        AbstractServiceRequest.setAppKey("key");
        // The listener is static on the receiver, so it is set again before every test to point at
        // this test's list.
        PackageChangedBroadcastReceiver.setListener((code, money) -> activated.add(code + "," + money));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs main-looper tasks and sleeps 20 ms per round until done holds, for at most 300 rounds,
     * then asserts done, so a timeout fails the test instead of passing; the sleep gives
     * background threads time to post their results.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void open() throws Exception {
        // setup() runs the activity through create, start, resume and visible; the wait below ends
        // once the first page's ten rows are counted and Cook Fast is on screen.
        controller = Robolectric.buildActivity(OfferAppActivity.class).setup();
        activity = controller.get();
        await(() -> activity.currentItemCount == 10 && shown("Cook Fast") != null);
    }

    private View shown(String text) {
        ArrayList<View> out = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the
        // first match is returned, or null when there is none.
        activity.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.isEmpty() ? null : out.get(0);
    }

    private ViewHolder row(String name) {
        // The ViewHolder is the tag of the row view holding the named text; a name that is not
        // shown makes this throw NullPointerException.
        return (ViewHolder) ((View) shown(name).getParent()).getTag();
    }

    // Pulls the list down; the header's refresh time is set anew when the first page comes back.
    private void pullDown() throws Exception {
        RefreshListView list = activity.appListView;
        // Writes a known string into the header so the wait below can tell when the refresh has
        // replaced it with a new time.
        list.setRefreshTime("old time");
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        // Advances the looper clock one second so tasks posted with a delay after the release get
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> shown("old time") == null && activity.currentItemCount == 10 && shown("Cook Fast") != null);
    }

    // Another app was in front (installer, the installed app); the user comes back to the wall.
    private String buttonAfterReturn(String name) throws Exception {
        // Runs the activity through being covered and brought back, then idles, so whatever the
        // activity does on its return has finished before the button is read.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return row(name).installButton.getText().toString();
    }

    /**
     * Registers pkg at the given version, plus a MAIN/LAUNCHER activity named pkg.Main, so the
     * code under test finds it installed and can start it, as the ComponentName check expects.
     */
    private void install(String pkg, String version) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.name = pkg + ".Main";
        main.activityInfo.packageName = pkg;
        main.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), main);
    }

    private String toastAfter(Runnable action) throws Exception {
        // Counts toasts before acting and waits for that count to rise; if several toasts appear,
        // the text of the latest one is returned.
        int shown = ShadowToast.shownToastCount();
        action.run();
        await(() -> ShadowToast.shownToastCount() > shown);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wallOpensWithSessionThenRefreshesAndPages() throws Exception {
        open();
        // A stored public key shows that opening the wall fetched a session before the list.
        assertNotNull(activity.getSharedPreferences("publickey", 0).getString("key", null));
        ViewHolder first = row("Star Puzzle");
        assertEquals("安装", first.installButton.getText().toString());
        assertTrue(first.detailView.getText().toString().contains("安装激活赚取6.0个金币"));
        // The icon counts as loaded once its bitmap is 32 px wide.
        await(() -> ((BitmapDrawable) row("Cook Fast").iconView.getDrawable()).getBitmap().getWidth() == 32);

        // See-more loads the second page: 12 rows in all, and with no further page the footer goes
        // away.
        shown(DianjinConst.SEE_MORE).performClick();
        await(() -> activity.currentItemCount == 12 && shown("Maze Run") != null);
        assertNull(shown(DianjinConst.SEE_MORE));

        // A refresh goes back to the first page, so the footer returns.
        pullDown();
        assertNotNull(shown(DianjinConst.SEE_MORE));
    }

    @Test
    public void installDownloadsThenReportAndRewardOnce() throws Exception {
        open();
        // Registers free space at the download folder so the space check passes.
        ShadowStatFs.registerStats(FileUtil.searchFile("/files/", activity), 100, 100, 100);
        // An empty file named version in the app's files; the flow must leave it in place, as
        // checked further down.
        activity.openFileOutput("version", 0).close();
        row("Star Puzzle").installButton.performClick();
        // Button -1 is the positive button, confirming the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        File apk = new File(FileUtil.searchFile("/files/", activity), "Star Puzzle.apk");
        // The installer intent points at the downloaded apk with the package-archive type, and the
        // file has the full length of the served app.apk.
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(new File("stubs/server/www/files/app.apk").length(), apk.length());

        install("com.example.app01", "1.1");
        // Robolectric registers manifest receivers by action only, so the package: intent is handed to them.
        Application app = RuntimeEnvironment.getApplication();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app01"));
        Runnable broadcast = () -> {
            for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(added.getAction()))) {
                r.onReceive(app, added);
            }
        };
        // The first added-package broadcast toasts reward success and starts the installed app's
        // launcher activity.
        assertEquals(DianjinConst.DIANJIN_REWARD_SUCCESS, toastAfter(broadcast));
        assertEquals(new ComponentName("com.example.app01", "com.example.app01.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
        // The same broadcast again toasts a duplicate install, so the reward is paid only once.
        assertEquals(DianjinConst.DIANJIN_DUPLICATION_INSTALL, toastAfter(broadcast));
        // Both reports reach the listener: code 7 with 6.0, then code 8 with 0.0.
        assertEquals("[7,6.0, 8,0.0]", activated.toString());
        assertTrue(activity.getFileStreamPath("version").exists());
        // Back on the wall, and again after a refresh, the installed row offers sign-in.
        assertEquals("签到", buttonAfterReturn("Star Puzzle"));
        pullDown();
        assertEquals("签到", row("Star Puzzle").installButton.getText().toString());
    }

    @Test
    public void signInOncePerDay() throws Exception {
        // Installed before the wall opens, so the first page already shows Road Racer in its
        // sign-in state.
        install("com.example.app02", "1.2");
        open();
        Button button = row("Road Racer").installButton;
        assertEquals("签到", button.getText().toString());
        assertEquals("签到成功", toastAfter(button::performClick));
        assertEquals("已签到", row("Road Racer").installButton.getText().toString());
        // A second click the same day gives a different toast and leaves the row signed in.
        assertEquals("今日已签到", toastAfter(button::performClick));
        // The signed-in state survives both a return to the wall and a refresh.
        assertEquals("已签到", buttonAfterReturn("Road Racer"));
        pullDown();
        assertEquals("已签到", row("Road Racer").installButton.getText().toString());
    }
}

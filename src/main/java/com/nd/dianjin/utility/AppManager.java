/*
 * Looks up installed packages through PackageManager and grades each entry of the shared app list
 * against them. One private lookup turns a missing package into null, and the public checks build
 * on that null. The grading walks the static list held by GetAppListRequest and sets each entry's
 * install state in place, so that list must be filled before it runs.
 */
package com.nd.dianjin.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.dianjin.r.DianjinConst.App_Install_State;
import com.nd.dianjin.webservice.GetAppListRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 查询本机已安装的应用
 */
public class AppManager {

    /**
     * Flags 0 asks for the basic PackageInfo only; NameNotFoundException becomes null, so callers
     * test for null instead of catching.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 应用第一次安装的时间（毫秒），未安装时为0
     */
    public static long obtainAppInstallTime(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo == null) {
            return 0;
        }
        return packageInfo.firstInstallTime;
    }

    /**
     * 根据本机的安装情况设置列表中每个应用的安装状态
     */
    public static void judgeAdListInstallState(Context context) {
        // Days are compared as yyyyMMdd strings in the default time zone, so any two times on the
        // same calendar day match, e.g. 08:00 and 23:59.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String today = format.format(new Date());
        // The first matching case wins, so a version mismatch is reported before any sign-in check
        // is made.
        for (AppInfo info : (List<AppInfo>) GetAppListRequest.allAppInfoList) {
            PackageInfo packageInfo = getPackageInfo(context, info.getPackageName());
            if (packageInfo == null) {
                info.setAppInstallState(App_Install_State.APP_NOT_INSTALLED);
            } else if (!info.getVersion().equals(packageInfo.versionName)) {
                info.setAppInstallState(App_Install_State.APP_CAN_UPDATE);
            } else if (!GetAppListRequest.isAppInstalledFromDianjin(context, info) || !info.isCanSignIn()) {
                info.setAppInstallState(App_Install_State.APP_INSTALLED_NOT_FROM_DIANJIN);
            } else if (today.equals(format.format(new Date(info.getSigninTime())))) {
                // signinTime 为毫秒
                info.setAppInstallState(App_Install_State.APP_INSTALLED_FROM_DIANJIN_SIGNINED);
            } else {
                info.setAppInstallState(App_Install_State.APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN);
            }
        }
    }
}

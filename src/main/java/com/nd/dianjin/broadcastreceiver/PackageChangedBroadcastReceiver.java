/*
 * Reacts to package broadcasts by taking the package name from the intent's data and looking for a
 * launcher activity in that package. If the package matches an entry in
 * GetAppListRequest.allAppInfoList, the download folder is emptied. When that entry's id equals
 * OfferAppAdapter.installed_App_Id, an install-complete report is sent with an
 * InstallReportListener. That starts the chain whose last step, EarnMoneyListener, opens the app
 * through startApplication. The static listener set by setListener is shared with both listener
 * classes.
 */
package com.nd.dianjin.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nd.dianjin.activity.OfferAppAdapter;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.FileUtil;
import com.nd.dianjin.utility.LogUtil;
import com.nd.dianjin.webservice.GetAppListRequest;
import com.nd.dianjin.webservice.ReportInstallCompleteRequest;
import com.nd.dianjin.webservice.RequestHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PackageChangedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Package-private so both listener classes can read it. It stays null until setListener is
     * called, so every use is guarded.
     */
    static AppActivatedListener listener;

    // Launches the given launcher activity of the installed package in a new task.
    void startApplication(Context context, String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName(packageName, activityName);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Finds the folder through FileUtil.searchFile and deletes each direct entry. File.delete
     * fails on a folder that is not empty, so such subfolders stay.
     */
    public static void deleteFile(Context context) {
        File filePathDir = FileUtil.searchFile(DianjinConst.APP_DOWNLOAD_FILE_PATH, context);
        if (filePathDir.exists()) {
            File[] files = filePathDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                file.delete();
            }
        }
    }

    public static void setListener(AppActivatedListener listener) {
        PackageChangedBroadcastReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	
        LogUtil.i("PackagedChangedBroadcastReceiver", "onReceive()>>");
        // For a package URI such as package:com.example.app, the scheme-specific part is
        // com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        runApplication(context, packageName);
    }

    /**
     * Returns true as soon as a launcher activity of the package is found, whether or not a report
     * was sent. It returns false if none matches or if anything throws; the exception is logged
     * and not rethrown.
     */
    public boolean runApplication(Context context, String packageName) {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        try {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
            Iterator<ResolveInfo> i = apps.iterator();
            while (i.hasNext()) {
                ResolveInfo ri = i.next();
                // This test is case-sensitive, while the list lookup below ignores case.
                if (packageName.equals(ri.activityInfo.applicationInfo.packageName)) {
                    String activityName = ri.activityInfo.name;
                    for(AppInfo appInfo : (List<AppInfo>) GetAppListRequest.allAppInfoList) {
                        if(appInfo.getPackageName().equalsIgnoreCase(packageName)) {
                            // The folder is cleared for every matching entry before the id check,
                            // so it is emptied even when no report is sent.
                            deleteFile(context);
                            // The report goes out only for the app whose id was recorded as the
                            // one being installed from the offer list.
                            if (appInfo.getId() == OfferAppAdapter.installed_App_Id) {

                                ReportInstallCompleteRequest reportInstallCompleteRequest = new ReportInstallCompleteRequest(context);
                                reportInstallCompleteRequest.setInstalledAppId(OfferAppAdapter.installed_App_Id);
                                reportInstallCompleteRequest.setEncryptionMethod(DianjinConst.ENCRYPT_3DES);
                                reportInstallCompleteRequest.setAct(DianjinConst.INSTALL_COMPLETE);
                                RequestHelper requestHelper = new RequestHelper();
                                requestHelper.conditionalMonitor(context, reportInstallCompleteRequest, new InstallReportListener(this, context, packageName, activityName, appInfo));
                            }
                        }
                    }
                    flag = true;
                    // Stopping here means only the first launcher activity found for the package
                    // is used.
                    break;
                }
            }
            
        }
        catch (Exception e) {
            flag = false;
            LogUtil.e("PackagedChangedBroadcastReceiver", "自动打开失败");
        }
        return flag;
    }

}

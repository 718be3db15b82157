/*
 * Click handler for the sign-in button. If the shared AppInfo now says the app was not installed
 * from the offer wall, it only shows an explanatory dialog. Otherwise it tries to open the app's
 * launcher activity, then sends a SIGNIN request for the package with encryption method
 * ENCRYPT_3DES, and SignInResponseListener handles the reply. adapter and info are package-visible
 * so that SignInResponseListener can read them.
 */
package com.nd.dianjin.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.r.DianjinConst.App_Install_State;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.LogUtil;
import com.nd.dianjin.webservice.RequestHelper;
import com.nd.dianjin.webservice.SignInRequest;

import java.util.List;

final class SignInClickListener implements View.OnClickListener {

    OfferAppAdapter adapter;

    AppInfo info;

    public SignInClickListener(OfferAppAdapter adapter, AppInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    public final void onClick(View view) {
        // SignInResponseListener can switch info to this state, so the check uses the state at
        // click time, not the one the button was bound with.
        if (info.getAppInstallState() == App_Install_State.APP_INSTALLED_NOT_FROM_DIANJIN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setMessage("您的应用不是从点金推广墙上下载，不能签到。您可以将该应用卸载后再从点金推广墙上下载该应用来签到");
            builder.setPositiveButton("确定", new NotFromDianjinConfirmListener(adapter, info.getPackageName()));
            builder.setNegativeButton("取消", new NotFromDianjinCancelListener(adapter));
            builder.show();
        } else {
            String packagename = info.getPackageName();
            // 自动打开应用
            PackageManager packageManager = adapter.context.getPackageManager();
            try {
                // The first launcher activity of the package opens the app.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Every launcher activity on the device is listed and scanned for the first one
                // whose package matches; if none matches, nothing is launched.
                List<?> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                for (int i = 0; i < resolveInfoList.size(); i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfoList.get(i);
                    if (packagename.equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                        String className = resolveInfo.activityInfo.name;
                        ComponentName componentName = new ComponentName(packagename, className);
                        intent.setComponent(componentName);
                        // NEW_TASK is required because the adapter's context need not be an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        adapter.context.startActivity(intent);
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e("OfferAppAdapter", "自动打开失败");
            }

            SignInRequest signInRequest = new SignInRequest(adapter.context);
            signInRequest.setAct(DianjinConst.SIGNIN);
            signInRequest.setEncryptionMethod(DianjinConst.ENCRYPT_3DES);
            signInRequest.setUniquePackage(info.getPackageName());

            new RequestHelper().conditionalMonitor(adapter.context, signInRequest, new SignInResponseListener(this));

        }
    }

}

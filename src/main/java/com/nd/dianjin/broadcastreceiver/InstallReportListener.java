/*
 * Handles the server's answer to the install-complete report and, on success, starts the second
 * step of the chain. It builds a reward request (3DES, act GET_REWARD, the package and its install
 * time) and sends it with an EarnMoneyListener that carries the same receiver, context, package,
 * activity and AppInfo. On the duplicate, failure and unknown codes it only shows a toast and
 * passes 8 with 0.0F to the shared static listener. So no reward request is sent unless the
 * install report itself succeeds.
 */
package com.nd.dianjin.broadcastreceiver;

import android.content.Context;
import android.widget.Toast;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.r.DianjinConst.App_Install_State;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.AppManager;
import com.nd.dianjin.webservice.EarnMoneyRequest;
import com.nd.dianjin.webservice.RequestHelper;
import com.nd.dianjin.webservice.WebServiceListener;

final class InstallReportListener extends WebServiceListener {

	/**
	 * The fields are held only to be handed on to the EarnMoneyListener built in the success
	 * branch.
	 */
	public InstallReportListener(PackageChangedBroadcastReceiver receiver, Context context, String packageName, String activityName, AppInfo appInfo) {
        this.receiver = receiver;
        this.context = context;
		this.packageName = packageName;
        this.activityName = activityName;
		this.appInfo = appInfo;
	}

	@Override
	public final void onResponse(int responseCode, Object object) {
		if (responseCode == DianjinConst.DIANJIN_SUCCESS) {

			
			EarnMoneyRequest earnMoneyRequest = new EarnMoneyRequest(context);
			earnMoneyRequest.setEncryptionMethod(DianjinConst.ENCRYPT_3DES);
			earnMoneyRequest.setAct(DianjinConst.GET_REWARD);
			earnMoneyRequest.setUniquePackage(packageName);
			// The activation time sent is the package's install time as read by AppManager, not
			// the moment this response arrived.
			earnMoneyRequest.setActivatingTime(AppManager.obtainAppInstallTime(context, packageName));
			RequestHelper earnMoneyRequestHelper = new RequestHelper();
            EarnMoneyListener earnMoneyListener = new EarnMoneyListener(this.receiver, context, packageName, activityName, appInfo);
            
            // The state is changed before the reward request goes out, so it stays set even if
            // that request later fails.
            appInfo.setAppInstallState(App_Install_State.APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN);
			// RequestHelper sends the request; its outcome comes back through
			// EarnMoneyListener.onResponse.
			earnMoneyRequestHelper.conditionalMonitor(context,
					earnMoneyRequest, earnMoneyListener);
		
            
        } else if (responseCode == DianjinConst.DIANJIN_DUPLICATE_INSTALL) {
			Toast.makeText(context, DianjinConst.DIANJIN_DUPLICATION_INSTALL, Toast.LENGTH_SHORT).show();
            if (PackageChangedBroadcastReceiver.listener != null) {
                PackageChangedBroadcastReceiver.listener.onAppActivatedResponse(8, 0.0F);
            }
        } else if (responseCode == DianjinConst.DIANJIN_REPORT_INSTALL_FAILURE) {
            Toast.makeText(context, DianjinConst.DIANJIN_INSTALL_FAILURE, Toast.LENGTH_SHORT).show();
            if (PackageChangedBroadcastReceiver.listener != null) {
                PackageChangedBroadcastReceiver.listener.onAppActivatedResponse(8, 0.0F);
            }
        } else {
            // Unknown codes are shown with the number appended to the message.
            Toast.makeText(context, DianjinConst.DIANJIN_UNKNOW_ERROR+responseCode, Toast.LENGTH_SHORT).show();
            if (PackageChangedBroadcastReceiver.listener != null) {
                PackageChangedBroadcastReceiver.listener.onAppActivatedResponse(8, 0.0F);
            }
        }
	}
	
	private String packageName;
    private String activityName;
	private AppInfo appInfo;
    private Context context;
    private PackageChangedBroadcastReceiver receiver;
}

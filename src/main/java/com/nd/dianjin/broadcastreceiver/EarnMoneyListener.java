/*
 * Handles the server's answer to the reward request that InstallReportListener sends once an
 * install report succeeds. On success it shows a reward toast, asks the receiver to open the app's
 * launcher activity, and passes 7 and the app's money value to the shared static listener. Every
 * other code shows its own toast and passes 8 with 0.0F. The listener field lives in
 * PackageChangedBroadcastReceiver and is checked for null on each path, since it stays null until
 * setListener is called.
 */
package com.nd.dianjin.broadcastreceiver;

import android.content.Context;
import android.widget.Toast;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.LogUtil;
import com.nd.dianjin.webservice.WebServiceListener;

final class EarnMoneyListener extends WebServiceListener {

	/**
	 * The receiver and app details are stored only so the success branch can open the app and
	 * report its money; the constructor sends nothing.
	 */
	public EarnMoneyListener(PackageChangedBroadcastReceiver receiver, Context context, String packageName, String activityName, AppInfo appInfo) {
        this.receiver = receiver;
        this.context = context;
		this.packageName = packageName;
        this.activityName = activityName;
		this.appInfo = appInfo;
	}

	@Override
	public final void onResponse(int responseCode, Object object) {
		LogUtil.d("PackagedChangedBroadcastReceiver", "EarnMoneyServiceListener方法responseCode="+responseCode);
				if (responseCode == DianjinConst.DIANJIN_SUCCESS) {

					// The app is opened only after the server has confirmed the reward, so a
					// failed or duplicate activation leaves it closed.
					Toast.makeText(context, DianjinConst.DIANJIN_REWARD_SUCCESS, Toast.LENGTH_SHORT).show();
                    
                    receiver.startApplication(context, packageName, activityName);
                    
                    if (PackageChangedBroadcastReceiver.listener != null) {
                        // The amount comes from the AppInfo captured when the listener was built,
                        // not from the response object, which this method never reads.
                        PackageChangedBroadcastReceiver.listener.onAppActivatedResponse(7, appInfo.getMoney());
                    }
				} else if (responseCode == DianjinConst.DIANJIN_DUPLICATE_ACTIVATION) {
					Toast.makeText(context, DianjinConst.DIANJIN_DUPLICATION_ACTIVITION, Toast.LENGTH_SHORT).show();
                    if (PackageChangedBroadcastReceiver.listener != null) {
                        PackageChangedBroadcastReceiver.listener.onAppActivatedResponse(8, 0.0F);
                    }
				} else if (responseCode == DianjinConst.DIANJIN_REPORT_ACTIVATION_FAILURE) {
					Toast.makeText(context, DianjinConst.DIANJIN_ACTIVITION_FAILURE, Toast.LENGTH_SHORT).show();
                    if (PackageChangedBroadcastReceiver.listener != null) {
                        PackageChangedBroadcastReceiver.listener.onAppActivatedResponse(8, 0.0F);
                    }
                } else {
				    // Codes with no branch of their own get the prefix with the number appended,
				    // so 997 shows the prefix followed by 997.
				    Toast.makeText(context, DianjinConst.DIANJIN_UNKNOW_ERROR+responseCode,
							Toast.LENGTH_SHORT).show();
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

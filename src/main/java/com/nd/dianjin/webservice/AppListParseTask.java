/*
 * Parses one app-list JSON response on a background thread into AppInfo objects and stores them in
 * the static lists shared through GetAppListRequest. It then posts a success message carrying the
 * total count. When the server's sort flag is 1, entries are split by whether each package is
 * installed, and the combined list is rebuilt with uninstalled apps first.
 */
package com.nd.dianjin.webservice;

import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.utility.AppManager;
import com.nd.dianjin.utility.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppListParseTask implements Runnable {
	private GetAppListRequest request;
    private final JSONObject response;
    private final Handler handler;
    
    AppListParseTask(final GetAppListRequest request, final JSONObject response, final Handler handler) {
    	this.request = request;
        this.response = response;
        this.handler = handler;
    }
    
	@Override
	public final void run() {
		// Missing keys read as 0 or an empty string, so an absent count leaves totalCount at 0.
		GetAppListRequest.totalCount = response.optInt("count");
		int sort = response.optInt("sort");
		// 刷新之前要把所有的list清空
		if (request.refresh) {
			// The flag is consumed, so the clearing happens once per refresh request.
			request.refresh = false;
			GetAppListRequest.installedList.clear();
			GetAppListRequest.uninstalledList.clear();
			GetAppListRequest.allAppInfoList.clear();
		}
		LogUtil.i("sort=", String.valueOf(sort));
		try {
			JSONArray apps = response.optJSONArray("list");

			// If the response has no list array, apps is null and the loop throws; the catch below
			// logs it, and the method still rebuilds the list and reports success.
			for (int i = 0; i < apps.length(); ++i) {
				AppInfo info = new AppInfo();
				JSONObject appInfo = apps.getJSONObject(i);

				info.setId(appInfo.optInt("app_id"));
				info.setPackageName(appInfo.optString("app_key"));
				info.setName(appInfo.optString("app_name").trim());
				info.setVersion(appInfo.optString("app_version"));
				info.setUpdateTime(appInfo.optString("app_time"));
				info.setDesc(appInfo.optString("app_desc"));
				info.setDetail(appInfo.optString("app_detail"));
				info.setDownloadUrl(appInfo.optString("app_package"));
				info.setIconUrl(appInfo.optString("app_icon"));
				info.setSize(appInfo.optInt("app_size"));
				info.setMoneyName(appInfo.optString("dev_money_name"));
				info.setMoneyUnit(appInfo.optString("dev_money_unit"));
				info.setOperate(appInfo.optString("operate"));
				info.setMoney((float) appInfo
						.optDouble("app_money"));
				info.setGrade(appInfo.optInt("app_grade"));
				info.setActivationTime(appInfo.optLong("active_time"));

				// Only an adv_signin value of exactly 1 enables sign-in; 0, a missing key or any
				// other number disables it.
				info.setCanSignIn(appInfo.optInt("adv_signin") == 1);
				info.setSigninMoney(appInfo.optLong("adv_signin_money"));
				info.setSigninTime(appInfo.optLong("signin_time"));
				LogUtil.d("getAppListRequest", "signintime--->"+info.getSigninTime());
				
				if (sort == 1) {
					if (AppManager.isAppInstalled(request.context, info.getPackageName())) {
						GetAppListRequest.installedList.add(info);
					} else {
						GetAppListRequest.uninstalledList.add(info);
					}
				} else {
					GetAppListRequest.allAppInfoList.add(info);
				}

			}

		} catch (Exception e) {
			LogUtil.e("getAppListRequest",
					"appList JSON Parse Error");
		}
		if (sort == 1) {
			// The split lists accumulate across pages, so the combined list is rebuilt from all of
			// them: page one gives installed A and uninstalled B, page two gives uninstalled C,
			// and the result is B, C, A.
			GetAppListRequest.allAppInfoList.clear();
			GetAppListRequest.allAppInfoList.addAll(GetAppListRequest.uninstalledList);
			GetAppListRequest.allAppInfoList.addAll(GetAppListRequest.installedList);
		}
		AppManager.judgeAdListInstallState(request.context);

		final Message successMsg = Message.obtain();
		successMsg.what = BusinessProcess.SUCCESS;
		successMsg.arg1 = DianjinConst.GET_APPLIST;
		successMsg.arg2 = DianjinConst.DIANJIN_SUCCESS;
		successMsg.obj = GetAppListRequest.totalCount;
		BusinessProcess.sendSuccessMessage(this.handler, successMsg);
	}

}

/*
 * Handles the server's reply to an app-list request for OfferAppActivity, where the reply object
 * is the server's total app count. The activity's onLoad always runs first. On success it stores
 * the total in DianjinConst, copies the size of GetAppListRequest.allAppInfoList into the
 * activity, adapter and list view, and keeps pull-to-load on while the loaded count differs from
 * the total. An error code only shows a network toast.
 */
package com.nd.dianjin.activity;

import android.widget.Toast;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.webservice.GetAppListRequest;
import com.nd.dianjin.webservice.WebServiceListener;

final class AppListListener extends WebServiceListener {

    private OfferAppActivity activity;

    AppListListener(OfferAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(int statusCode, Object responseObj) {
        Integer response = (Integer) responseObj;
        activity.onLoad();

        if (statusCode == DianjinConst.DIANJIN_SUCCESS) {

            DianjinConst.TOTAL_APP_NUM = response;
            activity.appListView.setmTotalItemCount(DianjinConst.TOTAL_APP_NUM);

            activity.currentItemCount = GetAppListRequest.allAppInfoList.size();
            activity.mListAppAdapter.setCount(activity.currentItemCount);
            activity.appListView.setmCurrentItemCount(activity.currentItemCount);
            // 此处根据真实的数据列表个数和服务器返回的总个数比较，判断是否可以上拉加载了
            if (activity.currentItemCount == DianjinConst.TOTAL_APP_NUM) {
                activity.appListView.setPullLoadEnable(false);
            } else {
                activity.appListView.setPullLoadEnable(true);
            }
            activity.mListAppAdapter.notifyDataSetChanged();
        } else if (statusCode == DianjinConst.DIANJIN_ERROR) {
            Toast.makeText(activity, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
        }

    }

}

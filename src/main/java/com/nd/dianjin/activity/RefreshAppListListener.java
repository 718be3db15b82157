/*
 * Handles the server's reply to an app-list refresh for OfferAppActivity, treating the reply
 * object as the total app count. It follows AppListListener step for step after onLoad. The one
 * difference is that on success it first stamps the list's refresh time, but only if the activity
 * held no items. It then copies the total and the size of GetAppListRequest.allAppInfoList into
 * the adapter and list view and decides whether pull-to-load stays on.
 */
package com.nd.dianjin.activity;

import android.widget.Toast;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.webservice.GetAppListRequest;
import com.nd.dianjin.webservice.WebServiceListener;

import java.text.SimpleDateFormat;
import java.util.Date;

final class RefreshAppListListener extends WebServiceListener {

    private OfferAppActivity activity;

    RefreshAppListListener(OfferAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(int statusCode, Object responseObj) {
        Integer response = (Integer) responseObj;
        activity.onLoad();
        if (statusCode == DianjinConst.DIANJIN_SUCCESS) {
            // 上次刷新时间
            if (activity.currentItemCount == 0) {
                Date d = new Date();
                SimpleDateFormat format = new SimpleDateFormat("上次刷新：HH:mm:ss");
                activity.appListView.setRefreshTime(format.format(d));
            }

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

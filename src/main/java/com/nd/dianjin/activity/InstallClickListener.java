/*
 * Click handler for the install and upgrade buttons. It first clears old downloads. When
 * installAllowed or installRequested is true, it checks the network and shows either a
 * repeat-download warning or the adapter's install dialog. With no network it shows a toast and
 * sets installAllowed to true.
 */
package com.nd.dianjin.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.nd.dianjin.utility.AppInfo;
import com.nd.dianjin.webservice.GetAppListRequest;

final class InstallClickListener implements View.OnClickListener {

    private OfferAppAdapter adapter;

    private AppInfo info;

    public InstallClickListener(OfferAppAdapter adapter, AppInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        // 安装前，删除已经存在的下载文件
        adapter.deleteFile(adapter.context);

        if (adapter.installAllowed || adapter.installRequested) {
            // 检查网络是否可用
            if (OfferAppAdapter.isNetworkAvailable(adapter.context)) {

                if (GetAppListRequest.isAppInstalledFromDianjin(adapter.context, info)) {
                    // 如果应用是曾经从广告墙下载过的，重复下载不能得奖励
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                    builder.setMessage("您曾经从广告墙上下载过该款应用，重复下载将不能获得奖励，是否继续？");
                    builder.setPositiveButton("确定", new RepeatDownloadConfirmListener(adapter, info));
                    builder.setNegativeButton("取消", new RepeatDownloadCancelListener(adapter));
                    builder.show();
                } else {
                    adapter.showDialog(info);
                }
                // 记录安装提示框是否已弹出
                adapter.installRequested = !adapter.installAllowed;
            } else {
                Toast.makeText(adapter.context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
                adapter.installAllowed = true;
            }

        }

    }

}

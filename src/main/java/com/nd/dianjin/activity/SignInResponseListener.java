/*
 * Shows the result of a sign-in request and updates the AppInfo held by the SignInClickListener
 * that sent it. Success and already-signed-today mark the app signed in, and a first-day refusal
 * marks it as not from the offer wall. Each of these is followed by notifyDataSetChanged so that
 * getView rebinds the button. A sign-in error or any other code only shows a toast.
 */
package com.nd.dianjin.activity;

import android.widget.Toast;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.r.DianjinConst.App_Install_State;
import com.nd.dianjin.webservice.WebServiceListener;

final class SignInResponseListener extends WebServiceListener {

    private SignInClickListener owner;

    SignInResponseListener(SignInClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(int resultCode, Object response) {
        switch (resultCode) {
        case DianjinConst.DIANJIN_SUCCESS:
            Toast.makeText(owner.adapter.context, "签到成功", Toast.LENGTH_SHORT).show();
            owner.info.setAppInstallState(App_Install_State.APP_INSTALLED_FROM_DIANJIN_SIGNINED);
            owner.adapter.notifyDataSetChanged();
            break;
        case DianjinConst.DIANJIN_SIGNED_TODAY:
            Toast.makeText(owner.adapter.context, "今日已签到", Toast.LENGTH_SHORT).show();
            owner.info.setAppInstallState(App_Install_State.APP_INSTALLED_FROM_DIANJIN_SIGNINED);
            owner.adapter.notifyDataSetChanged();
            break;
        case DianjinConst.DIANJIN_SIGN_IN_ERROR:
            Toast.makeText(owner.adapter.context, "签到失败", Toast.LENGTH_SHORT).show();
            break;
        // Rebinding this state shows a disabled 已安装 button, so this row offers no sign-in while
        // the state stays this way.
        case DianjinConst.DIANJIN_CANNOT_SIGN_IN_FIRSTDAY:
            Toast.makeText(owner.adapter.context, "安装第一天不能签到", Toast.LENGTH_SHORT).show();
            owner.info.setAppInstallState(App_Install_State.APP_INSTALLED_NOT_FROM_DIANJIN);
            owner.adapter.notifyDataSetChanged();
            break;
        default:
            Toast.makeText(owner.adapter.context, "未知错误，错误码" + resultCode, Toast.LENGTH_SHORT).show();
            break;
        }

    }

}

package com.nd.dianjin.r;

/**
 * 应用在本机的安装状态，决定列表中按钮的文字和动作
 */
public enum DianjinConst$App_Install_State {
    APP_NOT_INSTALLED, APP_INSTALLED_NOT_FROM_DIANJIN, APP_INSTALLED_FROM_DIANJIN_NOT_SIGNIN, APP_INSTALLED_FROM_DIANJIN_SIGNINED, APP_CAN_UPDATE
}

package com.nd.dianjin.listener;

/**
 * 应用安装激活后的回调：code 7 获得奖励（money 为奖励数），8 未获得奖励
 */
public interface AppActivatedListener {

    public void onAppActivatedResponse(int code, float money);
}

package com.nd.dianjin.webservice;

import com.nd.dianjin.r.DianjinConst;
import com.nd.dianjin.utility.LogUtil;

import java.util.List;

/**
 * 将返回结果分发给所有等待中的监听器，请求失败时重置分页索引。
 */
final class ListenerBroadcaster extends WebServiceListener {
	private final List listeners;

	ListenerBroadcaster(List listeners) {
		this.listeners = listeners;
	}

	@Override
	public final void onResponse(int responseCode, Object content) {
		LogUtil.d("RequestAppListGateway", "RequestAppListGateWay取到返回值了");
		// Any non-zero responseCode counts as failure and sets the page index back to -1 before listeners
		// run.
		if (responseCode != DianjinConst.DIANJIN_SUCCESS) {
			RequestAppListGateway.recordPageIndex = -1;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((WebServiceListener) listeners.get(i)).onResponse(responseCode, content);
		}
		// Listeners are called once only; clearing the shared list means later responses reach
		// only listeners added afterwards.
		listeners.clear();
	}
}

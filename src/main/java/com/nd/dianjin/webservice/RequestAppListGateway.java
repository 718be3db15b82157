/*
 * Starts app-list page requests and collects callers in a shared static listener list, which
 * AppListCallback empties after notifying it. recordPageIndex remembers the page last requested,
 * so repeated requests for the same page only join the waiting list.
 */
package com.nd.dianjin.webservice;

import android.content.Context;

import com.nd.dianjin.r.DianjinConst;

import java.util.ArrayList;
import java.util.List;

public class RequestAppListGateway {
	
	static List listeners = new ArrayList();
	public static int recordPageIndex = -1;
	
	
	public static void refreshAppList(Context context,int pageSize,WebServiceListener listener){
		listeners.add(listener);
		// The caller's listener is already queued; the request itself reports to AppListCallback,
		// which fans the result out.
		listener = new AppListCallback();
		GetAppListRequest request = new GetAppListRequest(context);
		request.setAct(DianjinConst.GET_APPLIST);
		request.setEncryptionMethod(DianjinConst.ENCRYPT_3DES);
		request.setPageNum(0);
		request.setRefresh(true);
		request.setPageSize(pageSize);
		recordPageIndex = 0;
		new RequestHelper().conditionalMonitor(context, request, listener);
	}
	

	public static void getAppList(Context context,int recordPageIndex, int pageSize,
			WebServiceListener listener){
		listeners.add(listener);
		// With recordPageIndex at 2, a second getAppList for page 2 only adds its listener and
		// sends nothing.
		if(RequestAppListGateway.recordPageIndex != recordPageIndex){
			listener = new ListenerBroadcaster(listeners);
			GetAppListRequest request = new GetAppListRequest(context);
			request.setAct(DianjinConst.GET_APPLIST);
			request.setEncryptionMethod(DianjinConst.ENCRYPT_3DES);
			request.setPageNum(recordPageIndex);
			request.setPageSize(pageSize);
			RequestAppListGateway.recordPageIndex = recordPageIndex;
			new RequestHelper().conditionalMonitor(context, request, listener);
		}
	}
}

/*
 * Fans one app-list response out to every listener queued in RequestAppListGateway, then empties
 * that queue.
 */
package com.nd.dianjin.webservice;

import com.nd.dianjin.r.DianjinConst;

final class AppListCallback extends WebServiceListener
{
    @Override
    public final void onResponse(final int responseCode, final Object obj)
    {
        if (responseCode != DianjinConst.DIANJIN_SUCCESS)
        {
            // A failed page resets the index, so a later getAppList for the same page sends a new
            // request.
            RequestAppListGateway.recordPageIndex = -1;
        }

        for (int i = 0; i < RequestAppListGateway.listeners.size(); i++)
        {
            ((WebServiceListener)RequestAppListGateway.listeners.get(i)).onResponse(responseCode, obj);
        }
        RequestAppListGateway.listeners.clear();
    }
}

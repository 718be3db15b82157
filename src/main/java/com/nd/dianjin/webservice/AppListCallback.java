package com.nd.dianjin.webservice;

final class AppListCallback extends WebServiceListener
{
    @Override
    public final void onResponse(final int responseCode, final Object obj)
    {
        if (responseCode != 0)
        {
            RequestAppListGateway.recordPageIndex = -1;
        }

        for (int i = 0; i < RequestAppListGateway.listeners.size(); i++)
        {
            ((WebServiceListener)RequestAppListGateway.listeners.get(i)).onResponse(responseCode, obj);
        }
        RequestAppListGateway.listeners.clear();
    }
}

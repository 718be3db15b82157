/*
 * Runnable that only calls refresh() on the OfferAppActivity it was built with, whenever it runs.
 */
package com.nd.dianjin.activity;

final class DelayedRefreshTask implements Runnable {

    private OfferAppActivity activity;

    DelayedRefreshTask(OfferAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refresh();
    }

}

/*
 * Callback subclass that drives the activity's exitState. a() acts only while exitState is -1, and
 * c() either finishes the activity or calls adHelper.a with the request saved at construction.
 */
package com.raldelia.iusb;

import com.google.android.gms.ads.b_2;

class InterstitialAdListener extends com.google.android.gms.ads.a_2 {
    final MainActivity activity;
    private final b_2 request;

    InterstitialAdListener(MainActivity mainActivity, b_2 request) {
        activity = mainActivity;
        this.request = request;
    }

    @Override
    public void a() {
        // Only the first call while exitState is -1 checks the run count. With 10 or more runs and
        // an item other than 9999, it resets the count to 1 and calls b(). exitState ends at 0
        // either way, so later calls do nothing.
        if(activity.exitState == -1) {
            if(AppUtils.getRunCount(AppUtils.appContext)>=10 && AppUtils.getItem(AppUtils.appContext)!=9999) {
                AppUtils.setRunCount(AppUtils.appContext, 1);
                activity.exitState = 0;
                activity.adHelper.b();
            }
            activity.exitState = 0;
        }
    }

    @Override
    public void c() {
        // exitState 1 is set only by ExitConfirmListener, so this completes a deferred exit; any
        // other state hands the saved request back to a().
        if(activity.exitState == 1)
            activity.finish();
        else
            activity.adHelper.a(request);
    }
}

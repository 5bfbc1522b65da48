/*
 * Exit confirmation handler. It releases the activity's wifi lock when one exists. If the stored
 * item is below 9999 and adHelper.a() is true, it sets exitState to 1, calls adHelper.b() and
 * leaves finishing to InterstitialAdListener.c(). Otherwise it finishes the activity at once.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitConfirmListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(activity.wifiLock!=null) {
            activity.wifiLock.release();
        }

        if(AppUtils.getItem(AppUtils.appContext)<9999 && activity.adHelper.a()) {
            activity.exitState = 1;
            activity.adHelper.b();
        } else {
            activity.finish();
        }
    }
}

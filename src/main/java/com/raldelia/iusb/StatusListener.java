/*
 * When the billing status reports success and a purchaseHandler exists, asks the handler to query,
 * passing the activity's statusText; failures are ignored.
 */
package com.raldelia.iusb;

import com.raldelia.iusb.billing.ItemInfo;
import com.raldelia.iusb.billing.StatusCallback;

class StatusListener implements StatusCallback {
    final MainActivity activity;

    StatusListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onStatus(ItemInfo info) {
        if((info.isSuccess())&&(activity.purchaseHandler!=null))
            activity.purchaseHandler.query(activity.statusText);
    }
}

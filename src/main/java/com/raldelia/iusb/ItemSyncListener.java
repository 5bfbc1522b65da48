/*
 * After a successful sync, reports the order to the server through ApiClient.setItem with item
 * 9999, the order id, and the activity's purchaseData and signature. It then updates the stored
 * item from the reply and calls showFullAccess.
 */
package com.raldelia.iusb;

import com.raldelia.iusb.billing.Item;
import com.raldelia.iusb.billing.ItemInfo;
import com.raldelia.iusb.billing.ItemSyncCallback;

class ItemSyncListener implements ItemSyncCallback {
    final MainActivity activity;

    ItemSyncListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onItemSync(Item item, ItemInfo info) {
        if(activity.purchaseHandler!=null) {
            if(info.isSuccess()) {
                ApiClient apiClient1 = new ApiClient();
                String res = apiClient1.setItem(AppUtils.getAndroidId(AppUtils.appContext),
                        activity.getPackageName(), 9999, item.getOrderId(),
                        activity.purchaseData, activity.signature);

                // Besides malformed text, this also covers the empty string ApiClient returns when
                // the request fails.
                int status;
                try {
                    status = Integer.parseInt(res);
                } catch(NumberFormatException e) {
                    /* no usable reply from the server */
                    status = -1;
                }
                // A negative status stores 9999 and sets the network-fail flag, so
                // UploadLimitLoader later resends setItem. Status 1 stores 9999. Any other number,
                // such as 0, leaves the stored item unchanged, though showFullAccess still runs.
                if(status < 0) {
                    AppUtils.setItem(AppUtils.appContext, 9999);
                    AppUtils.setNetworkFail(AppUtils.appContext, true);
                } else if(status == 1) {
                    AppUtils.setItem(AppUtils.appContext, 9999);
                }
                activity.showFullAccess();
            }
        }
    }
}

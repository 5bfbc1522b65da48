/*
 * Billing change callback that forwards the item to purchaseHandler.processItem along with the
 * activity's itemCode. A failure is forwarded only when its response code is 7. A success is
 * forwarded only when isItemValid accepts the item and its SKU is iusb_99. Nothing happens when
 * purchaseHandler is null.
 */
package com.raldelia.iusb;

import com.raldelia.iusb.billing.Item;
import com.raldelia.iusb.billing.ItemChangeCallback;
import com.raldelia.iusb.billing.ItemInfo;

class ItemChangeListener implements ItemChangeCallback {
    final MainActivity activity;

    ItemChangeListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onItemChange(ItemInfo info, Item item) {
        if(activity.purchaseHandler!=null) {
            if(info.isFailure()) {
                if(info.getResponseCode() == 7)
                    activity.purchaseHandler.processItem(item, activity.itemCode);

            } else if(activity.isItemValid(item)) {
                if(item.getSku().equals("iusb_99"))
                    activity.purchaseHandler.processItem(item, activity.itemCode);
            }
        }
    }
}

/*
 * On a successful item list update, looks up the iusb_99 entry. If it exists and isItemValid
 * accepts it, the entry goes to purchaseHandler.processItem with the activity's itemCode. A null
 * purchaseHandler or a failed update is ignored.
 */
package com.raldelia.iusb;

import com.raldelia.iusb.billing.Item;
import com.raldelia.iusb.billing.ItemInfo;
import com.raldelia.iusb.billing.ItemList;
import com.raldelia.iusb.billing.ItemUpdateCallback;

class ItemUpdateListener implements ItemUpdateCallback {
    final MainActivity activity;

    ItemUpdateListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onItemUpdate(ItemInfo info, ItemList items) {
        if((activity.purchaseHandler!=null) && (!info.isFailure())) {
            Item item = items.getItem("iusb_99");
            if((item != null) && (activity.isItemValid(item)))
                activity.purchaseHandler.processItem(items.getItem("iusb_99"), activity.itemCode);
        }
    }
}

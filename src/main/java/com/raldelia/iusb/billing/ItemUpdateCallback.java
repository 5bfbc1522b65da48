package com.raldelia.iusb.billing;

/**
 * Called when the query of owned items answered.
 */
public interface ItemUpdateCallback {
    void onItemUpdate(ItemInfo info, ItemList items);
}

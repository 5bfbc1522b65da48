package com.raldelia.iusb.billing;

/**
 * Called when an owned item was consumed.
 */
public interface ItemSyncCallback {
    void onItemSync(Item item, ItemInfo info);
}

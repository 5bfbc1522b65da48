package com.raldelia.iusb.billing;

/**
 * Called when a purchase finished.
 */
public interface ItemChangeCallback {
    void onItemChange(ItemInfo info, Item item);
}

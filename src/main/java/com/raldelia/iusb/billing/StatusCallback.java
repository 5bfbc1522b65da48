package com.raldelia.iusb.billing;

/**
 * Called when set-up of billing finished.
 */
public interface StatusCallback {
    void onStatus(ItemInfo info);
}

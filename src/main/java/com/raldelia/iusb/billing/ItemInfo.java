package com.raldelia.iusb.billing;

/**
 * The store's answer to a billing call: response code 0 is success, any other a failure.
 */
public class ItemInfo {
    private final int responseCode;

    public ItemInfo(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

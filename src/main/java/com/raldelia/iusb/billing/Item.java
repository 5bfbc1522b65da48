package com.raldelia.iusb.billing;

/**
 * An item the store holds for the user: what was bought, its order and the payload the app gave.
 */
public class Item {
    private final String sku;
    private final String orderId;
    private final String developerPayload;

    public Item(String sku, String orderId, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

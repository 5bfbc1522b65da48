package com.raldelia.iusb.billing;

import java.util.Map;

/**
 * The items a user owns, by SKU.
 */
public class ItemList {
    private final Map<String, Item> items;

    public ItemList(Map<String, Item> items) {
        this.items = items;
    }

    /**
     * The owned item with this SKU, or null when it is not owned.
     */
    public Item getItem(String sku) {
        return items.get(sku);
    }
}

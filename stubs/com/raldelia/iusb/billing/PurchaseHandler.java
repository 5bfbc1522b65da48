// Stand-in for Google Play in-app billing (billing is not rebuilt). It answers every purchase as
// unpaid; an item is owned only when a test's own call to own() says so. Answers come through the
// main looper, as the store's do.
package com.raldelia.iusb.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class PurchaseHandler {
    /** The store's answer to a purchase that was not paid. */
    public static final int RESULT_UNPAID = 1;

    private static final Map<String, Item> owned = new HashMap<String, Item>();

    private final Handler handler;

    public PurchaseHandler(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** For tests only: the store holds this item for the user. */
    public static synchronized void own(Item item) {
        owned.put(item.getSku(), item);
    }

    /** Connects to the store; the callback hears that it is ready. */
    public void setup(final StatusCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.onStatus(new ItemInfo(0));
            }
        });
    }

    /** Asks which items the user owns. */
    public void query(final ItemUpdateCallback callback) {
        final ItemList items;
        synchronized (PurchaseHandler.class) {
            items = new ItemList(new HashMap<String, Item>(owned));
        }
        handler.post(new Runnable() {
            public void run() {
                callback.onItemUpdate(new ItemInfo(0), items);
            }
        });
    }

    /** Starts a purchase, which the stand-in answers as unpaid, with no item. */
    public void purchase(Activity activity, String sku, int requestCode,
            final ItemChangeCallback callback, String developerPayload) {
        handler.post(new Runnable() {
            public void run() {
                callback.onItemChange(new ItemInfo(RESULT_UNPAID), null);
            }
        });
    }

    /** Consumes an owned item, so that it can be bought again. */
    public void processItem(final Item item, final ItemSyncCallback callback) {
        synchronized (PurchaseHandler.class) {
            owned.remove(item.getSku());
        }
        handler.post(new Runnable() {
            public void run() {
                callback.onItemSync(item, new ItemInfo(0));
            }
        });
    }
}

// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): an interstitial ad. Loading marks it
// loaded at once; showing it reports it closed at once. No ad network is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class c_2 {
    private final Handler handler;
    private a_2 listener;
    private boolean loaded;

    public c_2(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** Sets the listener of the ad's events. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener hears of it through the main looper. */
    public void a(b_2 request) {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) listener.a();
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad, which the user closes at once. */
    public void b() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.c();
    }
}

// Stand-in for the Facebook SDK (sign-in is not rebuilt): a request that posts to a graph path such
// as the user's feed. It succeeds when its session is open; nothing leaves the device.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class bl {
    private final ba session;
    private final as callback;

    /**
     * graphPath and parameters are dropped, so the request's outcome depends only on the session,
     * unlike the SDK, which sends them to the Graph API.
     */
    public bl(ba session, String graphPath, Bundle parameters, as callback) {
        this.session = session;
        this.callback = callback;
    }

    /**
     * Sends the request; the callback gets the response through the main looper.
     */
    public void b() {
        final az response = new az((session != null && session.a()) ? null
                : new IllegalStateException("No open session"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.a(response);
            }
        });
    }
}

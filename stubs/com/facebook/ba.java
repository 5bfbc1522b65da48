// Stand-in for the Facebook SDK (sign-in is not rebuilt): the user's session. Its login always
// succeeds; no Facebook server is called.
package com.facebook;

import android.app.Activity;
import android.os.Handler;

public class ba {
    private static ba active;

    private bt state = bt.CREATED;

    /**
     * The active session, or null when none was opened.
     */
    public static ba i() {
        return active;
    }

    /**
     * Whether the session is open.
     */
    public boolean a() {
        return state == bt.OPENED;
    }

    /**
     * Opens a new active session and reports it to the callback through the main looper.
     */
    public static ba a(Activity activity, boolean allowLoginUi, final bo callback) {
        final ba session = new ba();
        session.state = bt.OPENED;
        active = session;
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.a(session, session.state, null);
            }
        });
        return session;
    }
}

// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): the listener of an ad's events.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** The ad has loaded. */
    public void a() {}

    /** The ad failed to load. */
    public void a(int errorCode) {}

    /** The ad was closed. */
    public void c() {}
}

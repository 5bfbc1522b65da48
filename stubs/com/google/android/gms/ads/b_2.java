// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): a request for an ad.
package com.google.android.gms.ads;

public class b_2 {
}

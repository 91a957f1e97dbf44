// Stand-in for the Google Mobile Ads service: what an interstitial tells its owner; a() is "loaded".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }
}

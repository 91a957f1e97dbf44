// Stand-in for the Google Mobile Ads service: what an interstitial tells its owner.
package com.google.android.gms.ads;

/**
 * The real AdListener also has onAdFailedToLoad, onAdOpened and onAdClosed; this stub has only
 * onAdLoaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}

// Stand-in for the Audience Network ad service, which can't be had here: a native ad that always loads,
// on the main thread, with plain placeholder texts. It fetches and tracks nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    // reports the ad loaded
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    // forgets the views of an earlier registration; the stand-in keeps none
    public void unregisterView() {
    }

    // the title
    public String getAdvertiserName() {
        return "Sample ad";
    }

    public String getAdBodyText() {
        return "An ad shows here.";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
        return "Ad placeholder";
    }

    // the sponsored label
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * This is always true here, whereas the real ad reports whether the ad it loaded carries a
     * call to action.
     */
    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }
}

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

    // load: reports the ad loaded
    public void h() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(NativeAd.this);
                }
            }
        });
    }

    // forgets the views of an earlier registration; the stand-in keeps none
    public void t() {
    }

    // title
    public String l() {
        return "Sample ad";
    }

    // body
    public String m() {
        return "An ad shows here.";
    }

    // call to action
    public String n() {
        return "Open";
    }

    // social context
    public String o() {
        return "Ad placeholder";
    }

    // sponsored label
    public String p() {
        return "Sponsored";
    }

    // has a call to action
    public boolean j() {
        return true;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }
}

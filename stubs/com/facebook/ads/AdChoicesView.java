// Stand-in for the Audience Network ad service: the AdChoices mark, a plain label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    /**
     * Tapping it does nothing, unlike the real mark, which opens the ad's AdChoices information.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}

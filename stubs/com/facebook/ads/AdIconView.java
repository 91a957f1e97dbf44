// Stand-in for the Audience Network ad service: the ad's icon, a plain view whose layout gives it a colour.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {

    /**
     * This view draws nothing, whereas the real view shows the ad's icon once the ad is registered
     * with it.
     */
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

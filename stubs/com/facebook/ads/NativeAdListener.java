// Stand-in for the Audience Network ad service: what a native ad tells its owner; a() is "loaded".
package com.facebook.ads;

public interface NativeAdListener {

    void onError(Ad ad, AdError adError);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}

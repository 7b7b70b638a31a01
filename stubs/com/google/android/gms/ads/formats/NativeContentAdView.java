// Stand-in for Google Play services' content native ad view; not the real SDK. Each asset view it
// is given before setNativeAd reports its clicks to the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
        register(view);
    }
}

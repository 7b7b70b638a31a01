// Stand-in for Google Play services' app-install native ad view; not the real SDK. Each asset view it
// is given before setNativeAd reports its clicks to the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        register(view);
    }
}

// Stand-in for Google Play services' native ad view, the base of its two kinds; not the real SDK.
// Each asset view it is given reports its clicks to the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public void setHeadlineView(View view) {
        register(view);
    }

    public void setBodyView(View view) {
        register(view);
    }

    public void setCallToActionView(View view) {
        register(view);
    }

    public void setImageView(View view) {
        register(view);
    }

    void register(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAd != null) {
                    nativeAd.performClick();
                }
            }
        });
    }
}

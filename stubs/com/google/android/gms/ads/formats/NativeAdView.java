// Stand-in for Google Play services' native ad view, the base of its two kinds; not the real SDK.
// setNativeAd registers the asset views given before it, which then report their clicks to the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        for (View view : assetViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAd.performClick();
                }
            });
        }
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
        assetViews.add(view);
    }
}

// Stand-in for Google Mobile Ads' DFP banner view (PublisherAdView); not the real SDK. A load answers
// later on the main thread: an empty ad unit id fails, otherwise the view shows the ad unit's name
// and the request's keywords.
// A click opens the ad, leaves the app and closes the ad, as a click-through does.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
    /** The request was invalid, as an empty ad unit id makes it. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(0xFF1565C0);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                setMinHeight(Math.round(adSizes[0].getHeight() * getResources().getDisplayMetrics().density));
                setText("DFP ad " + adUnitId + (request.keywords.isEmpty() ? "" : " " + request.keywords));
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        AdListener listener = adListener;
        if (loaded && !destroyed && listener != null) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
            listener.onAdClosed();
        }
        return handled;
    }
}

// Stand-in for the Facebook Audience Network SDK's banner view (com.facebook.ads.AdView); not the real
// SDK. A load answers later on the main thread: an empty placement id fails, otherwise the view shows
// the placement's name at the banner's size. A click reports the click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setBackgroundColor(0xFF3B5998);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(AdView.this, new AdError(1, "Invalid placement id"));
                    return;
                }
                setMinHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
                setText("Facebook ad " + placementId + " " + adSize.getWidth() + "x" + adSize.getHeight());
                loaded = true;
                listener.onAdLoaded(AdView.this);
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
            listener.onAdClicked(this);
        }
        return handled;
    }
}

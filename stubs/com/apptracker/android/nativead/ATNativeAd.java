// Stand-in for the Leadbolt (AppTracker) SDK's native ad; not the real SDK. Its texts are made from
// the app key and the asked size; it has no images and no landing page, so impressions and clicks
// are only logged.
package com.apptracker.android.nativead;

import android.content.Context;
import android.util.Log;

public class ATNativeAd {
    private final String appKey;
    private final String size;

    public ATNativeAd(String appKey, ATNativeAdOptions options) {
        this.appKey = appKey;
        this.size = options == null ? "" : options.width + "x" + options.height;
    }

    public String getTitle() {
        return "Leadbolt native ad";
    }

    public String getDescription() {
        return "App key " + appKey + ", " + size;
    }

    public String getIconUrl() {
        return "";
    }

    public String getMediaUrl() {
        return "";
    }

    public String getCallToAction() {
        return "Get it";
    }

    public void doImpression() {
        Log.i("AppTracker", "impression, app key " + appKey);
    }

    public void doClick(Context context) {
        Log.i("AppTracker", "click, app key " + appKey);
    }
}

// Stand-in for the StartApp SDK's native ad details; not the real SDK. Its texts are made from the
// ids; it has no images and no store page, so impressions and clicks are only logged.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.util.Log;

public class NativeAdDetails {
    private final String devId;
    private final String appId;
    private final int index;

    NativeAdDetails(String devId, String appId, int index) {
        this.devId = devId;
        this.appId = appId;
        this.index = index;
    }

    public String getTitle() {
        return "StartApp native ad " + (index + 1);
    }

    public String getDescription() {
        return "Developer " + devId + ", app " + appId;
    }

    public String getImageUrl() {
        return "";
    }

    public String getSecondaryImageUrl() {
        return "";
    }

    public StartAppNativeAd.CampaignAction getCampaignAction() {
        return StartAppNativeAd.CampaignAction.OPEN_MARKET;
    }

    public void sendImpression(Context context) {
        Log.i("StartApp", "impression, app " + appId);
    }

    public void sendClick(Context context) {
        Log.i("StartApp", "click, app " + appId);
    }
}

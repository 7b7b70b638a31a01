// Stand-in for the BravoTra SDK's banner listener (com.bravotra.sdk.BannerListener); not the real SDK.
package com.bravotra.sdk;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BannerListener {
    void onBannerLoaded(View view);

    void onBannerError(View view, Exception e);

    void onBannerClicked(View view);

    void onBannerClosed(View view);

    void onBannerFinished(View view);

    boolean onCustomEvent(JSONArray array, JSONObject object);
}

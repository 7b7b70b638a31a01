/*
 * Wraps the BravoTra banner SDK as an HSAdAdapter. loadAd builds a 320x50 banner from the "id1"
 * inventory hash, registers this object as its listener, starts the load and keeps the banner as
 * bannerView. The SDK's error, load and click callbacks are passed on to the base class's
 * adapterDid* notifications, and the other callbacks do nothing. unloadAd destroys the banner
 * before the base cleanup runs.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.view.View;

import com.bravotra.sdk.Banner;
import com.bravotra.sdk.BannerListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSBravoTraAdapter extends HSAdAdapter implements BannerListener {
    protected HSBravoTraAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected void loadAd() {
        String inventoryHash = (String) adItem.get("id1");
        // The 320x50 size is only the requested size, because strict sizing is turned off below.
        Banner banner = new Banner(getContext(), 320, 50);
        banner.setInventoryHash(inventoryHash);
        banner.setStrictSize(false); // bigger ads are allowed
        banner.setRefresh(0); // do not auto-refresh ad
        banner.setListener(this);
        banner.load();

        bannerView = banner;
    }

    @Override
    protected void unloadAd() {
        if (bannerView != null) {
            ((Banner) bannerView).onDestroy();
        }
        super.unloadAd();
    }

    /*** BannerListener Callbacks ***/
    @Override
    public void onBannerError(View view, Exception e) {
        // Only the SDK exception's message is carried over, so the base class receives a new
        // Exception without the original cause or stack trace.
        adapterDidFail(new Exception(e.getMessage()));
    }

    @Override
    public void onBannerLoaded(View view) {
        adapterDidFinishLoading();
    }

    @Override
    public void onBannerClosed(View view) {
    }

    @Override
    public void onBannerFinished(View view) {
    }

    @Override
    public void onBannerClicked(View view) {
        adapterDidClickBannerAd();
    }

    @Override
    public boolean onCustomEvent(JSONArray ja, JSONObject jo) {
        return false;
    }
}

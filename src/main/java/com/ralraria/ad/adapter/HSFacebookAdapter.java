/*
 * Shows a Facebook Audience Network 320x50 banner for the "id1" placement, with this adapter
 * acting as the ad listener. Load, error and click events are forwarded to the base class.
 * unloadAd destroys the view and then runs the base cleanup.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.tormerio.commons.utils.HSLogger;

import java.util.Map;

public class HSFacebookAdapter extends HSAdAdapter implements AdListener {
    protected HSFacebookAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    public void loadAd() {
        String placementId = (String) adItem.get("id1");
        AdView adView = new AdView(getContext(), placementId, AdSize.BANNER_320_50);
        adView.setAdListener(this);
        this.bannerView = adView;
        adView.loadAd();
    }

    @Override
    public void unloadAd() {
        if (bannerView != null) {
            // Any exception from destroy is caught and only logged, so super.unloadAd() still
            // runs.
            try {
                ((AdView) bannerView).destroy();
            } catch (Exception e) {
                HSLogger.d("Facebook Exception When Destroy.");
            }
        }
        super.unloadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        this.adapterDidFinishLoading();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        this.adapterDidFail(new Exception(error.getErrorMessage()));
    }

    @Override
    public void onAdClicked(Ad ad) {
        adapterDidClickBannerAd();
    }
}

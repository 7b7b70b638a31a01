/*
 * Loads an InMobi banner whose app id comes from "id1" and whose size code depends on bannerSize.
 * The SDK is initialised lazily on the first load, and every banner event is forwarded to the base
 * adapter's notifications. Both initialize and the IMBanner constructor cast the context to
 * Activity, so the adapter needs an Activity context.
 */
package com.ralraria.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.ralraria.ad.BannerSize;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

public class HSInMobiAdapter extends HSAdAdapter implements IMBannerListener {
    /**
     * The flag is static, so it is shared by all instances. InMobi.initialize therefore runs once
     * per process, with the app id of the first adapter that loads.
     */
    private static boolean isFirstTime = true;

    protected HSInMobiAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    public void loadAd() {
        String appId = (String) adItem.get("id1");
        if (isFirstTime) {
            isFirstTime = false;
            InMobi.initialize((Activity) getContext(), appId);
        }
        // InMobi ad unit size codes
        int bannerType;
        // PhoneBanner maps to 15 and PadBannerPortrait to 12. Every other size, PadBannerLandscape
        // included, falls through to 11.
        if (bannerSize == BannerSize.PhoneBanner) {
            bannerType = 15;
        } else if (bannerSize == BannerSize.PadBannerPortrait) {
            bannerType = 12;
        } else {
            bannerType = 11;
        }

        IMBanner inMobiBannerAd = new IMBanner((Activity) getContext(), appId, bannerType);
        inMobiBannerAd.setRefreshInterval(-1);
        inMobiBannerAd.setIMBannerListener(this);
        this.bannerView = inMobiBannerAd;
        if (keywords != null) {
            inMobiBannerAd.setKeywords(keywords);
        }
        inMobiBannerAd.loadBanner();
    }

    @Override
    public void unloadAd() {
        if (bannerView != null) {
            ((IMBanner) bannerView).setIMBannerListener(null);
            ((IMBanner) bannerView).destroy();
        }
        super.unloadAd();
    }

    @Override
    public void onBannerInteraction(IMBanner banner, Map<String, String> map) {
        this.adapterDidClickBannerAd();
    }

    @Override
    public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) {
        this.adapterDidFail(new Exception(errorCode.toString()));
    }

    @Override
    public void onBannerRequestSucceeded(IMBanner banner) {
        this.adapterDidFinishLoading();
    }

    @Override
    public void onDismissBannerScreen(IMBanner banner) {
        adapterDidDismissFullscreenAd();
    }

    @Override
    public void onLeaveApplication(IMBanner banner) {
        adapterWillLeaveApplication();
    }

    @Override
    public void onShowBannerScreen(IMBanner banner) {
        adapterWillPresentFullscreenAd();
    }

}

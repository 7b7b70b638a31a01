package com.ralraria.ad.adapter;

import android.content.Context;

import com.google.ads.mediation.inmobi.InMobiAdapterExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.dfp.adapters.MoPubExtras;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HSDFPAdapter extends HSAdAdapter {
    protected HSDFPAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected void loadAd() {
        AdSize adSize = AdSize.SMART_BANNER;
        final String adUnitID = (String) adItem.get("id1");
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(adSize);
        adView.setAdUnitId(adUnitID);
        adView.setAdListener(adListener);
        bannerView = adView;

        // The InMobi and MoPub extras are added to every request, whether or not keywords or a
        // location are present.
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder().addNetworkExtras(new InMobiAdapterExtras()).addNetworkExtras(new MoPubExtras());
        if (keywords != null) {
            // With keywords "a,b,a" the set holds "a" and "b", so each is added once. The order is
            // not kept, and the parts are not trimmed, so "a, a" yields two keywords: "a" and "
            // a".
            Set<String> set = new HashSet<String>(Arrays.asList(keywords.split(",")));// 去重
            for (String keyword : set) {
                builder.addKeyword(keyword);
            }
        }
        if (location != null) {
            // The location field only decides whether a location is sent; the value that is sent
            // comes from getLocation().
            builder.setLocation(getLocation());
        }
        adView.loadAd(builder.build());
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            adapterDidFinishLoading();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adapterDidFail(new Exception("ErrorCode:" + errorCode));
        }

        @Override
        public void onAdOpened() {
            // Opening the ad is reported both as a click and as the start of a fullscreen
            // presentation.
            adapterDidClickBannerAd();
            adapterWillPresentFullscreenAd();
        }

        @Override
        public void onAdClosed() {
            adapterDidDismissFullscreenAd();
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the app is also reported as a click, followed by the leave notification.
            adapterDidClickBannerAd();
            adapterWillLeaveApplication();
        }
    };

    @Override
    public void unloadAd() {
        if (bannerView != null) {
            ((PublisherAdView) bannerView).setAdListener(null);
            ((PublisherAdView) bannerView).destroy();
        }
        super.unloadAd();
    }
}

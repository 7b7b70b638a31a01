/*
 * Adapts the StartApp SDK to BaseNativeAd. The constructor initialises StartAppSDK with the
 * developer and API ids, then creates one StartAppNativeAd. When the rate limiter allows, loadAd()
 * sets AD_REQUESTING, posts delayed message 102 and loads a single ad. The callback cancels
 * message 102, then either keeps the first NativeAdDetails and calls prepareMedia or reports
 * failure code 1. Getters read from that details object and return empty strings while none is
 * held, and the registration methods send the impression and wire up the click listener by hand.
 */
package com.tormerio.nativeads.base.startapp;

import android.content.Context;
import android.view.View;

import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.BaseNativeAd;
import com.tormerio.nativeads.base.RequestRateLimiter;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.List;

public class StartappNativeAd extends BaseNativeAd {
    private StartAppNativeAd nativeAd;
    private NativeAdDetails details;

    public static boolean isSdkAvailable() {
        boolean result = false;
        try {
            Class.forName("com.startapp.android.publish.Ad");
            result = true;
        } catch (ClassNotFoundException ignore) {
        }
        return result;
    }

    public StartappNativeAd(Context context, String startappDevId, String startappApiKey, long expireMills, float ecpm, String placement, RequestRateLimiter controller, BaseNativeAd.AdOptions options) {
        super(context, expireMills, ecpm, placement, controller, options);
        // init is called before creating StartAppNativeAd, so the native ad object is built on an
        // initialised SDK.
        StartAppSDK.init(context, startappDevId, startappApiKey, false);
        nativeAd = new StartAppNativeAd(context);
    }

    @Override
    public BaseNativeAd.AdProvider getProvider() {
        return BaseNativeAd.AdProvider.STARTAPP;
    }

    @Override
    public String getTitle() {
        return details == null ? "" : details.getDescription();
    }

    @Override
    public String getBody() {
        return details == null ? "" : details.getTitle();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconUrl() {
        // The icon comes from the secondary image URL, while getImageUrl uses the primary image
        // whose size is set in loadAd().
        return details == null ? "" : details.getSecondaryImageUrl();
    }

    @Override
    public String getImageUrl() {
        return details == null ? "" : details.getImageUrl();
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        // The campaign action is an object turned into text with toString(); a missing details
        // object or a missing action both give an empty string.
        return details == null ? "" : (details.getCampaignAction() == null ? "" : details.getCampaignAction().toString());
    }

    @Override
    protected void registerClickableView(View view) {
        registerClickableViews(view, null);
    }

    @Override
    protected void registerClickableViews(View nativeAdView, List<View> clickableViewList) {
        // The impression is sent at once and needs details to be non-null here. The click handler
        // checks details again because a later failed load sets it back to null.
        details.sendImpression(context);
        nativeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (details != null) {
                    details.sendClick(context);
                }
            }
        });
    }

    @Override
    protected void unregisterClickableView(View view) {
        // Only the click listener is removed; the impression already sent is not undone.
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    @Override
    public boolean loadAd() {
        boolean result = false;
        HSLogger.debug("HSLog.StartappNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canFetch());
        if (controller.canFetch()) {
            state = BaseNativeAd.AdState.AD_REQUESTING;
            stateHandler.sendEmptyMessageDelayed(102, 60000L);
            HSLogger.debug("HSLog.StartappNativeAd", "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");

            NativeAdPreferences nativeAdPreferences = new NativeAdPreferences();
            // Asks for one ad per request with no automatic bitmap download, since the getters
            // expose only image URLs. The primary image size value is passed straight to the SDK
            // preferences.
            nativeAdPreferences.setAdsNumber(1);
            nativeAdPreferences.setAutoBitmapDownload(false);
            nativeAdPreferences.setPrimaryImageSize(4);
            nativeAd.loadAd(nativeAdPreferences, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    HSLogger.debug("HSLog.StartappNativeAd", "onReceiveAd(), ad = " + ad);
                    stateHandler.removeMessages(102);

                    // Results are read from nativeAd.getNativeAds(), not from the ad argument. A
                    // null ad, or a null or empty list, is reported as failure code 1.
                    ArrayList<NativeAdDetails> adDetailsList = nativeAd.getNativeAds();
                    if (ad == null || adDetailsList == null || adDetailsList.isEmpty()) {
                        notifyLoadFailed(1, "Unknow, NativeAdDetails list is null");
                        return;
                    }
                    // Only the first entry is used, matching setAdsNumber(1).
                    details = adDetailsList.get(0);
                    prepareMedia(false, false);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    HSLogger.debug("HSLog.StartappNativeAd", "onFailedToReceiveAd()");
                    stateHandler.removeMessages(102);
                    state = BaseNativeAd.AdState.BLANK;
                    details = null;
                    // The SDK's own error message is used when an ad object is present, and a
                    // fixed text otherwise.
                    notifyLoadFailed(1, ad == null ? "StartApp Error" : ad.getErrorMessage());
                }
            });

            controller.recordRequest();
            result = true;
        }
        return result;
    }
}

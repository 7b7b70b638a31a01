/*
 * Adapts the AppTracker native ad SDK to BaseNativeAd. The constructor installs a native listener
 * on AppTracker and starts a session with the given key. When the rate limiter allows, loadAd()
 * sets AD_REQUESTING, posts delayed message 102 and asks AppTracker for native ads. The listener
 * cancels message 102, then either stores the returned ATNativeAd and calls prepareMedia or
 * reports a failure. Getters return empty strings while no ad is held, and the registration
 * methods report impressions and clicks by hand.
 */
package com.tormerio.nativeads.base.leadbolt;

import android.content.Context;
import android.view.View;

import com.apptracker.android.nativead.ATNativeAd;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;
import com.apptracker.android.track.AppTracker;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.BaseNativeAd;
import com.tormerio.nativeads.base.RequestRateLimiter;

import java.util.List;

public class LeadboltNativeAd extends BaseNativeAd {
    private ATNativeAd atNativeAd;

    public static boolean isSdkAvailable() {
        boolean result = false;
        try {
            Class.forName("com.apptracker.android.nativead.ATNativeAd");
            result = true;
        } catch (ClassNotFoundException ignore) {
        }
        return result;
    }

    public LeadboltNativeAd(Context context, String adKey, long expireMills, float ecpm, String placement, RequestRateLimiter controller, BaseNativeAd.AdOptions options) {
        super(context, expireMills, ecpm, placement, controller, options);

        // The listener is set before the session starts and before any loadAd(), since every
        // result of loadNativeAds arrives through it.
        AppTracker.setNativeListener(new ATNativeListener() {
            @Override
            public void onNativeAdLoaded(ATNativeAd assets) {
                HSLogger.debug("HSLog.LeadboltNativeAd", "onNativeAdLoaded()");
                stateHandler.removeMessages(102);

                if (assets == null) {
                    // A null ad is reported as failure code 6, and atNativeAd is not replaced.
                    notifyLoadFailed(6, "Leadbolt Native Ad is null");
                } else {
                    atNativeAd = assets;
                    prepareMedia(false, false);
                }
            }

            @Override
            public void onNativeAdFailed(String error) {
                HSLogger.debug("HSLog.LeadboltNativeAd", "onNativeAdFailed(), error = " + error);
                stateHandler.removeMessages(102);
                state = BaseNativeAd.AdState.BLANK;
                // Clearing the ad makes every getter fall back to empty strings after a failure.
                atNativeAd = null;
                notifyLoadFailed(1, error);
            }
        });

        AppTracker.startSession(context, adKey);
    }

    @Override
    public BaseNativeAd.AdProvider getProvider() {
        return BaseNativeAd.AdProvider.LEADBOLT;
    }

    @Override
    public String getTitle() {
        return atNativeAd == null ? "" : atNativeAd.getDescription();
    }

    @Override
    public String getBody() {
        return atNativeAd == null ? "" : atNativeAd.getTitle();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return atNativeAd == null ? "" : atNativeAd.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return atNativeAd == null ? "" : atNativeAd.getMediaUrl();
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return atNativeAd == null ? "" : atNativeAd.getCallToAction();
    }

    @Override
    protected void registerClickableView(View view) {
        registerClickableViews(view, null);
    }

    @Override
    protected void registerClickableViews(View nativeAdView, List<View> clickableViewList) {
        // The impression is sent as soon as registration happens, so atNativeAd must already be
        // loaded. The clickable list is not used; the whole nativeAdView becomes the click target,
        // forwarding taps to doClick.
        atNativeAd.doImpression();

        nativeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atNativeAd.doClick(context);
            }
        });
    }

    @Override
    protected void unregisterClickableView(View view) {
        // Removing the click listener is the only undo; an impression already sent by
        // registerClickableViews stays sent.
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    @Override
    public boolean loadAd() {
        boolean result = false;
        HSLogger.debug("HSLog.LeadboltNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canFetch());
        if (controller.canFetch()) {
            state = BaseNativeAd.AdState.AD_REQUESTING;
            stateHandler.sendEmptyMessageDelayed(102, 60000L);

            ATNativeAdOptions options = new ATNativeAdOptions();
            // Requests a creative size of 1200 by 627 through ATNativeAdOptions.
            options.setWidth(1200);
            options.setHeight(627);

            // Request ads from App Tracker
            AppTracker.loadNativeAds(options);
            // The limiter records the request once loadNativeAds has been called, and the result
            // arrives later through the listener set in the constructor.
            controller.recordRequest();
            result = true;
        }
        return result;
    }
}

/*
 * Adapts the Pubnative request library to BaseNativeAd. The constructor builds one
 * PubnativeRequest carrying the app token. Each loadAd() that the rate limiter allows starts that
 * request against the NATIVE endpoint with a fresh listener, after setting AD_REQUESTING and
 * posting delayed message 102. The listener cancels message 102, then either keeps the first
 * returned PubnativeAdModel and calls prepareMedia or reports failure code 1. The tracking flag
 * pairs startTracking with stopTracking, and the getters return empty strings until a model is
 * held.
 */
package com.tormerio.nativeads.base.pubnative;

import android.content.Context;
import android.view.View;

import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.BaseNativeAd;
import com.tormerio.nativeads.base.RequestRateLimiter;

import java.util.List;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

public class PubnativeNativeAd extends BaseNativeAd {
    private PubnativeRequest request;
    private PubnativeAdModel adModel;
    /**
     * True from a successful startTracking until the matching stopTracking; it stops a second
     * registration and skips stopping when nothing is tracked.
     */
    private boolean tracking;

    public static boolean isSdkAvailable() {
        boolean result = false;
        try {
            Class.forName("net.pubnative.library.request.PubnativeRequest");
            result = true;
        } catch (ClassNotFoundException ignore) {
        }
        return result;
    }

    public PubnativeNativeAd(Context context, String appToken, long expireMills, float ecpm, String placement, RequestRateLimiter controller, BaseNativeAd.AdOptions options) {
        super(context, expireMills, ecpm, placement, controller, options);

        request = new PubnativeRequest();
        // The token is set once here and reused by every later start() of the same request object.
        request.setParameter("app_token", appToken);
    }

    @Override
    public BaseNativeAd.AdProvider getProvider() {
        return BaseNativeAd.AdProvider.PUBNATIVE;
    }

    @Override
    public String getTitle() {
        return adModel == null ? "" : adModel.getDescription();
    }

    @Override
    public String getBody() {
        return adModel == null ? "" : adModel.getTitle();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return adModel == null ? "" : adModel.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return adModel == null ? "" : adModel.getBannerUrl();
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return adModel == null ? "" : adModel.getCtaText();
    }

    @Override
    protected void registerClickableView(View view) {
        // Single-view registration takes the same path with a null clickable list, which
        // registerClickableViews does not read.
        registerClickableViews(view, null);
    }

    @Override
    protected void registerClickableViews(View nativeAdView, List<View> clickableViewList) {
        HSLogger.debug("HSLog.PubnativeNativeAd", "startTracking(), view = " + nativeAdView);
        // Returns early while already tracking or before any model has loaded, so a second call
        // before unregistering starts nothing new.
        if (tracking || adModel == null) {
            return;
        }

        // Both listener callbacks are empty, so impression confirmations and tracking failures are
        // not passed on.
        adModel.startTracking(nativeAdView, new PubnativeAdModel.Listener() {
            @Override
            public void onImpressionConfirmed() {
            }

            @Override
            public void onTrackingFailed(String s) {
            }
        });
        tracking = true;
    }

    @Override
    public void unregisterClickableView(View view) {
        // The view argument is not used; stopTracking applies to whatever view the model was
        // tracking.
        if (!tracking || adModel == null) {
            return;
        }

        adModel.stopTracking();
        tracking = false;
    }

    @Override
    public boolean loadAd() {
        boolean result = false;
        HSLogger.debug("HSLog.PubnativeNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canFetch());
        if (controller.canFetch()) {
            state = BaseNativeAd.AdState.AD_REQUESTING;
            stateHandler.sendEmptyMessageDelayed(102, 60000L);

            request.start(context, PubnativeRequest.Endpoint.NATIVE, new PubnativeRequest.Listener() {
                @Override
                public void onPubnativeRequestLoadFinish(PubnativeRequest pubnativeRequest, List<PubnativeAdModel> responseAdList) {
                    HSLogger.debug("HSLog.PubnativeNativeAd", "onAdLoaded()");
                    stateHandler.removeMessages(102);

                    // A null or empty list is reported as failure code 1, and adModel keeps any
                    // earlier value.
                    if (responseAdList == null || responseAdList.isEmpty()) {
                        notifyLoadFailed(1, "Unknow, responseAdList is null");
                    } else {
                        // Only the first model is kept, and any further entries in the list are
                        // dropped.
                        adModel = responseAdList.get(0);
                        prepareMedia(false, false);
                    }
                }

                @Override
                public void onPubnativeRequestLoadStart(PubnativeRequest pubnativeRequest) {
                    HSLogger.debug("HSLog.PubnativeNativeAd", "onAdStartedLoading()");
                }

                @Override
                public void onPubnativeRequestLoadFail(PubnativeRequest pubnativeRequest, Exception exception) {
                    HSLogger.debug("HSLog.PubnativeNativeAd", "onAdLoadFailed, exception = " + exception);
                    stateHandler.removeMessages(102);

                    state = BaseNativeAd.AdState.BLANK;
                    if (exception == null) {
                        notifyLoadFailed(1, "Unknow, error is null");
                    } else {
                        // Every failure maps to code 1, with or without an exception; only the
                        // message differs.
                        notifyLoadFailed(1, exception.getMessage());
                    }
                }
            });

            // recordRequest() runs right after start() is called, so the limiter counts the
            // request before its result reaches the listener.
            controller.recordRequest();
            result = true;
        }

        return result;
    }
}

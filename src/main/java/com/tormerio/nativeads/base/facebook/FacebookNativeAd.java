/*
 * Wraps a Facebook Audience Network NativeAd in the BaseNativeAd lifecycle. The constructor
 * creates the SDK ad and attaches its listener. loadAd() asks the shared RequestRateLimiter for
 * permission, sets the state to AD_REQUESTING, posts a delayed message 102 to stateHandler and
 * starts the SDK load. The listener callbacks cancel that message, then either hand a loaded ad to
 * prepareMedia or set the state to BLANK and report a mapped failure code. The text getters read
 * straight from the SDK ad, and the view-registration overrides delegate impression and click
 * tracking to registerViewForInteraction and unregisterView.
 */
package com.tormerio.nativeads.base.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.BaseNativeAd;
import com.tormerio.nativeads.base.RequestRateLimiter;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;

import java.util.List;

public class FacebookNativeAd extends BaseNativeAd {

    private NativeAd nativeAd;

    /**
     * Probes the classpath for the SDK class so callers can skip building this wrapper when the
     * library is absent; a ClassNotFoundException just yields false.
     */
    public static boolean isSdkAvailable() {
        boolean result = false;
        try {
            Class.forName("com.facebook.ads.NativeAd");
            result = true;
        } catch (ClassNotFoundException ignore) {
        }
        return result;
    }

    /**
     * No request is issued here, since loading starts only with loadAd(). The test device is
     * registered with AdSettings only when HSLogger reports debugging and the id is non-empty.
     */
    public FacebookNativeAd(Context context, String adPlacementId, String testDeviceId, final long expireTimeMills, float ecpm, String placement, RequestRateLimiter controller, final BaseNativeAd.AdOptions options) {
        super(context, expireTimeMills, ecpm, placement, controller, options);

        nativeAd = new NativeAd(context, adPlacementId);
        // The listener has to be in place before loadAd() calls nativeAd.loadAd(), since every
        // load result and the 102 timeout cleanup go through it.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                HSLogger.debug("HSLog.FacebookNativeAd", "onAdClicked()");
                FacebookNativeAd.this.notifyAdClicked();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                HSLogger.debug("HSLog.FacebookNativeAd", "onAdLoaded(), ad = " + ad);

                // Cancels the 60-second message posted in loadAd(), so that it cannot fire
                // after a result has already arrived.
                stateHandler.removeMessages(102);

                // A success callback with a null ad is treated as a failure with code 6, the same
                // code mapErrorCode gives SDK error 2001, and leaves the state BLANK.
                if (ad == null) {
                    HSLogger.debug("HSLog.FacebookNativeAd", "onAdLoaded(), Load Success, But The ad is Null, Return!");

                    state = BaseNativeAd.AdState.BLANK;
                    notifyLoadFailed(6, "Facebool's ad is null");

                    return;
                }

                // A successful load reports through prepareMedia rather than notifyLoadSucceed
                // directly.
                prepareMedia(options.autoPlay,false);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                HSLogger.debug("HSLog.FacebookNativeAd", "onError(), Facebook Native Ad Request Failed!");

                stateHandler.removeMessages(102);

                state = BaseNativeAd.AdState.BLANK;
                // A null error falls back to code 1, the same generic code mapErrorCode returns
                // for unlisted SDK codes.
                if (adError == null) {
                    notifyLoadFailed(1, "Unknow, Facebook Native SDK Error, error is null! Return!");
                } else {
                    notifyLoadFailed(mapErrorCode(adError.getErrorCode()), adError.getErrorMessage());
                }
            }
        });

        if (HSLogger.isDebugging()) {
            if (!TextUtils.isEmpty(testDeviceId)) {
                AdSettings.addTestDevice(testDeviceId);
            }
        }
    }

    @Override
    public BaseNativeAd.AdProvider getProvider() {
        return BaseNativeAd.AdProvider.FACEBOOK;
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdBody();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getSubtitle() {
        return nativeAd.getAdSubtitle();
    }

    @Override
    public String getIconUrl() {
        // A missing icon or cover image becomes an empty string rather than null, so callers can
        // test the result with isEmpty().
        NativeAd.Image icon = nativeAd.getAdIcon();
        return icon == null ? "" : icon.getUrl();
    }

    @Override
    public String getImageUrl() {
        NativeAd.Image image = nativeAd.getAdCoverImage();
        return image == null ? "" : image.getUrl();
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    protected void clearAdChoiceView(Context context, ViewGroup adChoiceContainerView) {
        // Re-setting the facebook ad link view
        if (adChoiceContainerView != null) {
            adChoiceContainerView.removeAllViews();
            adChoiceContainerView.setVisibility(View.VISIBLE);

            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            adChoiceContainerView.addView(adChoicesView);
        }
    }

    @Override
    protected void displayAdMedia(Context context, HSNativeAdPrimaryView nativeAdPrimaryView) {
        HSLogger.debug("HSLog.FacebookNativeAd", "handleAdMediaDisplay(), FacebookNativeAd");
        // Passes both the cover image URL and the SDK ad itself, so the primary view has what it
        // needs to render the Facebook media.
        nativeAdPrimaryView.fillFacebookMediaView(context, this.getImageUrl(), nativeAd);
    }

    @Override
    protected void registerClickableView(View view) {
        nativeAd.registerViewForInteraction(view);
    }

    @Override
    protected void registerClickableViews(View nativeAdView, List<View> clickableViewList) {
        HSLogger.debug("HSLog.FacebookNativeAd", "startTracking()");
        nativeAd.registerViewForInteraction(nativeAdView, clickableViewList);
    }

    @Override
    protected void unregisterClickableView(View view) {
        // The view argument is not used; unregisterView releases whatever the SDK has registered
        // for this ad.
        nativeAd.unregisterView();
    }

    @Override
    public boolean loadAd() {
        // Returns true only when the rate limiter allowed the request and it was issued.
        boolean result = false;

        HSLogger.debug("HSLog.FacebookNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canFetch());
        // The timeout message is posted before nativeAd.loadAd(), so a result delivered at any
        // point after the call can still cancel it. recordRequest() follows the SDK call, so the
        // limiter counts only requests that were actually issued.
        if (controller.canFetch()) {
            state = BaseNativeAd.AdState.AD_REQUESTING;
            stateHandler.sendEmptyMessageDelayed(102, 60000L);
            HSLogger.debug("HSLog.FacebookNativeAd", "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");
            nativeAd.loadAd();
            controller.recordRequest();
            result = true;
        }
        return result;
    }

    /**
     * Translates SDK error codes into this library's failure codes. For example, onError with code
     * 2000 ends in notifyLoadFailed(5, message), while an unlisted code such as 3001 falls to the
     * default and gives 1.
     */
    private int mapErrorCode(int errorCode) {
        int result;
        switch (errorCode) {
            case 1000:
                result = 2;
                break;
            case 1001:
                result = 3;
                break;
            case 1002:
                result = 4;
                break;
            case 2000:
                result = 5;
                break;
            case 2001:
                result = 6;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }
}

/*
 * Adapts the Google Mobile Ads AdLoader to the BaseNativeAd contract. The constructor builds one
 * loader with listeners for app-install ads, content ads and load failures. loadAd asks the rate
 * limiter for permission, marks the ad as requesting, schedules message 102 on stateHandler a
 * minute later, sends the request and records it. Whichever listener fires first cancels message
 * 102, then either stores the delivered ad and sets adType or marks the ad BLANK and reports a
 * failure. The asset getters and bindView read only the stored ad that matches adType.
 */
package com.tormerio.nativeads.base.admob;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.BaseNativeAd;
import com.tormerio.nativeads.base.NativeAdContainerView;
import com.tormerio.nativeads.base.RequestRateLimiter;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdOptions;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdProvider;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdState;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdType;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;
import com.tormerio.nativeads.base.api.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class AdmobNativeAd extends BaseNativeAd {

    /**
     * Probes for the loader class by name without touching the SDK, so it can run when the SDK is
     * absent. It returns false only on ClassNotFoundException.
     */
    public static boolean isSdkAvailable() {
        try {
            Class.forName("com.google.android.gms.ads.AdLoader");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * At most one of these two fields is used at a time, selected by adType, which the matching
     * load listener sets.
     */
    private NativeContentAd contentAd;
    private NativeAppInstallAd appInstallAd;

    private AdLoader adLoader;
    private String testDeviceId;

    /**
     * expireMills is in milliseconds. deviceId may be null, in which case loadAd adds no test
     * device.
     */
    public AdmobNativeAd(Context context, String adUnitId, String deviceId, long expireMills, float paidECPM, String placementId, RequestRateLimiter controller, AdOptions options) {
        super(context, expireMills, paidECPM, placementId, controller, options);

        // test device id
        this.testDeviceId = deviceId;

        // Requests image assets as URLs instead of downloaded images; getIconUrl and getImageUrl
        // read them through getUri(). Only one image is requested.
        com.google.android.gms.ads.formats.NativeAdOptions nativeAdOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
            .setReturnUrlsForImageAssets(true)
            .setRequestMultipleImages(false)
            .setImageOrientation(2)
            .build();

        // loads either an app install ad or a content ad
        adLoader = new AdLoader.Builder(context, adUnitId)
            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    HSLogger.debug("HSLog.AdmobNativeAd", "onAppInstallAdLoaded()");

                    // The request has completed, so the pending message 102 scheduled by loadAd is
                    // removed before the result is handled.
                    stateHandler.removeMessages(102);

                    // A successful callback with a null ad is treated as a failure: the state goes
                    // back to BLANK and error code 1 is reported.
                    if (null == appInstallAd) {
                        state = AdState.BLANK;
                        notifyLoadFailed(1, "Unknown, Request Success, But The appInstallAd is Null!, Return!");
                    } else {
                        AdmobNativeAd.this.appInstallAd = appInstallAd;
                        adType = AdType.APP;

                        // The stored ad is passed to prepareMedia together with the caller's
                        // autoPlay and muted options. This listener does not change state on
                        // success.
                        prepareMedia(options.autoPlay, options.muted);
                    }
                }
            })
            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    HSLogger.debug("HSLog.AdmobNativeAd", "onContentAdLoaded()");

                    stateHandler.removeMessages(102);

                    if (null == contentAd) {
                        state = AdState.BLANK;
                        notifyLoadFailed(1, "Unknown, Request Success, But The contentAd is Null, Return!");
                    } else {
                        AdmobNativeAd.this.contentAd = contentAd;
                        adType = AdType.CONTENT;

                        prepareMedia(options.autoPlay, options.muted);
                    }
                }
            })
            .withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    HSLogger.debug("HSLog.AdmobNativeAd", "onAdFailedToLoad(), Admob Native Ad Request Failed! error code = " + error);

                    // Failure cancels message 102 just as success does, so only one outcome is
                    // handled per request.
                    stateHandler.removeMessages(102);

                    state = AdState.BLANK;
                    // The SDK code is translated for the listener and its raw value becomes the
                    // message. For example, ERROR_CODE_NO_FILL is reported as 3 with the text "3".
                    notifyLoadFailed(mapErrorCode(error), String.valueOf(error));
                }

                @Override
                public void onAdOpened() {
                    HSLogger.debug("HSLog.AdmobNativeAd", "onAdOpened()");
                }

                @Override
                public void onAdClosed() {
                    HSLogger.debug("HSLog.AdmobNativeAd", "onAdClosed()");
                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the application is the only SDK event reported as a click; opened
                    // and closed are only logged.
                    HSLogger.debug("HSLog.AdmobNativeAd", "onAdLeftApplication(), The Ad Is Clicked.");

                    notifyAdClicked();
                }
            }).withNativeAdOptions(nativeAdOptions).build();
    }

    @Override
    public boolean loadAd() {
        HSLogger.debug("HSLog.AdmobNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canFetch());
        // When the limiter refuses, nothing changes: no state update, no timeout message and no
        // request, and false is returned.
        if (!controller.canFetch()) {
            return false;
        }

        // begin to request
        state = AdState.AD_REQUESTING;
        // Arms a 60-second timeout; every load listener removes this message when the SDK answers.
        stateHandler.sendEmptyMessageDelayed(102, 60 * 1000);
        HSLogger.debug("HSLog.AdmobNativeAd", "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");

        AdRequest.Builder builder = new AdRequest.Builder();
        // The test device is added only in debug builds and only when a non-empty id was given.
        if (HSLogger.isDebugging() && !TextUtils.isEmpty(testDeviceId)) {
            builder.addTestDevice(testDeviceId);
        }
        adLoader.loadAd(builder.build());

        // The request is counted as soon as it is sent, so requests that later fail or time out
        // still count against the cap.
        controller.recordRequest();

        return true;
    }

    /**
     * bindView still calls these three hooks, but for this provider they do nothing.
     */
    @Override
    protected void registerClickableView(final View view) {
        // do nothing
    }

    @Override
    protected void registerClickableViews(final View containerView, final List<View> clickableViews) {
        // do nothing
    }

    @Override
    protected void unregisterClickableView(final View view) {
        // do nothing
    }

    @Override
    public AdProvider getProvider() {
        return AdProvider.ADMOB;
    }

    @Override
    public String getBody() {
        // The body comes from whichever ad adType selects. String.valueOf turns a null body into
        // the text "null", not an empty string.
        if (adType == AdType.APP && appInstallAd != null) {
            return String.valueOf(appInstallAd.getBody());
        } else if (adType == AdType.CONTENT && contentAd != null) {
            return String.valueOf(contentAd.getBody());
        } else {
            return "";
        }
    }

    @Override
    public String getTitle() {
        if (adType == AdType.APP && appInstallAd != null) {
            return String.valueOf(appInstallAd.getHeadline());
        } else if (adType == AdType.CONTENT && contentAd != null) {
            return String.valueOf(contentAd.getHeadline());
        } else {
            return "";
        }
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * App-install ads supply an icon and content ads supply a logo. If there is no image, or it
     * has no URI, the result is an empty string.
     */
    @Override
    public String getIconUrl() {
        com.google.android.gms.ads.formats.NativeAd.Image image = null;
        if (adType == AdType.APP && appInstallAd != null) {
            image = appInstallAd.getIcon();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            image = contentAd.getLogo();
        }

        if (null == image) {
            return "";
        }

        Uri uri = image.getUri();
        return null == uri ? "" : uri.toString();
    }

    @Override
    public String getImageUrl() {
        List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = null;
        if (adType == AdType.APP && appInstallAd != null) {
            imageList = appInstallAd.getImages();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            imageList = contentAd.getImages();
        }

        // Skips null images and images without a URI and returns the first usable URL, or an empty
        // string if none is found.
        if (null == imageList || imageList.isEmpty()) {
            return "";
        }

        for (com.google.android.gms.ads.formats.NativeAd.Image i : imageList) {
            if (null == i) {
                continue;
            }

            Uri uri = i.getUri();
            if (null == uri) {
                continue;
            }

            return uri.toString();
        }
        return "";
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        // When adType is CONTENT, this reads contentAd without first checking it for null.
        return adType == AdType.APP && appInstallAd != null ?
                String.valueOf(appInstallAd.getCallToAction()) :
                adType == AdType.CONTENT ?
                        String.valueOf(contentAd.getCallToAction()) : "";
    }

    @Override
    public void bindView(Context context, NativeAdView nativeAdView) {
        // The view is cast to NativeAdContainerView, the type that NativeAdManager.createAdView
        // returns.
        if (null == nativeAdView) {
            HSLogger.debug("HSLog.AdmobNativeAd", "registerView(), hsNativeAdContainerView is null, Return Null!");
            return;
        }

        final NativeAdContainerView containerView = (NativeAdContainerView) nativeAdView;

        // Detaches the container from any ad bound to it earlier before this ad takes it over.
        if (containerView.getNativeAd() != null) {
            containerView.getNativeAd().unregisterView(containerView);
        }

        View titleView = containerView.getAdTitleView();
        if (titleView != null) {
            titleView.setClickable(true);
        }

        View subTitleView = containerView.getAdSubTitleView();
        if (subTitleView != null) {
            subTitleView.setClickable(true);
        }

        View bodyView = containerView.getAdBodyView();
        if (bodyView != null) {
            bodyView.setClickable(true);
        }

        View callToActionView = containerView.getAdActionView();
        if (callToActionView != null) {
            callToActionView.setClickable(true);
        }

        // The ad-choice view is cleared here, and it is also kept out of the clickable children
        // collected below.
        ViewGroup choiceView = containerView.getAdChoiceView();
        if (choiceView != null) {
            clearAdChoiceView(context, choiceView);
        }

        ImageView iconView = containerView.getAdIconView();
        if (iconView != null) {
            displayAdIcon(iconView);
            iconView.setClickable(true);
        }

        HSNativeAdPrimaryView primaryView = containerView.getAdPrimaryView();
        if (primaryView != null) {
            displayAdMedia(context, primaryView);
            primaryView.setClickable(true);
        }

        // This ad is set on the container before the ad-type-specific group is filled.
        containerView.setNativeAd(this);

        // Fills the group for the loaded ad type. When adType is neither APP nor CONTENT, neither
        // group is filled.
        if (adType == AdType.APP) {
            containerView.fillAppInstalledGroup(appInstallAd, context);
        } else if (adType == AdType.CONTENT) {
            containerView.fillContentGroup(contentAd, context);
        }

        View clickableView = containerView.getContainerView();
        if (null != clickableView) {
            // Prevent actual view trigger the touch event.
            containerView.getContainerView().setClickable(false);
            // Only direct children are collected; the ad-choice view is skipped and nested
            // descendants are not visited.
            if (clickableView instanceof ViewGroup) {
                List<View> clickableViews = new ArrayList<View>();

                ViewGroup viewGroup = (ViewGroup) clickableView;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View view = viewGroup.getChildAt(i);
                    if (view == choiceView) {
                        continue;
                    }
                    clickableViews.add(view);
                }

                registerClickableViews(clickableView, clickableViews);
            } else {
                registerClickableView(clickableView);
            }
        }
    }

    // Maps an Admob error code to the error code passed to notifyLoadFailed.
    private int mapErrorCode(int code) {
        // Codes without a case keep the value 1. For example, ERROR_CODE_NETWORK_ERROR becomes 2
        // and an unlisted code becomes 1.
        int ret = 1;
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                ret = 6;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                ret = 7;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                ret = 2;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                ret = 3;
                break;
            default:
                break;
        }
        return ret;
    }
}

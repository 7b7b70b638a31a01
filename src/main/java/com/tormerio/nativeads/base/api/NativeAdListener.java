package com.tormerio.nativeads.base.api;

/**
 * Each callback passes the ad that raised it, so a single listener can serve several ads and tell
 * them apart.
 */
public interface NativeAdListener {

    /**
     * 广告载入成功
     * @param baseNativeAd
     */
    void onNativeAdLoadSucceed(BaseNativeAd baseNativeAd);

    /**
     * 广告载入失败
     *
     * @param errorCode
     * @param errorMessage
     * @param baseNativeAd
     */
    void onNativeAdLoadFailed(BaseNativeAd baseNativeAd, int errorCode, String errorMessage);

    /**
     * 广告即将过期
     * @param baseNativeAd
     */
    void onNativeAdWillExpire(BaseNativeAd baseNativeAd);

    /**
     * 广告过期
     * @param baseNativeAd
     */
    void onNativeAdExpired(BaseNativeAd baseNativeAd);

    /**
     * 广告被点击
     * @param baseNativeAd
     */
    void onNativeAdClicked(BaseNativeAd baseNativeAd);
}

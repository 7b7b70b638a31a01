package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;

public abstract class NativeAdManager  {

    /**
     * Delegates to the manager in the base package. The lock is this API class, not the instance
     * that gets returned.
     */
    public static synchronized NativeAdManager getInstance () {
        return com.tormerio.nativeads.base.NativeAdManager.getInstance();
    }

    /**
     * timeoutInSeconds is in seconds, not milliseconds. testDeviceIds is varargs and may be empty.
     */
    public abstract BaseNativeAd createNativeAd(Context context, BaseNativeAd.AdProvider adProvider,
                                                 float timeoutInSeconds, String placementId, BaseNativeAd.AdOptions adOptions,
                                                 String... testDeviceIds) throws NativeAdException;

    public abstract NativeAdView createAdView(Context context, View containerView);


    public static class NativeAdException extends Exception {

        public NativeAdException(String detailMessage) {
            super(detailMessage);
        }
    }
}

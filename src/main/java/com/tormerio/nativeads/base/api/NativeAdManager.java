/*
 * Public abstract entry point for building native ads and the views that show them. getInstance
 * hands back the singleton of the NativeAdManager in the base package, which supplies the concrete
 * work.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;

public abstract class NativeAdManager  {

    public static synchronized NativeAdManager getInstance () {
        return com.tormerio.nativeads.base.NativeAdManager.getInstance();
    }

    /**
     * ids are the provider's own ids, the main one first; an empty list throws NativeAdException.
     */
    public abstract BaseNativeAd createNativeAd(Context context, BaseNativeAd.AdProvider adProvider,
                                                 float ecpm, String placementId, BaseNativeAd.AdOptions adOptions,
                                                 String... ids) throws NativeAdException;

    /**
     * The returned NativeAdView is the type that BaseNativeAd.bindView takes.
     */
    public abstract NativeAdView createAdView(Context context, View containerView);


    /**
     * Checked exception, so every call to createNativeAd must catch or declare it.
     */
    public static class NativeAdException extends Exception {

        public NativeAdException(String detailMessage) {
            super(detailMessage);
        }
    }
}

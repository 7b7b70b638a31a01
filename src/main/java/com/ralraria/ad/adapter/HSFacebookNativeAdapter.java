/*
 * Chooses the Facebook provider for the native-ad loading and rendering that HSNativeAdapter
 * implements.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.nativeads.base.api.BaseNativeAd;

import java.util.Map;

public class HSFacebookNativeAdapter extends HSNativeAdapter {
    protected HSFacebookNativeAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected BaseNativeAd.AdProvider getVendor() {
        return BaseNativeAd.AdProvider.FACEBOOK;
    }
}

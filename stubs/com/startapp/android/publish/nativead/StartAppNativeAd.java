// Stand-in for the StartApp SDK's native ad loader; not the real SDK. A load answers on the main
// thread: without both ids from StartAppSDK.init it fails, otherwise it holds the asked number of
// ads made from the ids.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

    public enum CampaignAction {
        LAUNCH_APP, OPEN_MARKET
    }

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public boolean loadAd(final NativeAdPreferences preferences, final AdEventListener listener) {
        final String devId = StartAppSDK.getDeveloperId();
        final String appId = StartAppSDK.getAppId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAds.clear();
                if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(appId)) {
                    errorMessage = "StartAppSDK.init was not given both ids";
                    listener.onFailedToReceiveAd(StartAppNativeAd.this);
                    return;
                }
                errorMessage = null;
                for (int i = 0; i < preferences.adsNumber; i++) {
                    nativeAds.add(new NativeAdDetails(devId, appId, i));
                }
                listener.onReceiveAd(StartAppNativeAd.this);
            }
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}

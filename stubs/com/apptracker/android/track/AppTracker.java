// Stand-in for the Leadbolt (AppTracker) SDK's entry point; not the real SDK. A native load answers
// on the main thread to the one native listener: without a started session (an empty app key) it
// fails, otherwise it delivers one ad made from the app key and the asked size.
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.apptracker.android.nativead.ATNativeAd;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;

public class AppTracker {
    private static ATNativeListener nativeListener;
    private static String appKey;

    public static void setNativeListener(ATNativeListener listener) {
        nativeListener = listener;
    }

    public static void startSession(Context context, String key) {
        appKey = key;
    }

    public static void loadNativeAds(final ATNativeAdOptions options) {
        final ATNativeListener listener = nativeListener;
        final String key = appKey;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(key)) {
                    listener.onNativeAdFailed("No session: the app key is empty");
                } else {
                    listener.onNativeAdLoaded(new ATNativeAd(key, options));
                }
            }
        });
    }
}

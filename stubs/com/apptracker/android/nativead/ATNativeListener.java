// Stand-in for the Leadbolt (AppTracker) SDK's native ad listener; not the real SDK.
package com.apptracker.android.nativead;

public interface ATNativeListener {
    void onNativeAdLoaded(ATNativeAd ad);

    void onNativeAdFailed(String error);
}

// Stand-in for Google Play services' app-install native ad; not the real SDK. Its texts are made
// from the ad unit id; it has no images.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(String adUnitId, AdListener adListener) {
        super(adUnitId, adListener);
    }

    public CharSequence getHeadline() {
        return "AdMob app install ad";
    }

    public CharSequence getBody() {
        return "Ad unit " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return null;
    }
}

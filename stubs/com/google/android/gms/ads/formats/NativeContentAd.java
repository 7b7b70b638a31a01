// Stand-in for Google Play services' content native ad; not the real SDK. Its texts are made from
// the ad unit id; it has no images.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(String adUnitId, AdListener adListener) {
        super(adUnitId, adListener);
    }

    public CharSequence getHeadline() {
        return "AdMob content ad";
    }

    public CharSequence getBody() {
        return "Ad unit " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public Image getLogo() {
        return null;
    }
}

// Stand-in for Google Play services' native ad base class; not the real SDK. A click on a view that
// an ad view registered opens the ad and leaves the app, reported through the loader's AdListener.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    private final AdListener adListener;
    final String adUnitId;

    NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    void performClick() {
        adListener.onAdOpened();
        adListener.onAdLeftApplication();
    }

    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }
}

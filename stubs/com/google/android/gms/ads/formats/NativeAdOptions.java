// Stand-in for Google Play services' native ad options; not the real SDK. The stand-in's ads carry
// no images, so the options change nothing.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean multipleImages) {
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

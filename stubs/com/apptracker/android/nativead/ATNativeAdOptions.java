// Stand-in for the Leadbolt (AppTracker) SDK's native ad options; not the real SDK.
package com.apptracker.android.nativead;

public class ATNativeAdOptions {
    int width;
    int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

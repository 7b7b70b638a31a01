// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads.AdSize); not the real SDK.
package com.google.android.gms.ads;

public class AdSize {
    /** As wide as the screen, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

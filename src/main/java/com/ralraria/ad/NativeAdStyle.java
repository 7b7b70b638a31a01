package com.ralraria.ad;

/**
 * The layout a native banner is bound into, named by the ad item's "adStyle".
 */
public enum NativeAdStyle {
    Banner(R.layout.ad_native_banner);

    private final int layoutId;

    NativeAdStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * The style named by value, or null when value names none.
     */
    public static NativeAdStyle parse(Object value) {
        for (NativeAdStyle style : values()) {
            if (style.name().equals(value)) {
                return style;
            }
        }
        return null;
    }
}

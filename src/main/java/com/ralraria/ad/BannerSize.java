package com.ralraria.ad;

/**
 * The banner size class of the device: pads (smallest width of 600 dp or more) by orientation,
 * phones otherwise.
 */
public enum BannerSize {
    PhoneBanner, PadBannerPortrait, PadBannerLandscape
}

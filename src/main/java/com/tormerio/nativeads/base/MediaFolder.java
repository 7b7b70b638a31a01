package com.tormerio.nativeads.base;

import com.tormerio.app.framework.HSApplication;

import java.io.File;

/**
 * The folder under the app's cache dir where ads keep their downloaded icon, image and video.
 */
public class MediaFolder {

    public static String getPath() throws BaseNativeAd.NativeAdCacheException {
        if (HSApplication.getContext() == null || HSApplication.getContext().getCacheDir() == null) {
            throw new BaseNativeAd.NativeAdCacheException("No cache dir");
        }
        File folder = new File(HSApplication.getContext().getCacheDir(), "native_ad_media");
        if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new BaseNativeAd.NativeAdCacheException("Cannot create " + folder);
        }
        return folder.getAbsolutePath();
    }
}

package com.tormerio.nativeads.base.thirdparty.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tormerio.nativeads.base.thirdparty.imageloader.listener.ImageLoadingListener;
import com.tormerio.nativeads.base.thirdparty.imageloader.model.FailReason;

/**
 * The ads' image loader, handing on to Universal Image Loader.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(NativeAdRequestConfig config) {
        loader.init(config.configuration);
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        loader.displayImage(uri, imageView, options.options);
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options, final ImageLoadingListener listener) {
        loader.displayImage(uri, imageView, options.options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    public Bitmap loadImageSync(String uri, DisplayOptions options) {
        return loader.loadImageSync(uri, options.options);
    }
}

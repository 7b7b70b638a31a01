package com.tormerio.nativeads.base.thirdparty.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Executor;

/**
 * The image loader's set-up: the executor that its loads run on.
 */
public class NativeAdRequestConfig {

    final ImageLoaderConfiguration configuration;

    private NativeAdRequestConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Builder {
        private final ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public Builder setExecutor(Executor executor) {
            builder.taskExecutor(executor);
            return this;
        }

        public NativeAdRequestConfig build() {
            return new NativeAdRequestConfig(builder.build());
        }
    }
}

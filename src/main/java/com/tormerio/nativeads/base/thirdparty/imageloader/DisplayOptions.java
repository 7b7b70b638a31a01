package com.tormerio.nativeads.base.thirdparty.imageloader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How an image is cached while it is shown.
 */
public class DisplayOptions {

    final DisplayImageOptions options;

    private DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class DisplayOptionsBuilder {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public DisplayOptionsBuilder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public DisplayOptionsBuilder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}

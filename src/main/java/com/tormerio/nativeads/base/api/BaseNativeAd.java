package com.tormerio.nativeads.base.api;

import android.content.Context;

import java.util.HashMap;

/**
 * 封装SDK厂商的NativeAd, 提供NativeAd 数据接口
 */
public abstract class BaseNativeAd {

    public enum AdType {
        /**
         * 广告类型: 未知
         */
        UNKNOWN,
        /**
         * 广告类型: 应用下载
         */
        APP,
        /**
         * 内容信息流广告
         */
        CONTENT,
    }


    public enum AdState {
        /**
         * 广告状态: 空白状态
         */
        BLANK,
        /**
         * 广告状态: 广告加载中
         */
        AD_REQUESTING,
        /**
         * 广告状态: 广告正在预缓存数据
         */
        PRE_CACHING,
        /**
         * 广告状态:  广告正常有效
         */
        LIVING,
        /**
         * 广告状态: 广告即将过期
         */
        WILL_EXPIRE,
        /**
         * 广告状态: 广告已过期
         */
        EXPIRED
    }


    /**
     * providerId does not match ordinal(): UNKNOWN is -1 and FACEBOOK is 0. Use providerId
     * wherever the numeric id is meant.
     */
    public enum AdProvider {

        /**
         * Unknown ad provider
         */
        UNKNOWN(-1),

        /**
         * Facebook ad provider
         */
        FACEBOOK(0),

        /**
         * AdMob ad provider
         */
        ADMOB(1),

        /**
         * PubNative ad provider
         */
        PUBNATIVE(2),

        LEADBOLT(3),

        APPLOVIN(4),

        STARTAPP(5);

        private int providerId;

        AdProvider(int providerId) {
            this.providerId = providerId;
        }

        /**
         * Keyed by the constant's name. UNKNOWN is left out, so looking it up by name finds no
         * entry.
         */
        private static final HashMap<String, AdProvider> providersByName = new HashMap<>();
        static {
            for (final AdProvider provider : AdProvider.values()) {
                if (AdProvider.UNKNOWN != provider) {
                    providersByName.put(provider.toString(), provider);
                }
            }
        }
    }


    /**
     * Parameters passed to customise a Native Ad request
     */
    public static class AdOptions {

        /**
         * Set whether you will autoPlay video ad.
         */
        public boolean autoPlay;

        /**
         * Set whether you want audio to play in sound or muted.
         */
        public boolean muted;


        /**
         * Both flags must be given. The class supplies no defaults.
         */
        public AdOptions(boolean autoPlay, boolean muted) {
            this.autoPlay = autoPlay;
            this.muted = muted;
        }
    }


    /**
     * 获取广告提供商
     *
     * @return AdProvider可以是:
     * - FACEBOOK
     * - ADMOB
     * - LeadBolt
     */
    public abstract AdProvider getProvider();

    public abstract String getCallToAction();

    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getSubtitle();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    public abstract String getVideoUrl();

    public abstract boolean loadAd();

    public abstract void destroy();

    public abstract void setListener(NativeAdListener nativeAdListener);

    public abstract void bindView(Context context, NativeAdView nativeAdView);
}

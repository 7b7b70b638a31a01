// Stand-in for the Smaato SDK's banner status (com.smaato.soma.bannerutilities.constant.BannerStatus); not the real SDK.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}

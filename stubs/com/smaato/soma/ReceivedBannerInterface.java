// Stand-in for the Smaato SDK's received banner (com.smaato.soma.ReceivedBannerInterface); not the real SDK.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    String getErrorCode();

    String getErrorMessage();
}

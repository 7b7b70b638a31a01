// Stand-in for the Smaato SDK's banner state listener (com.smaato.soma.BannerStateListener); not the real SDK.
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView view);

    void onWillCloseLandingPage(BaseView view) throws ClosingLandingPageFailed;
}

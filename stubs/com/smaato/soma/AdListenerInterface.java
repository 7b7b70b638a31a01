// Stand-in for the Smaato SDK's ad listener (com.smaato.soma.AdListenerInterface); not the real SDK.
package com.smaato.soma;

import com.smaato.soma.exception.AdReceiveFailed;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner) throws AdReceiveFailed;
}

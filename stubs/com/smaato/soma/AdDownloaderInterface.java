// Stand-in for the Smaato SDK's ad downloader (com.smaato.soma.AdDownloaderInterface); not the real SDK.
package com.smaato.soma;

public interface AdDownloaderInterface {
}

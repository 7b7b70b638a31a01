// Stand-in for the Smaato SDK's ad settings of a banner (com.smaato.soma.AdSettings); not the real SDK.
package com.smaato.soma;

public class AdSettings {
    long publisherId;
    long adspaceId;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}

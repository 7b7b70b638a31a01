// Stand-in for the InMobi mediation extras of Google Mobile Ads (InMobiAdapterExtras); not the real SDK.
package com.google.ads.mediation.inmobi;

public class InMobiAdapterExtras {
}

// Stand-in for the MoPub mediation extras of Google Mobile Ads (MoPubExtras); not the real SDK.
package com.mopub.mobileads.dfp.adapters;

public class MoPubExtras {
}

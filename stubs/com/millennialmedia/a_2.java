// Stand-in for the Millennial Media SDK's app info (its name is a_2 in the SDK the app uses); not the
// real SDK. a(String) sets the site id.
package com.millennialmedia;

public class a_2 {
    String siteId;

    public void a(String siteId) {
        this.siteId = siteId;
    }
}

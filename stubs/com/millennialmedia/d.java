// Stand-in for the Millennial Media SDK's exception (its name is d in the SDK the app uses); not the
// real SDK.
package com.millennialmedia;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}

// Stand-in for the StartApp SDK's ad base class; not the real SDK.
package com.startapp.android.publish;

public abstract class Ad {
    protected String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}

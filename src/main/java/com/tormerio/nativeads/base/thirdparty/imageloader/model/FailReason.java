package com.tormerio.nativeads.base.thirdparty.imageloader.model;

/**
 * Why an image could not be shown.
 */
public class FailReason {

    private final com.nostra13.universalimageloader.core.assist.FailReason reason;

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason.getType() + (reason.getCause() == null ? "" : ": " + reason.getCause());
    }
}

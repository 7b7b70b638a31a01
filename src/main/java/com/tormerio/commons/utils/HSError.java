/*
 * Immutable pair of a numeric code and a message; HttpConnection uses negative codes for its
 * failures.
 */
package com.tormerio.commons.utils;

public class HSError {
    private final int code;
    private final String message;

    public HSError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

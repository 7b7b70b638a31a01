// Stand-in for the InMobi SDK's request error codes (IMErrorCode); not the real SDK.
package com.inmobi.monetization;

public enum IMErrorCode {
    INVALID_REQUEST
}

// Stand-in for the Smaato SDK's exception of an ad listener (com.smaato.soma.exception.AdReceiveFailed); not the real SDK.
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
}

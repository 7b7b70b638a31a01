// Stand-in for the Smaato SDK's exception of a state listener (com.smaato.soma.exception.ClosingLandingPageFailed); not the real SDK.
package com.smaato.soma.exception;

public class ClosingLandingPageFailed extends Exception {
}

// Stand-in for the Chartboost SDK (an ad service, not rebuilt): its error kinds.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND
    }
}

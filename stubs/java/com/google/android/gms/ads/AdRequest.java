// Stand-in for Google Mobile Ads' AdRequest: an empty request, built with AdRequest.Builder.
package com.google.android.gms.ads;

/**
 * A banner ad request. It carries no targeting, since the stand-in AdView never fills.
 */
public class AdRequest {

    AdRequest() {
    }

    /** Builds an empty request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for Google Mobile Ads' AdListener: the banner callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * Banner events with empty defaults. The app shows the banner in {@link #onAdLoaded()}; the
 * stand-in AdView never calls either method, as no ad is ever loaded.
 */
public abstract class AdListener {

    /** Called when the user has left the app from the ad. */
    public void onAdLeftApplication() {
    }

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }
}

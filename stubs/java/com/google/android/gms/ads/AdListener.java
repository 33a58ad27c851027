// Stand-in for Google Mobile Ads' AdListener: banner callbacks under the names the app overrides.
package com.google.android.gms.ads;

/**
 * Banner events with empty defaults. {@link #c()} is the "ad loaded" callback (the app shows the
 * banner there); the stand-in AdView never calls either method, as no ad is ever loaded.
 */
public abstract class AdListener {

    /** Another banner event; the app overrides it without acting on it. */
    public void b() {
    }

    /** Called when an ad has loaded. */
    public void c() {
    }
}

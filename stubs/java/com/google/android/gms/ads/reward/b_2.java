// Stand-in for Google Mobile Ads' RewardedVideoAd (obfuscated as reward.b_2): never loaded.
package com.google.android.gms.ads.reward;

/**
 * A rewarded video ad that is never loaded: {@link #a()} is always false, so {@link #b()} has
 * nothing to show and the listener gets no callback (in particular no reward).
 */
public class b_2 {

    /** Sets the listener for this ad's events; with no ad it is never called, so not kept. */
    public void a(c listener) {
    }

    /** Whether an ad is loaded and ready to show; always false, as no ad network is served. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad; with none loaded there is nothing to show. */
    public void b() {
        // Nothing is ever loaded, so there is nothing to show.
    }
}

// Stand-in for Google Mobile Ads' RewardedVideoAd: never loaded.
package com.google.android.gms.ads.reward;

/**
 * A rewarded video ad that is never loaded: {@link #isLoaded()} is always false, so
 * {@link #show()} has nothing to show and the listener gets no callback (in particular no reward).
 */
public class RewardedVideoAd {

    /** Sets the listener for this ad's events; with no ad it is never called, so not kept. */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    /** Whether an ad is loaded and ready to show; always false, as no ad network is served. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; with none loaded there is nothing to show. */
    public void show() {
        // Nothing is ever loaded, so there is nothing to show.
    }
}

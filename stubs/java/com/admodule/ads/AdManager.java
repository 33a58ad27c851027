// Stand-in for the AdModule SDK's interstitial AdManager: never shows an ad.
package com.admodule.ads;

/**
 * Interstitial placement calls by screen number. No ad network is served, so no ad ever shows.
 */
public final class AdManager {

    private AdManager() {
    }

    /** Sets up the placements for the given screen. */
    public static void init(int screen) {
    }

    /** Asks for an interstitial on the given screen; none is ever available. */
    public static void showAd(int screen) {
    }

    /** Reports a click that could trigger an interstitial; none is ever available. */
    public static void handleClick(int screen) {
    }

    /** Reports the screen now showing. */
    public static void setScreen(int screen) {
    }
}

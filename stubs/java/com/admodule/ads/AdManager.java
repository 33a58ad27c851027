// Stand-in for the AdModule SDK's interstitial AdManager: tracks the screen, never shows an ad.
package com.admodule.ads;

/**
 * Interstitial placement calls by screen number. No ad network is served, so no ad ever shows;
 * the calls only record which screen the app reported last.
 */
public final class AdManager {
    private static int screen;

    private AdManager() {
    }

    /** Sets up the placements for the given screen. */
    public static void init(int screen) {
        AdManager.screen = screen;
    }

    /** Asks for an interstitial on the given screen; none is ever available. */
    public static void showAd(int screen) {
        AdManager.screen = screen;
    }

    /** Reports a click that could trigger an interstitial; none is ever available. */
    public static void handleClick(int screen) {
        AdManager.screen = screen;
    }

    /** Reports the screen now showing. */
    public static void setScreen(int screen) {
        AdManager.screen = screen;
    }
}

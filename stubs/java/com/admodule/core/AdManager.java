// Stand-in for the AdModule SDK's core AdManager: keeps the ad mode, shows nothing.
package com.admodule.core;

/**
 * Holds the ad mode the app sets. No ad network is served, so the mode changes nothing shown.
 */
public final class AdManager {
    private static int mode;

    private AdManager() {
    }

    public static void setMode(int mode) {
        AdManager.mode = mode;
    }
}

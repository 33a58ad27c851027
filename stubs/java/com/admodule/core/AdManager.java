// Stand-in for the AdModule SDK's core AdManager: the ad mode changes nothing shown.
package com.admodule.core;

/**
 * Takes the ad mode the app sets. No ad network is served, so the mode changes nothing shown.
 */
public final class AdManager {

    private AdManager() {
    }

    public static void setMode(int mode) {
    }
}

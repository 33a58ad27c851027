// Stand-in for Fabric's entry point: accepts the kits, starts no reporting.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Holds the kits the app starts with. No crash reporting service is served, so nothing is sent.
 */
public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}

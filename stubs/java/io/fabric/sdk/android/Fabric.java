// Stand-in for Fabric's entry point: accepts the kits, starts no reporting.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Takes the kits the app starts with. No crash reporting service is served, so nothing is sent.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}

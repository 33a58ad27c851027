// Stand-in for the AdModule ad SDK's entry point: loads no ads.
package com.admodule;

import android.content.Context;

/**
 * Process-wide ad module. No ad network is served, so {@link #init(Context)} loads nothing.
 */
public class AdModule {
    private static AdModule instance;

    private AdModule() {
    }

    public static synchronized AdModule getInstance() {
        if (instance == null) {
            instance = new AdModule();
        }
        return instance;
    }

    public void init(Context context) {
    }
}

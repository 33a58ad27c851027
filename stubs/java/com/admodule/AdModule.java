// Stand-in for the AdModule ad SDK's entry point: records the app context, loads no ads.
package com.admodule;

import android.content.Context;

/**
 * Process-wide ad module. {@link #init(Context)} keeps the application context; no ad network
 * is served, so nothing is loaded.
 */
public class AdModule {
    private static AdModule instance;
    private Context context;

    private AdModule() {
    }

    public static synchronized AdModule getInstance() {
        if (instance == null) {
            instance = new AdModule();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}

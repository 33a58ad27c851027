/*
 * Static helpers that read and write boolean flags in one private SharedPreferences file. Each
 * call looks the file up through the application context, so any Context works. Writes use apply,
 * which returns at once and stores in the background, so a read right after sees the new value in
 * memory.
 */
package com.quavidor.callalert.flashlight.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The flash-alert switches (RREF_CALL_ONOFF, RREF_MES_ONOFF, ...) that Settings writes and the flash
 * tab and the receivers read, all in one private preferences file, "flash_prefs".
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "flash_prefs";

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}

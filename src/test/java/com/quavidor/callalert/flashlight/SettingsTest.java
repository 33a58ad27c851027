/*
 * Launches Settings and checks that each alert-switch row and its icon change the stored boolean
 * and the icon drawable together. SWITCHES pairs each row id with its icon id and preference key.
 * The loop expects every switch on at first, clicks the row to turn it off, then the icon to turn
 * it back on, so each row ends as it started. opensWithTheStoredState stores one key before launch
 * to check that the screen shows stored values when it opens.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.quavidor.callalert.flashlight.Activity.Settings;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: tapping a row or its switch flips the stored switch and its icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each entry holds the clickable row id, its icon's id and the key as passed to
     * PreferenceHelper.
     */
    private static final Object[][] SWITCHES = {
            {R.id.rel_call, R.id.iv_callonoff, "RREF_CALL_ONOFF"},
            {R.id.rel_sms, R.id.iv_smsonoff, "RREF_MES_ONOFF"},
            {R.id.rel_noti, R.id.iv_notionoff, "RREF_NOTI_ONOFF"},
            {R.id.rel_vibrant, R.id.iv_vibranton, "RREF_VIBRATION_ONOFF"},
            {R.id.rel_silent, R.id.iv_silentonoff, "RREF_SILENT_ONOFF"},
            {R.id.rel_normal, R.id.iv_normalonoff, "RREF_NORMAL_ONOFF"},
            {R.id.rel_battery, R.id.iv_batteryonoff, "RREF_BATTERY_ONOFF"},
    };

    @Test
    public void tapFlipsStoredSwitchAndItsIcon() {
        Activity activity = Robolectric.buildActivity(Settings.class, new Intent()).setup().get();

        for (Object[] row : SWITCHES) {
            ImageView icon = (ImageView) activity.findViewById((Integer) row[1]);
            String key = (String) row[2];
            // The key is the assertion message so a failure names its row; with nothing stored,
            // every switch starts on.
            assertEquals(key, R.drawable.switchon, shadowOf(icon.getDrawable()).getCreatedFromResId());

            activity.findViewById((Integer) row[0]).performClick();
            // Reading with a default of true means false can only come from a stored false, not
            // from a missing key.
            assertFalse(key, PreferenceHelper.getBoolean(activity, key, true));
            assertEquals(key, R.drawable.switchoff, shadowOf(icon.getDrawable()).getCreatedFromResId());

            icon.performClick();
            // The default of false here likewise proves a stored true.
            assertTrue(key, PreferenceHelper.getBoolean(activity, key, false));
            assertEquals(key, R.drawable.switchon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void opensWithTheStoredState() {
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "RREF_MES_ONOFF", false);

        Activity activity = Robolectric.buildActivity(Settings.class, new Intent()).setup().get();

        assertEquals(R.drawable.switchoff,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_smsonoff)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.switchon,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_callonoff)).getDrawable()).getCreatedFromResId());
    }
}

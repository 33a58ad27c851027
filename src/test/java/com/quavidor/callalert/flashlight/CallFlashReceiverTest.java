/*
 * Robolectric tests that feed phone-state broadcasts straight into CallReceiver123.onReceive and
 * watch the torch through a record of every torch change. Setup lists camera "0" with no flash and
 * camera "1" with one, so a blink shows that the receiver found the camera with a flash. The
 * after-method sends IDLE, clears flash_prefs and nulls PhoneCallReceiver's static camera manager,
 * so no blinking or shared state carries into the next test. The checks are timed: a blink is an
 * on followed by an off, and "stays off" means no on within 1.3 s.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.quavidor.callalert.flashlight.Receiver.CallReceiver123;
import com.quavidor.callalert.flashlight.Receiver.PhoneCallReceiver;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Receiver/CallReceiver123: the torch blinks while a call rings, within the alert switches. */
@RunWith(RobolectricTestRunner.class)
public class CallFlashReceiverTest {

    private Application app;
    private CameraManager cameraManager;
    private AudioManager audioManager;
    /**
     * Synchronized because the torch recorder appends to it while the test thread reads. Sublist
     * reads also hold its lock, as views of a synchronized list require.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Normal mode is the baseline; the tests that need another ringer mode set it themselves.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The first camera listed has no flash unit, as on some devices.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        TestHost.addFlashCamera(cameraManager, "1", CameraCharacteristics.LENS_FACING_BACK);
        TestHost.recordTorch(cameraManager, torch);
    }

    @After
    public void endCall() {
        send(TelephonyManager.EXTRA_STATE_IDLE);
        app.getSharedPreferences("flash_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        PhoneCallReceiver.cameraManager = null;
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
    }

    private void send(String state) {
        send(phoneState(state));
    }

    private void send(Intent intent) {
        new CallReceiver123().onReceive(app, intent);
    }

    /**
     * Looks only at changes recorded from index from onward. It waits for a true followed later by
     * a false, one full on-off blink; earlier entries belong to earlier steps.
     */
    private void waitForBlink(int from) {
        TestHost.waitFor(() -> {
            synchronized (torch) {
                List<Boolean> changes = torch.subList(from, torch.size());
                int on = changes.indexOf(true);
                return on >= 0 && changes.subList(on, changes.size()).contains(false);
            }
        });
    }

    private void assertTorchStaysOffAfter(int changes) throws InterruptedException {
        // Gives the receiver 1.3 s in which a blink could start; any true recorded after the given
        // index fails the test.
        Thread.sleep(1300);
        synchronized (torch) {
            assertFalse(torch.subList(changes, torch.size()).contains(true));
        }
    }

    private void assertRingingDoesNotBlink() throws InterruptedException {
        // Index of the first change this ringing could cause.
        int before = torch.size();
        send(TelephonyManager.EXTRA_STATE_RINGING);
        assertTorchStaysOffAfter(before);
    }

    @Test
    public void ringingBlinksTheTorchUntilTheCallIsIdle() throws Exception {
        // Switching off the vibrate alert prepares the move to vibrate mode while the call is
        // still ringing.
        PreferenceHelper.putBoolean(app, "RREF_VIBRATION_ONOFF", false);
        send(TelephonyManager.EXTRA_STATE_RINGING);
        waitForBlink(0);

        // The ringer going to a switched-off mode while ringing does not keep the end of the call out.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        send(TelephonyManager.EXTRA_STATE_IDLE);
        int afterIdle = torch.size();
        // The torch must already be off once IDLE has been handled, not only after the next blink
        // period.
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
        // Answering a call after idle must not start blinking again.
        send(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTorchStaysOffAfter(afterIdle);
        send(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void callSwitchOffDoesNotBlink() throws Exception {
        PreferenceHelper.putBoolean(app, "RREF_CALL_ONOFF", false);
        assertRingingDoesNotBlink();
    }

    @Test
    public void batteryAtFifteenPercentDoesNotBlinkUnlessBatterySwitchIsOff() throws Exception {
        // A sticky battery broadcast puts the level at 15 of 100. With the battery switch at its
        // default, ringing must not blink.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        send(TelephonyManager.EXTRA_STATE_RINGING);
        assertTorchStaysOffAfter(0);

        // With the battery switch off, the same level no longer stops the blink; before marks
        // where the new changes begin.
        PreferenceHelper.putBoolean(app, "RREF_BATTERY_ONOFF", false);
        int before = torch.size();
        send(TelephonyManager.EXTRA_STATE_RINGING);
        waitForBlink(before);
    }

    @Test
    public void ringerModeWithItsSwitchOffDoesNotBlink() throws Exception {
        String[] keys = {"RREF_VIBRATION_ONOFF", "RREF_SILENT_ONOFF", "RREF_NORMAL_ONOFF"};
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
                AudioManager.RINGER_MODE_NORMAL};
        for (int i = 0; i < modes.length; i++) {
            for (String key : keys) {
                // Each round switches off only the alert for the mode about to be set and switches
                // the other two on, so that one switch alone must stop the blink. Round 0:
                // vibration off, silent and normal on, ringer on vibrate.
                PreferenceHelper.putBoolean(app, key, !key.equals(keys[i]));
            }
            audioManager.setRingerMode(modes[i]);
            assertRingingDoesNotBlink();
        }
    }
}

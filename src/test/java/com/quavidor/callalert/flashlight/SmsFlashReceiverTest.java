/*
 * Sends an SMS_RECEIVED broadcast and records, through a shadow of the legacy Camera class, every
 * flash mode the receiver sets. The FlashCamera shadow gives the camera a flash that supports
 * torch, or only "off" when offOnly is set, and logs each setParameters call. flashModesSet and
 * offOnly are static and outlive a test, so setUp resets both. A full blink reads torch, off,
 * torch, off. A camera without torch must be released with nothing set, and with the SMS switch
 * off only a toast appears.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.quavidor.callalert.flashlight.Fragments.FlashFragment;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Receiver/IncommingSMSReceiver: an incoming SMS blinks the torch unless the SMS switch is off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsFlashReceiverTest.FlashCamera.class)
public class SmsFlashReceiverTest {

    /** A legacy camera with a flash, as a device reports it; records the flash modes set on it and its release. */
    @Implements(Camera.class)
    public static class FlashCamera extends ShadowCamera {
        static final List<String> flashModesSet = new ArrayList<>();
        /** When set, the camera reports "off" as its only flash mode, like a camera without a torch. */
        static boolean offOnly;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // offOnly forces "off" as the only supported mode on every read. Otherwise a null
            // flash mode is filled in as off with off and torch supported, and any mode already
            // set is kept, so later reads see what the receiver set.
            Camera.Parameters parameters = super.getParameters();
            if (offOnly) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
            } else if (parameters.getFlashMode() == null) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                shadowOf(parameters).setSupportedFlashModes(
                        Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
            }
            return parameters;
        }

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(parameters);
            // Appends the mode carried by each setParameters call, in call order.
            flashModesSet.add(parameters.getFlashMode());
        }

        @Implementation
        @Override
        protected void release() {
            super.release();
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FlashCamera.flashModesSet.clear();
        FlashCamera.offOnly = false;
    }

    private void receiveSms() {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // Idling the main looper delivers the broadcast and runs whatever work the receiver posts
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsBlinksTheTorchAndLeavesItOff() {
        receiveSms();
        assertEquals(Arrays.asList(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF), FlashCamera.flashModesSet);
    }

    @Test
    public void cameraWithoutTorchModeIsReleasedWithoutBlinking() {
        FlashCamera.offOnly = true;
        receiveSms();
        assertTrue(FlashCamera.flashModesSet.isEmpty());
        // The camera held in FlashFragment's static field must be released.
        assertTrue(shadowOf(FlashFragment.camera).isReleased());
    }

    @Test
    public void smsSwitchOffDoesNotBlink() {
        PreferenceHelper.putBoolean(app, "RREF_MES_ONOFF", false);
        receiveSms();
        // The toast still appears although nothing blinks.
        assertEquals("message received", ShadowToast.getTextOfLatestToast());
        assertTrue(FlashCamera.flashModesSet.isEmpty());
    }
}

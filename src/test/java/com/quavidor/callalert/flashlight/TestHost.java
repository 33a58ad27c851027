/*
 * Gives the Robolectric tests their shared set-up: shadow cameras that report a flash, a recorder
 * of torch on/off changes, ready-built Contact objects, and a poll that idles the main looper
 * until a condition holds. addFlashCamera and recordTorch work as a pair, because the recorder
 * keeps only changes from cameras whose characteristics report a flash. The torch callback runs on
 * the looper of the registering thread, so a test reads the recorded list only after waitFor or
 * another idle.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.quavidor.callalert.flashlight.contacts.Contact;

import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Set-up shared by the tests: a camera with a flash, a torch recorder, a stored contact, and a bounded wait. */
public final class TestHost {

    private TestHost() {
    }

    /** Adds a camera with a flash, facing as given, to the host's camera service. */
    public static void addFlashCamera(CameraManager cameraManager, String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // recordTorch checks this key, so without it this camera's torch changes would not be
        // recorded.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(cameraManager).addCamera(id, characteristics);
    }

    /** Adds each torch change of the host's cameras with a flash to changes, in order. */
    public static void recordTorch(final CameraManager cameraManager, final List<Boolean> changes) {
        // A null handler makes the callback run on the current thread's looper, so changes reach
        // the list only when that looper is idled.
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // A camera without a flash unit has no torch to light.
                try {
                    // Boolean.TRUE.equals also treats a missing key, where get returns null, as
                    // "no flash" instead of throwing on unboxing.
                    if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(cameraId)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        changes.add(enabled);
                    }
                } catch (CameraAccessException e) {
                    // The callback cannot throw the checked exception, so it becomes an
                    // AssertionError that fails the test.
                    throw new AssertionError(e);
                }
            }
        }, null);
    }

    /** A contact as the stored contact list holds it. */
    public static Contact contact(long id, String name, String number) {
        Contact contact = new Contact();
        contact.setContactId(id);
        contact.setDisplayName(name);
        contact.setPrimaryPhoneNumber(number);
        // The number goes into phoneNumbers as well as being set as the primary number.
        contact.phoneNumbers.add(number);
        return contact;
    }

    /** Idles the main looper every 50 ms until the condition holds; fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is tested before any idling, so one that already holds returns at once;
        // each failed check idles, then sleeps 50 ms, and the check after 100 of those rounds
        // (about 5 s of sleep) fails the test.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 100) {
                fail("condition not met within 5 s");
            }
            // Runs the tasks posted to the main looper, such as results that background work posts
            // back, before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

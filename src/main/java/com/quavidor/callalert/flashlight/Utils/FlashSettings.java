/*
 * Runs a torch strobe on a thread that the caller starts, steered by public volatile fields that
 * the screen writes and reads across threads. The screen sets the durations, starts a thread on
 * the single instance and later sets stopRequested. run() checks that flag between torch switches
 * and before every POLL_MS slice of each pause, so a stop takes effect within about 20 ms. Because
 * run() is synchronized, its end state (torch off, both flags cleared) is reached before another
 * run can begin.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * The shared strobe of the flash tab. Run on a thread, it switches the camera torch on for
 * onDuration ms and off for offDuration ms until stopRequested is set, then leaves the torch off
 * and clears active. A problem is left as text in message for the screen to pick up.
 */
public class FlashSettings implements Runnable {

    private static final String TAG = "FlashSettings";
    /** Longest single sleep, so a stop request is seen within this many milliseconds. */
    private static final long POLL_MS = 20;
    private static FlashSettings instance;

    /** True while run() is strobing. */
    public volatile boolean active = false;
    /** Set to end the running strobe; run() clears it when it ends. */
    public volatile boolean stopRequested = false;
    /** Last problem met by run(), "" when none; the screen reads and clears it. */
    public volatile String message = "";
    /** Milliseconds the torch stays on in each flash. */
    public volatile double onDuration = 500;
    /** Milliseconds the torch stays off between flashes. */
    public volatile double offDuration = 500;

    private FlashSettings() {
    }

    public static synchronized FlashSettings getInstance() {
        if (instance == null) {
            instance = new FlashSettings();
        }
        return instance;
    }

    /**
     * One strobe at a time: a second thread started while one is still ending waits for it.
     */
    @Override
    public synchronized void run() {
        // setTorchMode was added in API 23, so older devices only get the message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            message = "Flash strobe needs Android 6.0 or later.";
            return;
        }
        CameraManager cameraManager = (CameraManager) PreferenceManager.appContext
                .getSystemService(Context.CAMERA_SERVICE);
        // null here means either no camera has a flash or the camera list could not be read; in
        // both cases the torch is never touched.
        String cameraId = findFlashCamera(cameraManager);
        if (cameraId == null) {
            message = "No camera flash found.";
            return;
        }
        // active is set only once a flash camera is found, so the early returns above leave it
        // false.
        active = true;
        try {
            while (!stopRequested) {
                cameraManager.setTorchMode(cameraId, true);
                // The double durations are cut to whole milliseconds. pause treats anything under
                // 1 as 1, so a zero setting gives a fast flicker rather than a busy loop.
                pause((long) onDuration);
                cameraManager.setTorchMode(cameraId, false);
                // Checking again after switching off means a stop during the on phase does not
                // wait through one more off phase.
                if (stopRequested) {
                    break;
                }
                pause((long) offDuration);
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.w(TAG, "run: torch not available", e);
            message = "The flash is in use or not available.";
        } catch (InterruptedException e) {
            // Restores the interrupt status so the thread's owner can still see it; the strobe
            // ends as if it had been stopped.
            Thread.currentThread().interrupt();
        } finally {
            try {
                // This runs on every exit (stop, error or interrupt), so the torch is switched off
                // whichever way the loop ended.
                cameraManager.setTorchMode(cameraId, false);
            } catch (CameraAccessException | IllegalArgumentException e) {
                Log.w(TAG, "run: could not switch the torch off", e);
            }
            // Clearing the flag here readies the instance for the next run without the caller
            // having to reset it.
            stopRequested = false;
            active = false;
        }
    }

    /** Sleeps for ms, or less when a stop is requested in the meantime. */
    private void pause(long ms) throws InterruptedException {
        // uptimeMillis is not moved by wall-clock changes. Example: 500 ms is slept in 20 ms
        // slices, about 25 of them, with stopRequested checked before each slice.
        long end = SystemClock.uptimeMillis() + Math.max(1, ms);
        long left;
        while (!stopRequested && (left = end - SystemClock.uptimeMillis()) > 0) {
            Thread.sleep(Math.min(left, POLL_MS));
        }
    }

    /** Id of the first camera that has a flash, or null. */
    private static String findFlashCamera(CameraManager cameraManager) {
        if (cameraManager == null) {
            return null;
        }
        try {
            // The first id that reports FLASH_INFO_AVAILABLE as true is used; a null value counts
            // as no flash.
            for (String id : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            Log.w(TAG, "findFlashCamera: camera list not available", e);
        }
        return null;
    }
}

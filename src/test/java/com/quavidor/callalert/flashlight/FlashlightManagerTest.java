package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.quavidor.callalert.flashlight.Fragments.FlashlightManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** FlashlightManager: which camera it lights, and the blink and SOS patterns it drives. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightManagerTest {

    private CameraManager cameraManager;
    private FlashlightManager manager;
    private final List<Boolean> states = Collections.synchronizedList(new ArrayList<Boolean>());
    private final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        TestHost.addFlashCamera(cameraManager, "0", CameraCharacteristics.LENS_FACING_FRONT);
        TestHost.addFlashCamera(cameraManager, "1", CameraCharacteristics.LENS_FACING_BACK);
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                synchronized (states) {
                    states.add(enabled);
                    times.add(System.nanoTime() / 1000000);
                }
            }
        }, null);
        manager = new FlashlightManager(app);
        manager.initializeFlashlightManager();
    }

    @After
    public void tearDown() {
        if (manager.isBlinking()) {
            manager.stopBlink();
        }
    }

    private void waitForChanges(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (states.size() < count) {
            assertTrue("only " + states.size() + " torch changes", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private long gap(int from, int to) {
        return times.get(to) - times.get(from);
    }

    private void assertStopLeavesTorchOff() throws InterruptedException {
        manager.stopBlink();
        int after = states.size();
        Thread.sleep(300);
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
        assertEquals(after, states.size());
        assertFalse(manager.isFlashlightOn());
    }

    @Test
    public void lightsTheBackCameraWithFlash() {
        manager.turnOnFlashlight();
        assertTrue(shadowOf(cameraManager).getTorchMode("1"));
        manager.turnOffFlashlight();
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
        assertEquals(2, states.size());
    }

    @Test
    public void blinkTogglesEveryDelayAndStopLeavesTorchOff() throws Exception {
        manager.startBlink(150);
        waitForChanges(5, 5000);
        for (int i = 0; i < 5; i++) {
            assertEquals(i % 2 == 0, states.get(i));
        }
        for (int i = 1; i < 5; i++) {
            assertTrue("gap " + i + " " + gap(i - 1, i), gap(i - 1, i) >= 140);
        }
        assertStopLeavesTorchOff();
    }

    @Test
    public void sosFlashesShortLongShortThenPausesAndStopLeavesTorchOff() throws Exception {
        manager.startSOS();
        waitForChanges(19, 10000);
        for (int i = 0; i < 19; i++) {
            assertEquals(i % 2 == 0, states.get(i));
        }
        for (int flash = 0; flash < 9; flash++) {
            long nominal = flash >= 3 && flash < 6 ? 200 : 100;
            long on = gap(2 * flash, 2 * flash + 1);
            assertTrue("flash " + flash + " lit " + on + " ms", on >= nominal - 10);
        }
        assertTrue(gap(0, 5) < gap(6, 11));
        assertTrue(gap(12, 17) < gap(6, 11));
        assertTrue("pause " + gap(17, 18), gap(17, 18) >= 1090);
        assertStopLeavesTorchOff();
    }
}

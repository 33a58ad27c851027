/*
 * Exercises the flash tab, FlashFragmentNew2, inside MainActivity with two fake flash cameras:
 * front "0" and back "1". A torch callback records every change in torch and its millisecond time
 * in times. It can also stall background calls like a slow camera service, which lets tests check
 * pattern order, timing gaps and races with wheel moves. launch builds the activity and finds the
 * tab's view, and moveWheel pages the mode wheel. Blinking runs off the main thread, so tests wait
 * on the record before asserting. tearDown presses power again when the button shows power_on, so
 * a running pattern does not carry into the next test.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Fragments.FlashFragmentNew2;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The flash tab of MainActivity: power button, mode wheel (blink and SOS) and the alert-switch labels. */
@RunWith(RobolectricTestRunner.class)
public class FlashTabTest {

    private Application app;
    private CameraManager cameraManager;
    /**
     * Synchronized because background torch calls append while the test reads. torch and times are
     * appended together under the torch lock, so index i in both lists refers to the same change.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());
    /** When each torch change in torch happened, in ms. */
    private final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());
    private ActivityController<MainActivity> controller;
    private View tab;
    /** How many of the next background torch calls take 300 ms, as a slow camera service may. */
    private volatile int slowTorchCalls;
    /**
     * Counted down the first time a background call is stalled, so a test can act while that
     * camera call is still in progress.
     */
    private final CountDownLatch inSlowTorchCall = new CountDownLatch(1);

    @Before
    public void setUp() {
        TestProvider.install();
        app = RuntimeEnvironment.getApplication();
        // Grants these permissions before any activity starts, so the code under test finds them
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        TestHost.addFlashCamera(cameraManager, "0", CameraCharacteristics.LENS_FACING_FRONT);
        TestHost.addFlashCamera(cameraManager, "1", CameraCharacteristics.LENS_FACING_BACK);
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                synchronized (torch) {
                    // nanoTime divided by 1000000 gives a monotonic millisecond clock that
                    // wall-clock changes cannot move. It is used only for differences in gap.
                    times.add(System.nanoTime() / 1000000);
                    torch.add(enabled);
                }
                // Only callbacks running off the main looper thread are slowed, so the stall never
                // blocks the looper the test idles. Each slowed call uses up one of
                // slowTorchCalls.
                if (Looper.myLooper() != Looper.getMainLooper() && slowTorchCalls > 0) {
                    slowTorchCalls--;
                    inSlowTorchCall.countDown();
                    takeTime(300);
                }
            }
        }, null);
    }

    @After
    public void tearDown() {
        ImageButton power = tab == null ? null : (ImageButton) tab.findViewById(R.id.btn_start);
        // Presses power only while the button shows the on image, so a test that already switched
        // the light off does not turn it back on.
        if (power != null && shadowOf(power.getDrawable()).getCreatedFromResId() == R.drawable.power_on) {
            power.performClick();
        }
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the pending main-looper work so the pager's fragments exist before they are
        // searched.
        ShadowLooper.idleMainLooper();
        // If no FlashFragmentNew2 is attached, tab stays null and later findViewById calls throw.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlashFragmentNew2) {
                tab = fragment.getView();
            }
        }
    }

    private boolean isOn() {
        synchronized (torch) {
            return !torch.isEmpty() && torch.get(torch.size() - 1);
        }
    }

    private void moveWheel(int pages) {
        ViewPager wheel = tab.findViewById(R.id.selection_wheel_view_pager);
        // The jump is made without smooth scrolling so the page changes at once; idling then lets
        // the page-change handling run.
        wheel.setCurrentItem(wheel.getCurrentItem() + pages, false);
        ShadowLooper.idleMainLooper();
    }


    private static void takeTime(long ms) {
        boolean interrupted = false;
        // Keeps sleeping until the deadline even through interrupts, then restores the interrupt
        // flag so the caller can still see it.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                // The remaining time can reach zero or below between the loop check and this line.
                // Math.max keeps the argument at least 1, since Thread.sleep rejects negative
                // values.
                Thread.sleep(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private long gap(int from, int to) {
        // Milliseconds between the changes recorded at indexes from and to.
        return times.get(to) - times.get(from);
    }

    private String label(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void powerButtonTurnsBackTorchOnAndOff() {
        launch();
        tab.findViewById(R.id.btn_start).performClick();
        assertTrue(shadowOf(cameraManager).getTorchMode("1"));
        // Exactly one change, to on, is recorded, and it is the back camera "1" that is lit.
        assertEquals(Collections.singletonList(true), torch);
        tab.findViewById(R.id.btn_start).performClick();
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
    }

    @Test
    public void sosModeWhileOnFlashesShortLongShortThenPauses() {
        launch();
        tab.findViewById(R.id.btn_start).performClick();
        // The move first turns the steady light off, then the pattern starts.
        final int start = torch.size() + 1;
        // Eleven pages select SOS. The 19 awaited changes alternate on and off starting with on:
        // three short flashes, three long ones, three short ones, then the first on of the next
        // round.
        moveWheel(11);
        TestHost.waitFor(() -> torch.size() >= start + 19);
        for (int i = 0; i < 19; i++) {
            assertEquals(i % 2 == 0, torch.get(start + i));
        }
        // The span of the first three flashes must be shorter than the span of the three long
        // flashes.
        assertTrue(gap(start, start + 5) < gap(start + 6, start + 11));
        assertTrue(gap(start + 12, start + 17) < gap(start + 6, start + 11));
        // The pause runs from the last off of one round to the first on of the next and must be at
        // least 1090 ms; the message shows the measured gap on failure.
        assertTrue("pause " + gap(start + 17, start + 18), gap(start + 17, start + 18) >= 1090);
    }

    @Test
    public void wheelMoveWhileOnBlinksUntilPowerOff() throws Exception {
        launch();
        tab.findViewById(R.id.btn_start).performClick();
        final int before = torch.size();
        // Ten pages select blinking. The first change may be the steady light going off, so only
        // entries 1 to 4 are compared, expecting a period of two.
        moveWheel(10);
        TestHost.waitFor(() -> torch.size() >= before + 5);
        List<Boolean> blink = new ArrayList<>(torch.subList(before, before + 5));
        assertEquals(blink.get(1), blink.get(3));
        assertEquals(blink.get(2), blink.get(4));
        assertTrue(blink.get(3) != blink.get(4));

        tab.findViewById(R.id.btn_start).performClick();
        // A real 500 ms lets the blink thread notice the stop before both the camera and the last
        // recorded change are checked.
        Thread.sleep(500);
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
        assertFalse(isOn());
    }

    @Test
    public void labelsFollowStoredSwitches() {
        // The call and notification switches are stored off before launch. The message switch has
        // no stored value and must still read on.
        PreferenceHelper.putBoolean(app, "RREF_CALL_ONOFF", false);
        PreferenceHelper.putBoolean(app, "RREF_NOTI_ONOFF", false);
        launch();
        assertEquals("off", label(R.id.tv_callonoff));
        assertEquals("on", label(R.id.tv_msgonoff));
        assertEquals("off", label(R.id.tv_notionoff));

        PreferenceHelper.putBoolean(app, "RREF_CALL_ONOFF", true);
        PreferenceHelper.putBoolean(app, "RREF_MES_ONOFF", false);
        // Pause and resume, without relaunching, must make the labels pick up values stored while
        // the tab was showing.
        controller.pause().resume();
        assertEquals("on", label(R.id.tv_callonoff));
        assertEquals("off", label(R.id.tv_msgonoff));
        assertEquals("off", label(R.id.tv_notionoff));
    }

    @Test
    public void wheelMoveWhileOffLeavesTorchOffUntilStartBlinksTheChosenMode() throws Exception {
        launch();
        moveWheel(10);
        // With the light off, a wheel move must record no change at all within 400 ms.
        Thread.sleep(400);
        assertTrue(torch.isEmpty());

        tab.findViewById(R.id.btn_start).performClick();
        TestHost.waitFor(() -> torch.size() >= 3);
        // Blinking begins with the light on: on, off, on.
        assertEquals(Arrays.asList(true, false, true), torch.subList(0, 3));
    }

    @Test
    public void lightGoesOffWithTheScreen() {
        launch();
        tab.findViewById(R.id.btn_start).performClick();
        // Tearing the activity down with the light on must leave the back camera off.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
    }

    @Test
    public void powerButtonWithNoBackFlashCameraLightsNothing() {
        // Only the front camera "0" is left, so the press must light nothing, although the button
        // still switches to power_on.
        shadowOf(cameraManager).removeCamera("1");
        launch();
        tab.findViewById(R.id.btn_start).performClick();
        assertTrue(torch.isEmpty());
        assertEquals(R.drawable.power_on, shadowOf(((ImageButton) tab.findViewById(R.id.btn_start)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wheelBackToSteadyModeLeavesTorchOn() throws Exception {
        launch();
        tab.findViewById(R.id.btn_start).performClick();
        // The first background torch call after the move stalls for 300 ms. The wheel moves two
        // more pages, back to steady mode per the test name, while the blink thread is inside that
        // call. After 500 ms the back torch must still be on.
        slowTorchCalls = 1;
        moveWheel(10);
        assertTrue(inSlowTorchCall.await(5, TimeUnit.SECONDS));
        moveWheel(2);
        Thread.sleep(500);
        assertTrue(shadowOf(cameraManager).getTorchMode("1"));
    }
}

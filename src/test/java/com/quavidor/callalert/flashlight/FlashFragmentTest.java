/*
 * Drives FlashFragment inside MainActivity under Robolectric: it turns the fragment's wheel with
 * synthetic touches, presses start, and watches the torch changes that TestHost records from a
 * fake back flash camera. The strobe runs on its own thread while the main looper only moves when
 * advance idles it, so each check first polls with TestHost.waitFor and only then asserts. The
 * torch list is the state shared between the camera recording and the test, and isOn reads its
 * last entry. After the strobe is running, the test checks that it stops, that a start and stop
 * made together light nothing, and that turning the wheel back lowers the seek bar.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Fragments.FlashFragment;
import com.quavidor.callalert.flashlight.Utils.FlashSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Fragments/FlashFragment in MainActivity: the strobe runs at the frequency the wheel picks, and stops. */
@RunWith(RobolectricTestRunner.class)
public class FlashFragmentTest {

    private CameraManager cameraManager;
    /**
     * Synchronized because torch changes may be appended from the strobe thread while the test
     * reads. Compound reads such as isOn also lock the list.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());

    @Before
    public void setUp() {
        TestProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" is the only flash camera here, and it faces back. Later assertions read its
        // torch mode by that id.
        TestHost.addFlashCamera(cameraManager, "0", CameraCharacteristics.LENS_FACING_BACK);
        // Every torch change is appended in order, true meaning on.
        TestHost.recordTorch(cameraManager, torch);
    }

    /** Drags the wheel through the points at from to to 18-degree steps, backwards when to is lower. */
    private static void turn(View wheel, int from, int to) {
        // All events share one down time and one event time, so the wheel can only react to the
        // positions.
        long now = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // The step moves by the sign of to - from. From 0 to 28 it sends 29 points upward, and
        // from 28 to 24 it sends 28, 27, 26, 25, 24 downward. The exit check comes after the send,
        // so equal from and to sends a single down.
        for (int step = from; ; step += Integer.signum(to - from)) {
            // Points lie on a circle of radius 100 around the wheel's own origin, 18 degrees
            // apart, so 20 steps make a full turn and 28 steps sweep 504 degrees.
            double angle = Math.toRadians(18 * step);
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    (float) (100 * Math.cos(angle)), (float) (100 * Math.sin(angle)), 0));
            // Only the first point is a down; every later point is a move.
            action = MotionEvent.ACTION_MOVE;
            if (step == to) {
                break;
            }
        }
        // The finger lifts at (100, 0), which is the 0-degree point.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    private boolean isOn() {
        synchronized (torch) {
            // An empty history counts as off; otherwise the latest recorded change decides.
            return !torch.isEmpty() && torch.get(torch.size() - 1);
        }
    }

    private void waitForTorch(final boolean on) {
        TestHost.waitFor(() -> isOn() == on);
    }

    private static void advance(long ms) throws InterruptedException {
        // Runs the main-looper tasks due within ms of fake time, then sleeps 100 ms of real time
        // so the strobe thread can act on them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(100);
    }

    @Test
    public void strobeFlashesAtTheChosenFrequencyAndStops() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlashFragment fragment = new FlashFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View screen = fragment.getView();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView1).getVisibility());
        turn(screen.findViewById(R.id.imageView1), 0, 28);
        screen.findViewById(R.id.btn_start).performClick();
        waitForTorch(true);
        // The light must still be on after 90 ms of looper time but off once 20 more have passed;
        // the same holds for the off phase. This pins each phase between 90 and 110 ms of looper
        // time.
        advance(90);
        assertTrue(isOn());
        advance(20);
        waitForTorch(false);
        advance(90);
        assertFalse(isOn());
        advance(20);
        waitForTorch(true);

        // A second press of the same button stops the strobe.
        screen.findViewById(R.id.btn_start).performClick();
        advance(20);
        // Waits for the stop to reach the shared FlashSettings.active flag before reading the
        // camera.
        TestHost.waitFor(() -> !FlashSettings.getInstance().active);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        // The history may not grow during 300 ms after the stop, which shows no strobe step
        // outlived it.
        int changes = torch.size();
        advance(300);
        assertEquals(changes, torch.size());

        // A stop made before the strobe thread runs is kept.
        synchronized (FlashSettings.getInstance()) {
            // Both clicks run while the test holds the FlashSettings instance's monitor, so any
            // code synchronizing on that instance waits until both are done.
            screen.findViewById(R.id.btn_start).performClick();
            screen.findViewById(R.id.btn_start).performClick();
        }
        advance(300);
        // Only the changes after the earlier stop are checked, and none of them may be on.
        assertFalse(torch.subList(changes, torch.size()).contains(true));

        // Turning the wheel back lowers the frequency.
        SeekBar speed = screen.findViewById(R.id.sos_seekbar);
        // The progress is read before the 5-point backward drag from 28 to 24.
        int fast = speed.getProgress();
        turn(screen.findViewById(R.id.imageView1), 28, 24);
        assertTrue(speed.getProgress() < fast);
    }
}

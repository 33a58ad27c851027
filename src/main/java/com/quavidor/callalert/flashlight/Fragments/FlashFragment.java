/*
 * Controls a camera-flash flasher. A scroll wheel and a 0–20 seek bar pick a frequency, and
 * applyFrequency turns it into on and off durations stored in the shared FlashSettings singleton.
 * The power button starts a new thread running that FlashSettings object, or sets its stop flag.
 * The camera sits in a static field: hasFlash opens it in onCreateView, bindViews releases it when
 * the flasher is not active, and onDestroy releases it. Labels for the call, message and
 * notification preferences refresh on resume and when request code 101 comes back. The class also
 * holds torch helpers that cycle on and off through a Handler, and a self-restarting SOS task.
 */
package com.quavidor.callalert.flashlight.Fragments;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidor.callalert.flashlight.Activity.Settings;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.FlashSettings;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;
import com.quavidor.callalert.flashlight.wheel.view.Wheel;

import java.util.List;

public class FlashFragment extends Fragment {
    SeekBar seekBar;
    /**
     * Briefly holds a slider step in frequectUp and frequecyDown, then applyFrequency overwrites
     * it with the frequency in Hz.
     */
    private double frequencyHz = 0;
    /**
     * Slider maximum. Through frequencyFor, position 20 maps to 1 + (20 - 10) = 11 Hz.
     */
    private final int maxFrequency = 20;

    public static Boolean onoff = true;
    private Handler handler = new Handler();
    /**
     * Static, so the same Camera object is seen by every instance of this fragment and outlives
     * any single view.
     */
    public static Camera camera;
    public static Camera.Parameters parameters;
    Context context;
    boolean hasFlash, flashOn = false, autoRestart = true, sosRunning = false;
    public final Handler mHandler = new Handler();
    private Camera.Parameters onParameters;
    private Camera.Parameters offParameters;
    private Thread strobeThread;
    private FlashSettings flashSettings;
    SosPatternTask sosTask = new SosPatternTask();
    Wheel wheel;
    TextView frequencyText;
    /**
     * wheelPosition is the last position reported by the wheel and is kept signed.
     * lastWheelPosition changes only on even positions while scrolling back. frequencyValue is the
     * number shown in frequencyText.
     */
    int frequencyValue = 0, wheelPosition = 0, lastWheelPosition = 0;

    ImageButton toggleButton;

    TextView callToggleText;

    TextView messageToggleText;

    TextView notificationToggleText;

    LinearLayout settingsLayout;
    public final Runnable mShowToastRunnable = new Runnable() {
        @Override
        public void run() {

            showMessage();

        }
    };


    public FlashFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flash_view, container, false);
        context = getActivity();
        // Opening the camera here is a side effect of the check, and it has to happen before
        // bindViews, which may release that camera.
        hasFlash = hasFlash();
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        wheel = (Wheel) rootView.findViewById(R.id.imageView1);
        frequencyText = (TextView) rootView.findViewById(R.id.text_freq);
        seekBar = (SeekBar) rootView.findViewById(R.id.sos_seekbar);
        toggleButton = (ImageButton) rootView.findViewById(R.id.btn_start);
        callToggleText = (TextView) rootView.findViewById(R.id.tv_callonoff);
        messageToggleText = (TextView) rootView.findViewById(R.id.tv_msgonoff);
        notificationToggleText = (TextView) rootView.findViewById(R.id.tv_notionoff);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.lin_settings);
        wheel.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        // The same instance is the Runnable for the strobe thread, so durations written by
        // applyFrequency go straight to the running flasher.
        flashSettings = FlashSettings.getInstance();

        // Release the camera unless the flasher is active; stop binding if there is none
        if (!flashSettings.active) {
            try {
                if (camera == null) {
                    return;
                }
                camera.release();
            } catch (RuntimeException e) {
                // A release that throws also skips the rest of the binding, so no listeners are
                // attached.
                return;
            }
        }
        refreshToggleLabels();
        seekBar.setProgress(0);
        // Slider position 0 maps to 0.1 Hz, a 10000 ms period, so the durations start out clamped
        // by applyFrequency.
        applyFrequency(0);
        wheel.setOnScrollListener(new Wheel.WheelScrollListener() {
            @Override
            public void onPositionChanged(Wheel wheel, float offset, int position) {
                //forword Scroll: the position grew since the last callback
                if (position > wheelPosition) {
                    wheelPosition = position;
                    // Only even positions count. For example, position 14 shows 14 - 10 = 4 and
                    // moves the slider up by one step.
                    if (position % 2 == 0) {
                        frequencyValue = position - 10;
                        frequencyText.setText(frequencyValue + "");
                        frequectUp();
                    }
                } else {
                    //reverse scroll
                    wheelPosition = position;
                    // A position lower than the last one lands here. The text changes only on even
                    // positions, but frequecyDown runs on every callback in this branch.
                    position = Math.abs(position);
                    if (position % 2 == 0) {
                        frequencyValue = position - 10;
                        if (lastWheelPosition > wheelPosition) {
                            frequencyValue = frequencyValue - 1;
                            frequencyText.setText(frequencyValue + "");

                        } else {
                            frequencyValue = frequencyValue + 1;
                            frequencyText.setText(frequencyValue + "");

                        }
                        lastWheelPosition = wheelPosition;
                    }

                    frequecyDown();
                }

            }

            @Override
            public void onScroll(Wheel wheel, float offset, int position) {
                Log.e("TAG", "onScroll:>>> " + position + "   " + offset);
            }

            @Override
            public void onScrollFinished(Wheel wheel, float offset, int position) {

            }
        });
        seekBar.setMax(maxFrequency);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls in frequectUp and frequecyDown already call
                // applyFrequency themselves, so only user drags are applied here, which avoids
                // applying twice.
                if (fromUser) {
                    applyFrequency(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flashOn) {
                    flashOn = true;
                    toggleButton.setImageResource(R.drawable.power_on);

                    Log.d("TAG", "onClick: sosclick");
                    // A fresh Thread is built on each switch-on, because a Thread can be started
                    // only once. It runs the shared FlashSettings Runnable.
                    strobeThread = new Thread(flashSettings);
                    strobeThread.start();

                } else {
                    flashOn = false;
                    toggleButton.setImageResource(R.drawable.power_off);

                    // Stopping sets a flag on the shared settings; it does not interrupt
                    // strobeThread.
                    flashSettings.stopRequested = true;
                }

            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlashFragment.this.getActivity(), Settings.class);
                // The activity launches Settings with code 101, the same code onActivityResult
                // checks before refreshing the labels.
                getActivity().startActivityForResult(intent, 101);
            }
        });
    }


    // Clears the pending flasher message
    public void showMessage() {
        final String message = flashSettings.message;
        // The message is cleared before the check, so each message is consumed once.
        flashSettings.message = "";
        if (!message.equals("")) {
            getActivity();
        }
    }

    public void frequectUp() {
        // Raises the slider by one step, up to 20; at 20 nothing changes.
        if (seekBar.getProgress() < maxFrequency) {
            frequencyHz = seekBar.getProgress() + 1;
            seekBar.setProgress((int) frequencyHz);
            applyFrequency((int) frequencyHz);
            Log.d("TAG", "frequectUp: ");
        }

    }

    public void frequecyDown() {
        Log.d("TAG", "frequecyDown: ");
        // Lowers the slider by one step, down to 0; at 0 nothing changes.
        if (seekBar.getProgress() > 0) {
            frequencyHz = seekBar.getProgress() - 1;
            seekBar.setProgress((int) frequencyHz);
            applyFrequency((int) frequencyHz);
            Log.d("TAG", "frequectdown: " + frequencyHz);

        }
    }

    // Splits one flash period into on and off times, keeping their ratio
    private void applyFrequency(int sliderPosition) {
        frequencyHz = frequencyFor(sliderPosition);
        if (frequencyHz <= 0) {
            frequencyHz = 1;
        }

        // A small off time is forced to 1 before dividing, so the ratio never divides by zero. For
        // example, on 100 and off 5 becomes a ratio of 100 and an on share of about 0.99.
        if (flashSettings.offDuration <= 10) {
            flashSettings.offDuration = 1;
        }

        double dutyOverOff = flashSettings.onDuration / flashSettings.offDuration;

        // dutyFraction is the on share of the period. For example, on 300 and off 100 give a ratio
        // of 3 and a share of 0.75; slider 15 means 6 Hz, a period of 166.7 ms, so on is 125 ms
        // and off is 41.7 ms.
        double dutyFraction = dutyOverOff / (dutyOverOff + 1);

        double duration = (1000.0 / frequencyHz);

        flashSettings.onDuration = dutyFraction * duration;

        flashSettings.offDuration = (1 - dutyFraction) * duration;

        // The cap applies only when both times reach 2000 ms. For example, slider 0 gives a 10000
        // ms period; an even 1:1 split gives 5000 and 5000, which both become 2000. A 3:1 split
        // (7500 and 2500) also ends at 2000 each, so the ratio is not kept.
        if (flashSettings.onDuration >= 2000 && flashSettings.offDuration >= 2000) {
            flashSettings.onDuration = 2000;
            flashSettings.offDuration = 2000;
        }
        Log.d("TAG", "setSeekbarFreqProgress: " + flashSettings.onDuration + "   " + flashSettings.offDuration);
    }

    /**
     * Positions 0–9 map to 0.1–1.0 Hz in 0.1 steps, and 10–20 map to 1–11 Hz in 1 Hz steps.
     * Positions 9 and 10 both give 1 Hz, and negative input is treated as 0.
     */
    private double frequencyFor(int sliderPosition) {
        if (sliderPosition < 0) sliderPosition = 0;
        if (sliderPosition <= 9) {
            return 0.1 + ((double) sliderPosition) / 10;
        } else {
            return 1 + (sliderPosition - 10);
        }
    }

    /**
     * Raw AsyncTask whose callbacks hand off to typed helpers. Each finished run starts a new
     * task, so the pattern repeats. isCancelled only sees the instance it is called on.
     */
    private class SosPatternTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds when the task is started as in restartSos, because execute(new
            // Void[0]) passes that Void array itself as the varargs array.
            return sosLoop((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            restartSos((Void) o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgressText((String[]) values);
        }

        @Override
        protected void onPreExecute() {

        }

        protected Void sosLoop(Void... params) {
            try {
                if (!isCancelled()) {
                    flashPattern();
                } else {
                    // Clears the current thread's interrupt flag without acting on it.
                    Thread.interrupted();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onProgressText(String... messages) {
        }

        protected void restartSos(Void aVoid) {
            new SosPatternTask().execute(new Void[0]);
        }


        /**
         * Morse SOS: three 250 ms flashes, three 750 ms flashes, then three 250 ms flashes, with
         * 750 ms gaps between the letters. The sleeps add up to 6750 ms per run. onParameters and
         * offParameters must be set before this runs.
         */
        private void flashPattern() throws InterruptedException {
            camera.setParameters(onParameters);
            Thread.sleep(250);
            camera.setParameters(offParameters);
            Thread.sleep(250);
            camera.setParameters(onParameters);
            Thread.sleep(250);
            camera.setParameters(offParameters);
            Thread.sleep(250);
            camera.setParameters(onParameters);
            Thread.sleep(250);
            camera.setParameters(offParameters);

            Thread.sleep(750);
            camera.setParameters(onParameters);
            Thread.sleep(750);
            camera.setParameters(offParameters);
            Thread.sleep(250);
            camera.setParameters(onParameters);
            Thread.sleep(750);
            camera.setParameters(offParameters);
            Thread.sleep(250);
            camera.setParameters(onParameters);
            Thread.sleep(750);
            camera.setParameters(offParameters);
            Thread.sleep(750);

            camera.setParameters(onParameters);
            Thread.sleep(250);
            camera.setParameters(offParameters);
            Thread.sleep(250);
            camera.setParameters(onParameters);
            Thread.sleep(250);
            camera.setParameters(offParameters);
            Thread.sleep(250);
            camera.setParameters(onParameters);
            Thread.sleep(250);
            camera.setParameters(offParameters);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult: " + requestCode + "   >>> " + resultCode);
        if (requestCode == 101) {
            refreshToggleLabels();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggleLabels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.release();
            Log.d("TAG", "onDestroy: ");
        }
    }

    private void refreshToggleLabels() {
        // Each preference counts as on when it has never been saved.
        final boolean callEnabled = PreferenceHelper.getBoolean(context, "RREF_CALL_ONOFF", true);
        final boolean messageEnabled = PreferenceHelper.getBoolean(context, "RREF_MES_ONOFF", true);
        final boolean notificationEnabled = PreferenceHelper.getBoolean(context, "RREF_NOTI_ONOFF", true);
        if (callEnabled) {
            callToggleText.setText("on");
            callToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            callToggleText.setText("off");
            callToggleText.setTextColor(getResources().getColor(R.color.gray));
        }
        if (messageEnabled) {
            messageToggleText.setText("on");
            messageToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            messageToggleText.setText("off");
            messageToggleText.setTextColor(getResources().getColor(R.color.gray));
        }
        if (notificationEnabled) {
            notificationToggleText.setText("on");
            notificationToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            notificationToggleText.setText("off");
            notificationToggleText.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Returns false if the camera cannot be opened, reports no flash mode, or supports no modes or
     * only "off". On success the camera stays open, and its parameters are kept in the static
     * field.
     */
    public boolean hasFlash() {
        try {
            camera = Camera.open();
        } catch (Exception e) {
            // An earlier camera left in the field may already be released.
            camera = null;
            Toast.makeText(getActivity(), "Your device not support the flashlight", Toast.LENGTH_SHORT).show();
        }

        if (camera == null)
            return false;

        parameters = camera.getParameters();

        if (parameters.getFlashMode() == null)
            return false;

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)))
            return false;

        return true;
    }

    /**
     * Turns on torch mode, then after 500 ms calls turnOffFlashLight, which schedules this method
     * again 1000 ms later. The result is an on-500 ms, off-1000 ms loop that reopens the camera
     * each cycle. Always returns true.
     */
    public boolean turnOnFlashLight() {
        if (camera != null) {
            camera.startPreview();
            Camera.Parameters parameters = camera.getParameters();

            // Below API 5 the flash mode is set through the raw parameter key instead of
            // setFlashMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else
                parameters.set("flash-mode", "torch");

            camera.setParameters(parameters);
            // Drops every pending callback on this handler, so only one scheduled toggle is ever
            // waiting.
            handler.removeCallbacksAndMessages(null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOffFlashLight();
                }
            }, 500);
        } else {
            // Camera.open throws a RuntimeException if the camera is unavailable, and nothing here
            // catches it.
            camera = Camera.open();
            camera.startPreview();
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else
                parameters.set("flash-mode", "torch");

            camera.setParameters(parameters);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOffFlashLight();
                }
            }, 500);
        }

        return true;
    }

    public boolean turnOffFlashLight() {
        if (camera != null) {
            handler.removeCallbacksAndMessages(null);
            // The next switch-on is scheduled before the camera is released and the field is set
            // to null, so it goes through the reopen branch of turnOnFlashLight.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOnFlashLight();
                }
            }, 1000);

            Camera.Parameters parameters = camera.getParameters();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            else
                parameters.set("flash-mode", "off");

            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return true;
    }

    /**
     * Same steps as turnOnFlashLight; its scheduled switch-off calls turnOffFlashLight, not
     * turnOffFlashLight1.
     */
    public boolean turnOnFlashLight1() {
        if (camera != null) {
            camera.startPreview();
            Camera.Parameters parameters = camera.getParameters();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else
                parameters.set("flash-mode", "torch");

            camera.setParameters(parameters);
            handler.removeCallbacksAndMessages(null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOffFlashLight();
                }
            }, 500);
        } else {
            camera = Camera.open();
            camera.startPreview();
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else
                parameters.set("flash-mode", "torch");

            camera.setParameters(parameters);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOffFlashLight();
                }
            }, 500);
        }

        return true;
    }

    /**
     * Same steps as turnOffFlashLight; its scheduled switch-on calls turnOnFlashLight, not
     * turnOnFlashLight1.
     */
    public boolean turnOffFlashLight1() {
        if (camera != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOnFlashLight();
                }
            }, 1000);

            Camera.Parameters parameters = camera.getParameters();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            else
                parameters.set("flash-mode", "off");

            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return true;
    }


}

/*
 * Reacts to an incoming-SMS broadcast by showing a toast and, when the message-alert preference
 * allows and a usable flash is found, running a short on/off blink. hasFlash opens the camera into
 * FlashFragment's static field and leaves it open on success. turnOnFlash then releases that
 * camera, reopens it and puts it in torch mode; turnOffFlash switches the mode off and releases
 * it. onReceive sleeps between steps, so the blink delays its return by about 200 ms. Exceptions
 * inside the blink and the helpers are swallowed.
 */
package com.quavidor.callalert.flashlight.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.quavidor.callalert.flashlight.Fragments.FlashFragment;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

import java.util.List;

/**
 * On SMS_RECEIVED, blinks the flash briefly if the SMS-alert preference is on (it defaults to
 * on). The camera is shared through FlashFragment's static camera and parameters fields.
 */
public class IncommingSMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("TAG", "onReceive: "+intent.getExtras());
        // Any other action reaching this receiver is ignored, and no toast is shown.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Toast.makeText(context, "message received", Toast.LENGTH_LONG).show();

            if (PreferenceHelper.getBoolean(context, "RREF_MES_ONOFF", true)) {
                if (hasFlash()==true) {

                    Log.d("TAG", "onReceive: smsreciver");

                    // blink pattern: '0' turns the flash on, '1' turns it off
                    try {
                        // The four characters give on, off, on, off. The pattern ends on '1', so
                        // the last step leaves the flash off and the camera released.
                        for (int i = 0; i < "0101".length(); i++) {
                            if (("0101".charAt(i)) == ('0')) {
                                turnOnFlash();
                            } else {
                                turnOffFlash();
                            }
                            try {
                                // The sleep also follows the last step, so four steps take about 4
                                // × 50 = 200 ms in all.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Camera.open fails while the camera is still held, so the camera that hasFlash or an earlier
     * step left in the shared field is released before reopening. Below HONEYCOMB nothing happens.
     */
    private void turnOnFlash()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (FlashFragment.camera!=null) {
                    FlashFragment.camera.release();
                }
                FlashFragment.camera = Camera.open();
                FlashFragment.parameters = FlashFragment.camera.getParameters();
                FlashFragment.parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                FlashFragment.camera.setParameters(FlashFragment.parameters);
                FlashFragment.camera.startPreview();
            }
        }catch (Exception e)
        {

        }
    }

    /**
     * Relies on turnOnFlash having filled the shared parameters and camera fields. After release
     * the field still refers to the released object rather than null.
     */
    private void turnOffFlash()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                FlashFragment.parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                FlashFragment.camera.setParameters(FlashFragment.parameters);
                FlashFragment.camera.stopPreview();
                FlashFragment.camera.release();
            }
        }catch (Exception e)
        {

        }
    }

    /**
     * Returns false when the camera cannot be opened, the current flash mode is null, or "off" is
     * the only supported mode; a camera it opened is then released. Otherwise the opened camera
     * stays in FlashFragment.camera.
     */
    public boolean hasFlash() {
        Camera.Parameters cameraParameters = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                FlashFragment.camera = Camera.open();
        } catch (Exception e) {
            // An earlier camera left in the field may already be released.
            FlashFragment.camera = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && FlashFragment.camera == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cameraParameters = FlashFragment.camera.getParameters();

        // A camera whose current flash mode is null is treated as having no flash, and its handle
        // is given back.
        if (cameraParameters.getFlashMode() == null) {
            FlashFragment.camera.release();
            return false;
        }
        List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();

        // Example: a supported list of just ["off"] returns false, while ["off", "torch"] returns
        // true and keeps the camera open.
        if (supportedFlashModes == null || supportedFlashModes.isEmpty()
                || (supportedFlashModes.size() == 1 && supportedFlashModes
                .get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            FlashFragment.camera.release();
            return false;
        }
        return true;
    }

}

/*
 * Switches the camera flash on and off through one of two Android camera APIs and runs blink and
 * SOS patterns on a background thread. initializeFlashlightManager must run first: it picks the
 * API and finds the camera, and turnOnFlashlight and turnOffFlashlight branch on that choice. The
 * flashlightOn and blinking flags are the state shared with the pattern threads, which toggle
 * according to flashlightOn and keep looping while blinking holds. stopBlink clears blinking,
 * interrupts the thread and waits for it, then switches the light off.
 */
package com.quavidor.callalert.flashlight.Fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class FlashlightManager
{
    private Context context;
    private Camera camera;
    /**
     * The last thread started by startBlink or startSOS; stopBlink ends it.
     */
    private Thread blinkThread;

    // 1 = camera2 torch mode, 2 = legacy Camera parameters
    private int cameraApi;
    /**
     * Id of the first back-facing camera with a flash, or null if none is found or the camera list
     * cannot be read.
     */
    private String cameraId = null;

    /**
     * Set before the hardware call in both turn methods, so it records the requested state even
     * when that call fails; the pattern threads toggle by it.
     */
    private boolean flashlightOn = false;
    private boolean blinking = false;

    public FlashlightManager(Context context)
    {
        this.context = context;
    }

    private CameraManager cameraManager;

    public void initializeFlashlightManager()
    {
        // The camera2 path is used only above API level M, so M itself and older releases open the
        // legacy Camera. On that path, camera stays null when the device reports no flash feature.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
        {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            cameraId = findFlashCameraId();
            cameraApi = 1;
        }
        else
        {
            cameraApi = 2;
            try
            {
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                {
                    camera = Camera.open();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(context, "Exception throws in turning on flashlight.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void turnOnFlashlight()
    {
        flashlightOn = true;
        Log.e("TAG", "turnOnFlashlight: " + cameraApi);
        switch (cameraApi)
        {
            case 1:

                Log.e("TAG", "turnOnFlashlight:>>> " + cameraId);

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                {
                    try
                    {
                        cameraManager.setTorchMode(cameraId, true);
                    }
                    catch (Exception e)
                    {
                        // A null id (no back camera with a flash) is refused with an unchecked error.
                        e.printStackTrace();
                    }
                }
                break;

            case 2:
                try
                {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    // Many devices light the torch only while a preview runs.
                    camera.startPreview();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private String findFlashCameraId()
    {
        String cameraId = null;
        try
        {
            String[] cameraIds = cameraManager.getCameraIdList();
            Log.e("TAG", "getCameraId: " + cameraIds);
            for (String id : cameraIds)
            {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK)
                {
                    cameraId = id;
                    break;
                }
            }
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
        return cameraId;
    }

    public void turnOffFlashlight()
    {
        flashlightOn = false;
        switch (cameraApi)
        {
            case 1:
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                {
                    try
                    {
                        cameraManager.setTorchMode(cameraId, false);
                    }
                    catch (Exception e)
                    {
                        // A null id (no back camera with a flash) is refused with an unchecked error.
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                try
                {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
                break;


        }
    }

    /**
     * Each pass flips the light and sleeps for delay milliseconds, so delay is the length of each
     * on or off phase. An interrupt from stopBlink breaks the sleep, turns the light off if it is
     * lit and ends the loop. blinking is set before start so that the thread's first isBlinking
     * check passes.
     */
    public void startBlink(final int delay)
    {
        blinkThread = new Thread()
        {
            public void run()
            {
                while (isBlinking())
                {
                    try
                    {
                        if (isFlashlightOn())
                        {
                            turnOffFlashlight();
                        }
                        else
                        {
                            turnOnFlashlight();
                        }
                        sleep(delay);
                    }
                    catch (InterruptedException e)
                    {
                        if (isFlashlightOn())
                        {
                            turnOffFlashlight();
                        }
                        break;
                    }
                }
            }
        };
        blinking = true;
        blinkThread.start();
    }

    public void startSOS()
    {
        blinkThread = new SosThread();
        blinking = true;
        blinkThread.start();
    }

    /**
     * Each round gives three 100 ms flashes, three 200 ms flashes and three more 100 ms flashes,
     * then a one-second pause. Each group makes six toggles, an even count, so every group ends in
     * the state it began. An interrupt ends the thread the same way it ends the blink thread.
     */
    class SosThread extends Thread
    {
        public void run()
        {
            while (isBlinking())
            {
                try
                {
                    for (int i = 0; i < 6; i++)
                    {
                        if (isFlashlightOn())
                        {
                            turnOffFlashlight();
                        }
                        else
                        {
                            turnOnFlashlight();
                        }
                        sleep(100);
                    }

                    for (int i = 0; i < 6; i++)
                    {
                        if (isFlashlightOn())
                        {
                            turnOffFlashlight();
                        }
                        else
                        {
                            turnOnFlashlight();
                        }
                        sleep(200);
                    }

                    for (int i = 0; i < 6; i++)
                    {
                        if (isFlashlightOn())
                        {
                            turnOffFlashlight();
                        }
                        else
                        {
                            turnOnFlashlight();
                        }
                        sleep(100);
                    }
                    sleep(1000);
                }
                catch (InterruptedException e)
                {
                    if (isFlashlightOn())
                    {
                        turnOffFlashlight();
                    }
                    break;
                }
            }
        }

    }

    public void stopBlink()
    {
        // Cleared first so that a thread between sleeps leaves its loop even if the interrupt
        // arrives outside a sleep.
        blinking = false;
        if (blinkThread != null)
        {
            blinkThread.interrupt();
            try
            {
                blinkThread.join();
            }
            catch (InterruptedException e)
            {
                // Restores the caller's interrupt flag, which catching InterruptedException
                // clears.
                Thread.currentThread().interrupt();
            }
        }
        // The thread has ended, so nothing turns the light on again after this.
        turnOffFlashlight();
    }

    public boolean isFlashlightOn()
    {
        return flashlightOn;
    }

    public boolean isBlinking()
    {
        return blinking;
    }

    /**
     * Frees the legacy camera opened in initializeFlashlightManager; the camera2 path holds no
     * camera object to release.
     */
    public void releaseFlashlightManager()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
    }
}

/*
 * Base broadcast receiver that turns phone-state and outgoing-call broadcasts into call lifecycle
 * hooks, and blinks the camera flash while an incoming call rings. onReceive records the outgoing
 * number or maps the state extra to a TelephonyManager constant. It then checks the call and
 * battery preferences, prepares a torch through initFlash and hands off to onCallStateChanged.
 * Number, start time and last state are static so they carry across receiver instances; the flash
 * flags and camera are per instance. On RINGING a single-thread executor toggles the torch every
 * delayMillis until its thread is interrupted, which happens when IDLE calls releaseResources and
 * shuts the static executor down. Above Android M the torch goes through CameraManager (cameraApi
 * 1); otherwise it uses the legacy Camera API (cameraApi 2).
 */
package com.quavidor.callalert.flashlight.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PhoneCallReceiver extends BroadcastReceiver
{
    /**
     * 1 selects the CameraManager torch path and 2 the legacy Camera path. Before initFlash it is
     * 0, so turnOnFlashlight and turnOffFlashlight match no case and do nothing.
     */
    private int cameraApi;
    /**
     * Static so an IDLE broadcast handled by a different receiver instance can still reach the
     * blink thread. startFlashing replaces it each time, and releaseResources shuts down whichever
     * one is current.
     */
    public  static  ExecutorService executor = Executors.newSingleThreadExecutor();
    String callState = "";
    public   Context context;

    public Camera camera;
    public static CameraManager cameraManager;
    public boolean flashing = false;
    public boolean ringing = false;
    public boolean flashOn = false;
    /**
     * Set to 500 on RINGING, so one off/on cycle of the blink loop takes about one second.
     */
    public int delayMillis;

    public Camera.Parameters torchParameters;
    public Camera.Parameters offParameters;
    private String cameraId = null;
    /**
     * Once true on an instance, a later RINGING on that same instance does not start a second
     * loop.
     */
    public boolean pollingStarted = false;

    private static String phoneNumber;
    private static Date callStartTime;
    private static boolean incomingCall;
    /**
     * Starts at IDLE, so an IDLE broadcast arriving before any other state is dropped by the
     * duplicate check in onCallStateChanged.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onReceive(Context intentContext, Intent intent)
    {
        context = intentContext;

        Log.e("TAG", "onReceive:========== ");

        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // An outgoing-call broadcast only stores the dialled number. The later OFFHOOK
            // phone-state broadcast passes this static value to onOutgoingCallStarted.
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        }
        else
        {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String  operator = intent.getStringExtra("android.telephony.extra.CARRIER_NAME");

            // An unrecognised state string leaves CALL_STATE_IDLE.
            int state = TelephonyManager.CALL_STATE_IDLE;

            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            // When the call alert is off, no state reaches onCallStateChanged, so lastState stays
            // where it was and none of the hooks fire.
            if (PreferenceHelper.getBoolean(context, "RREF_CALL_ONOFF", true)) {
                Log.e("TAG", "onReceive:RREF_CALL_ONOFF true ");
                if (PreferenceHelper.getBoolean(context, "RREF_BATTERY_ONOFF", true)) {
                         // Level and scale come from the sticky battery status. Without it both
                         // are -1, which gives 1.0, becomes 100 and passes the check below.
                         Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                         float level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                        // Float division, for example level 42 and scale 100 gives 0.42, then 42,
                        // which passes. A level of 15 gives exactly 15 and fails the strict check,
                        // so neither the flash setup nor the state handling runs for that
                        // broadcast.
                        float batteryPct = level / scale;

                        int batteryPercent = (int) (batteryPct * 100);
                        Log.e("TAG", "onReceive:RREF_BATTERY_ONOFF false>> " + batteryPercent);
                        if (batteryPercent > 15) {
                            initFlash();
                            onCallStateChanged(context, state, number, operator);
                        }
                } else {
                    Log.e("TAG", "onReceive:RREF_BATTERY_ONOFF false ");
                    initFlash();
                    onCallStateChanged(context, state, number, operator);
                }
            }
            else
                Log.e("TAG", "onReceive:RREF_CALL_ONOFF false ");
        }
    }

    /**
     * The switch of the current ringer mode: vibrate, silent, or normal for any other mode.
     */
    private boolean isRingerModeEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                return PreferenceHelper.getBoolean(context, "RREF_VIBRATION_ONOFF", true);
            case AudioManager.RINGER_MODE_SILENT:
                return PreferenceHelper.getBoolean(context, "RREF_SILENT_ONOFF", true);
            default:
                return PreferenceHelper.getBoolean(context, "RREF_NORMAL_ONOFF", true);
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, Date start){}
    /**
     * The outgoing and missed/ended hooks get the static phoneNumber, which may come from either
     * the outgoing-call broadcast or the RINGING state.
     */
    protected void onOutgoingCallStarted(Context ctx, String number, Date start){}
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){}
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){}
    protected void onMissedCall(Context ctx, String number, Date start){}

    public void onCallStateChanged(Context context, int state, String number, String operator)
    {
        // Repeated broadcasts of the same state are ignored. For example, two RINGING broadcasts
        // start only one blink and one onIncomingCallStarted.
        if(lastState == state)
        {
            return;
        }

        switch (state)
        {
            case TelephonyManager.CALL_STATE_RINGING:
                callState = "RINGING";
                Log.e("TAG", "onCallStateChanged:>> "+callState);
                incomingCall = true;
                callStartTime = new Date();
                phoneNumber = number;

                // Each half of the off/on cycle waits this long.
                delayMillis = 500;
                flashing = true;
                ringing = true;

                // With the ringer-mode preference off, the call is still recorded and the hook
                // still fires, but no blinking starts.
                if (!pollingStarted && isRingerModeEnabled(context))
                    startFlashing();
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callState = "OFFHOOK";

                // OFFHOOK straight after RINGING means the incoming call was answered. From IDLE
                // it means an outgoing call.
                if (lastState != TelephonyManager.CALL_STATE_RINGING)
                {
                    //Off hook without ringing first: an outgoing call

                    incomingCall = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, phoneNumber, callStartTime);

                }
                else
                {
                    incomingCall = true;
                    callStartTime = new Date();
                }
                // This instance does not blink, so a legacy camera that initFlash opened for it is
                // given back; the IDLE broadcast comes to another instance.
                releaseCamera();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                callState = "IDLE";
                // The torch is turned off and the executor shut down before any hook runs. Hooks
                // are chosen by the previous state: RINGING→IDLE is a missed call,
                // RINGING→OFFHOOK→IDLE an ended incoming call, and IDLE→OFFHOOK→IDLE an ended
                // outgoing call.
                releaseResources();

                if (lastState == TelephonyManager.CALL_STATE_RINGING)
                {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, phoneNumber, callStartTime);

                }
                else if (incomingCall)
                {
                    onIncomingCallEnded(context, phoneNumber, callStartTime, new Date());

                }
                else
                {
                    onOutgoingCallEnded(context, phoneNumber, callStartTime, new Date());
                }
                break;

            default:   callState = "DEFAULT";
                break;
        }
        Log.e("TAG", "onCallStateChanged:>>> "+callState);

        // Updated only after the switch, so every branch above compares against the state from the
        // previous broadcast.
        lastState = state;
    }

    /**
     * Each cycle sleeps, turns the flash off, sleeps, then turns it on. flashing is only checked
     * between full cycles. An interrupt from shutdownNow ends the loop; other exceptions are
     * printed and the loop goes on.
     */
    public void startFlashing()
    {
        pollingStarted = true;
        // A fresh executor is stored in the static field, so releaseResources on any instance
        // shuts down this particular loop.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each cycle reads this instance's flags, so clearing flashing on another instance
                // does not stop it. Only the interrupt from shutdownNow does.
                while (PhoneCallReceiver.this.flashing) {
                    try {
                        Thread.sleep(PhoneCallReceiver.this.delayMillis);
                        turnOffFlashlight();

                        Thread.sleep(PhoneCallReceiver.this.delayMillis);
                        turnOnFlashlight();
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The IDLE broadcast comes to another instance, so the legacy camera this loop
                // opened is released here.
                releaseCamera();
            }
        });
    }

    /**
     * The torch is switched off before cameraManager is cleared; in the other order, the
     * CameraManager path would skip setTorchMode and the light would stay on. Because
     * cameraManager is static, clearing it also makes a blink loop on another instance skip its
     * later setTorchMode calls.
     */
    public void releaseResources() {
        turnOffFlashlight();
        flashing = false;

        cameraManager = null;

        releaseCamera();
        if (executor !=null) {
            try {
                if (!executor.isShutdown()) {
                    Log.e("TAG", "releaseThread:22 ");
                    // shutdownNow interrupts the loop thread while it sleeps, which raises
                    // InterruptedException and ends the loop, followed by its releaseCamera.
                    executor.shutdownNow();
                }
            }catch (Exception e)
            {

            }
        }
    }

    public void initFlash()
    {
        // Greater than M, so API 24 and up. On the legacy path cameraApi becomes 2 even without a
        // flash feature or when opening fails; camera may then stay null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            cameraId = getCameraId();
            cameraApi = 1;
        }
        else
        {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                try {
                    // A camera left from an earlier initFlash on this instance is released first,
                    // since the back camera cannot be opened twice.
                    if (camera !=null) {
                        camera.stopPreview();
                        camera.release();
                    }
                    camera = openBackCamera();
                    torchParameters = camera.getParameters();
                    offParameters = camera.getParameters();
                    torchParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    offParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } catch (Exception e) {
                }
            }
            cameraApi = 2;
        }

        Log.e("TAG", "onReceive:>> "+cameraApi);
    }

    /**
     * The loop does not stop at the first match. Each back-facing camera is opened in turn and the
     * field keeps the last one that opened. If none opens, whatever the field already held is
     * returned, possibly null.
     */
    private Camera openBackCamera() {

        Camera.CameraInfo camInfo = new Camera.CameraInfo();

        int numberOfCameras = android.hardware.Camera
                .getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {

                try {
                    camera = Camera.open(
                            i); // attempt to get a Camera instance
                } catch (RuntimeException e) {
                    // Camera is not available (in use or does not exist)
                    Log.e ("TAG", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }

        return camera;
    }

    /**
     * On the legacy path every call releases the camera and reopens it before enabling torch mode.
     * Failures are only printed, and the blink loop keeps running.
     */
    public void turnOnFlashlight()
    {
        flashOn = true;

        Log.e("TAG", "turnOnFlashlight: "+cameraApi);
        switch (cameraApi)
        {
            case 1:
                Log.e("TAG", "turnOnFlashlight:>>> "+cameraId);
                if  (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                    try {
                        if (null != cameraManager) {
                            cameraManager.setTorchMode(cameraId, true);
                        }
                    }catch (Exception e)
                    {

                    }
                }
                break;
            case 2:
                try {
                    if (camera !=null)
                    {
                        camera.stopPreview();
                        camera.release();
                    }
                    camera = openBackCamera();
                    torchParameters = camera.getParameters();
                    torchParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(torchParameters);
                    // Many devices light the torch only while a preview runs.
                    camera.startPreview();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * On the legacy path the camera stays open with the flash off; releaseCamera or the next
     * turnOnFlashlight releases it.
     */
    public void turnOffFlashlight()
    {
        flashOn = false;

        switch (cameraApi)
        {
            case 1:
                if  (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    try {
                        if (null != cameraManager) {

                            cameraManager.setTorchMode(cameraId, false);
                        }
                    }catch (Exception e)
                    {

                    }
                }
                break;
            case 2:
                try {
                    camera = openBackCamera();
                    offParameters = camera.getParameters();
                    offParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(offParameters);
                    camera.stopPreview();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    // returns the first camera id in the list that has a flash
    private String getCameraId() {
        // Stays null when no camera has a flash or camera access fails. The facing value read
        // below does not affect which id is chosen.
        String camId = null;
        // Below M, or when no camera reports a flash, cameraId stays null for the torch calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String[] ids = cameraManager.getCameraIdList();
                for (String id : ids) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (Boolean.TRUE.equals(flashAvailable)) {
                        camId = id;
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

        }
        return camId;
    }

    /**
     * The preview callback is cleared before stopping, and the field is nulled, so repeated calls
     * are harmless no-ops. Later torch calls reopen a camera as needed.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


}

/*
 * Abstract broadcast receiver with the same flash flags, a static single-thread executor and a
 * camera id as PhoneCallReceiver, but no methods. Any subclass must supply the whole onReceive
 * itself.
 */
package com.quavidor.callalert.flashlight.Receiver;

import android.content.BroadcastReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PhonecallReceiver123 extends BroadcastReceiver
{
    private  static int pendingCount;
    public  static  ExecutorService executor = Executors.newSingleThreadExecutor();
    String callState = "";

    public boolean flashing = false;
    public boolean ringing = false;
    public boolean flashOn = false;
    public boolean pollingStarted = false;

    private String cameraId = null;
}

/*
 * Concrete PhoneCallReceiver whose five call-event hooks each only write an error-level log line
 * tagged "TAG", ignoring the number and times passed in. All flash behaviour therefore comes from
 * the inherited onReceive and onCallStateChanged.
 */
package com.quavidor.callalert.flashlight.Receiver;

import android.content.Context;
import android.util.Log;

import java.util.Date;

public class CallReceiver123 extends PhoneCallReceiver
{
    @Override
    protected void onIncomingCallStarted(Context ctx, String phoneNumber, Date start)
    {
        Log.e("TAG", "onIncomingCallStarted: ");
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String phoneNumber, Date start)
    {
        Log.e("TAG", "onOutgoingCallStarted: ");
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String phoneNumber, Date start, Date end)
    {
        Log.e("TAG", "onIncomingCallEnded: ");
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String phoneNumber, Date start, Date end)
    {
        Log.e("TAG", "onOutgoingCallEnded: ");
    }

    @Override
    protected void onMissedCall(Context ctx, String phoneNumber, Date start)
    {
        Log.e("TAG", "onMissedCall: ");
    }
}

package com.quavidor.callalert.flashlight.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import java.util.Date;

/**
 * Shows the caller overlay for every started call, incoming or outgoing, and sends the "emojiCallBroadcast" action when
 * either kind ends. Missed calls do nothing.
 */
public class CallReceiver extends PhoneCallReceiver {


    @Override
    protected void onIncomingCallStarted(Context ctx, final String number, String code, Date start) {
        handleCall(number, code, start);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, final String number, String code, Date start) {
        handleCall(number, code, start);
    }

    private void handleCall(String number, String countryCode, final Date call_date) {
        if (PreferenceManager.incomingCallDialog != null) {
            // dismiss() removes any overlay still shown, so a second call's overlay does not stack.
            PreferenceManager.incomingCallDialog.dismiss();
        }
        PreferenceManager.incomingCallDialog.showIncomingCall(number, countryCode, call_date);

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, final String number, String code, Date start, Date end) {
        // The broadcast carries no extras, so receivers only learn that a call ended.
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    @Override
    protected void onMissedCall(Context ctx, String number, String code, Date start) {
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, final String number, String code, Date start, Date end) {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }


}

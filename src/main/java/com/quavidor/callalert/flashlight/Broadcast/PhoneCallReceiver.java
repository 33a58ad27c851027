package com.quavidor.callalert.flashlight.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import java.util.Date;

/**
 * Turns outgoing-call and phone-state broadcasts into start, end and missed-call callbacks for
 * subclasses.
 */
public class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * State is static because the system may create a new receiver for each broadcast, and it must
     * survive between them. It starts at CALL_STATE_IDLE, so a first IDLE broadcast is ignored.
     */
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming;
    private static Date callStartTime;
    private static String phoneNumber;
    /**
     * Per instance, unlike the static fields. It holds only what normalizePhoneNumber set during
     * the current broadcast and stays "" until then.
     */
    private String countryCode = "";


    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action is treated as a phone state change carrying EXTRA_STATE.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            //Outgoing call
            phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
            Log.d("PhoneCallReceiver", "onReceive: NEW_OUTGOING_CALL :- " + phoneNumber);
            // The result lands in the static phoneNumber and countryCode fields. The local
            // variable passed in is not changed.
            normalizePhoneNumber(phoneNumber);
            callStartTime = new Date();
            // The call starts here, so the OFFHOOK broadcast that follows is a repeat and does
            // not start it again.
            isIncoming = false;
            lastCallState = TelephonyManager.CALL_STATE_OFFHOOK;
            onOutgoingCallStarted(context, phoneNumber, countryCode, callStartTime);
            Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
        } else {
            //Phone state changed
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            try {
                String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.d("PhoneCallReceiver", "onReceive: EXTRA_INCOMING_NUMBER :- " + phoneNumber);
                // Without the extra (no call-log permission, or an OFFHOOK or IDLE broadcast) the
                // number stored for the call is kept. A ringing call needs its number, so that
                // broadcast is left to the twin that carries it.
                if (number != null) {
                    normalizePhoneNumber(number);
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    return;
                }

                // An unrecognised state string stays CALL_STATE_IDLE.
                int state = TelephonyManager.CALL_STATE_IDLE;
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    state = TelephonyManager.CALL_STATE_IDLE;
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    state = TelephonyManager.CALL_STATE_RINGING;
                }
                // Passes the static phoneNumber set by normalizePhoneNumber above, not the raw
                // extra.
                updateCallState(context, state, phoneNumber);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Writes the static phoneNumber and countryCode. With a leading "+", "+1 555 010 0123" gives
     * code "1" and number "5550100123". Without it, "(555) 010-0123" gives "5550100123" and the
     * default country code from preferences. The number must be non-null.
     */
    private void normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber.startsWith("+")) {
            try {
                // An empty region is accepted here because the "+" prefix carries the country
                // code.
                Phonenumber.PhoneNumber parsedNumber = PhoneNumberUtil.getInstance().parse(phoneNumber.trim(), "");
                countryCode = String.valueOf(parsedNumber.getCountryCode());
                phoneNumber = String.valueOf(parsedNumber.getNationalNumber());
                try {
                    phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                } catch (Exception e) {
                    // keep the unfiltered national number
                }

            } catch (Exception e) {

                // If parsing fails, the raw input is kept and countryCode keeps its earlier value.
                this.phoneNumber = phoneNumber;
                return;
            }
            this.phoneNumber = phoneNumber;
        } else {
            this.phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
            this.countryCode = PreferenceManager.getDefaultCountryCode();
        }
    }

    /**
     * The same state twice in a row is dropped, since the system can repeat a state broadcast.
     */
    public void updateCallState(Context context, int state, String number) {
        if (lastCallState == state) {
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                //Incoming call
                isIncoming = true;
                callStartTime = new Date();
                phoneNumber = number;
                onIncomingCallStarted(context, number, countryCode, callStartTime);
                Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming Call Started " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
                    // Only IDLE to OFFHOOK fires onOutgoingCallStarted here. After NEW_OUTGOING_CALL,
                    // which starts the call itself, OFFHOOK is already the last state.
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, phoneNumber, countryCode, callStartTime);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());

                }

                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.
                if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, phoneNumber, countryCode, callStartTime);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Miss call" + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
                } else if (isIncoming) {
                    // isIncoming stays true from the RINGING case, so an answered incoming call
                    // ends here.
                    onIncomingCallEnded(context, phoneNumber, countryCode, callStartTime, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming " + phoneNumber + " Call time " + callStartTime + "");
                } else {
                    onOutgoingCallEnded(context, phoneNumber, countryCode, callStartTime, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: outgoing " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
                }

                break;
        }
        // Recorded only after a real change, so the next broadcast is compared with the last
        // distinct state.
        lastCallState = state;
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, String code, Date start) {

    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallEnded(Context ctx, String number, String code, Date start, Date end) {

    }

    //Derived classes should override these to respond to specific events of interest
    protected void onOutgoingCallStarted(Context ctx, String number, String code, Date start) {

    }

    //Derived classes should override these to respond to specific events of interest
    protected void onOutgoingCallEnded(Context ctx, String number, String code, Date start, Date end) {

    }

    //Derived classes should override these to respond to specific events of interest
    protected void onMissedCall(Context ctx, String number, String code, Date start) {

    }
}

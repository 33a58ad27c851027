package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quavidor.callalert.flashlight.Broadcast.PhoneCallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** PhoneCallReceiver's call-state sequences and the number and country code it passes on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiverTest {

    private static final List<String> events = new ArrayList<>();

    /** Records each callback as "kind number code". */
    public static class RecordingReceiver extends PhoneCallReceiver {
        @Override
        protected void onIncomingCallStarted(Context ctx, String number, String code, Date start) {
            events.add("incomingStarted " + number + " " + code);
        }

        @Override
        protected void onIncomingCallEnded(Context ctx, String number, String code, Date start, Date end) {
            events.add("incomingEnded " + number + " " + code);
        }

        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, String code, Date start) {
            events.add("outgoingStarted " + number + " " + code);
        }

        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, String code, Date start, Date end) {
            events.add("outgoingEnded " + number + " " + code);
        }

        @Override
        protected void onMissedCall(Context ctx, String number, String code, Date start) {
            events.add("missed " + number + " " + code);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "0");
        events.clear();
    }

    @Test
    public void stateSequencesGiveStartedEndedAndMissedCalls() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100123");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100123");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100177");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100177");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550100177");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100177");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550100188");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100188");

        assertEquals("[incomingStarted 5550100123 1, missed 5550100123 1,"
                + " incomingStarted 5550100177 1, incomingEnded 5550100177 1,"
                + " outgoingStarted 5550100188 1, outgoingEnded 5550100188 1]", events.toString());
    }

    @Test
    public void numbersAreNormalisedWithTheirCountryCode() {
        app.getSharedPreferences("callerDatas", 0).edit().putString("default_countryCode", "44").commit();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+1 555 010 0123");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+1 555 010 0123");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "(555) 010-0123");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "(555) 010-0123");
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "+44 20 7946 0999");
        new RecordingReceiver().onReceive(app, outgoing);

        assertEquals("[incomingStarted 5550100123 1, missed 5550100123 1,"
                + " incomingStarted 5550100123 44, missed 5550100123 44,"
                + " outgoingStarted 2079460999 44]", events.toString());
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        new RecordingReceiver().onReceive(app, intent);
    }
}

/*
 * Robolectric tests that drive Broadcast.CallReceiver with phone-state and outgoing-call intents,
 * then inspect the views it adds to the WindowManager. Contact names come from TestProvider's
 * PhoneLookup rows, unknown names from a local HTTP lookup server, and blocking from the JSON list
 * in PreferenceManager. A custom TelecomManager shadow counts endCall calls, and broadcasts sent
 * by the app are read back from the application shadow. Each test starts after an IDLE broadcast
 * with the broadcast record cleared, so earlier calls leave nothing to count.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Broadcast.CallReceiver;
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.BindException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import lookupserver.LookupServer;

/** Broadcast.CallReceiver on call broadcasts: the caller-ID card with contact or looked-up name, blocking, and the call-end broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallerIdOverlayTest.RecordingTelecomManager.class)
public class CallerIdOverlayTest {

    /** Robolectric's TelecomManager shadow ignores endCall; this one counts the calls. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        /**
         * Incremented once per endCall; read through Shadow.extract on the real TelecomManager.
         */
        int endedCalls;

        @Implementation
        @Override
        public boolean endCall() {
            endedCalls++;
            return true;
        }
    }

    private Application app;
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestProvider.install();
        // Overlay permission is granted by default; the blocking test takes it away.
        ShadowSettings.setCanDrawOverlays(true);
        // READ_CONTACTS covers the contact name lookup, and ANSWER_PHONE_CALLS is the permission
        // TelecomManager.endCall needs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS);
        // Starts each test from idle. Any broadcast this IDLE causes is then cleared, so counts
        // cover only the test's own calls.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "0");
        shadowOf(app).clearBroadcastIntents();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Frees the fixed port for the next run; stop(0) waits no time for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void ringingShowsOverlayWithContactNameAndNumber() {
        TestProvider.rows(PhoneLookup.CONTENT_FILTER_URI, new String[]{PhoneLookup.DISPLAY_NAME}, new Object[]{"Ann Lee"});

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100123");

        List<View> views = overlays();
        assertEquals(1, views.size());
        assertEquals("Ann Lee", text(views.get(0), R.id.tvName));
        // The number appears formatted, not as the raw extra.
        assertEquals("+1 555-010-0123", text(views.get(0), R.id.tvNumber));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        // The card is an application overlay window, and because FLAG_NOT_TOUCHABLE is clear it
        // takes touches, so its close button can be tapped.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Once the card is closed, its call time is no longer refreshed.
        TextView since = views.get(0).findViewById(R.id.tvLastCall);
        views.get(0).findViewById(R.id.ivClose).performClick();
        // Blanking the text after closing makes any later refresh show: if a timer still ran, 3 s
        // of idling would write the text back.
        since.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", since.getText().toString());
    }

    @Test
    public void blockedNumberIsEndedAndToastedEvenWithoutOverlayPermission() {
        // Without overlay permission, the call must still be ended and toasted; the receiver opens
        // the overlay permission settings instead of the card.
        ShadowSettings.setCanDrawOverlays(false);
        TestProvider.rows(PhoneLookup.CONTENT_FILTER_URI, new String[]{PhoneLookup.DISPLAY_NAME}, new Object[]{"Spam"});
        BlockData block = new BlockData();
        // The stored number is digits only while the incoming one has a plus sign and spaces, so
        // the block match must ignore formatting.
        block.setNumber("15550102000");
        PreferenceManager.setBlockedContacts(new Gson().toJson(Collections.singletonList(block)));

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+1 555 010 2000");

        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        assertEquals(1, ((RecordingTelecomManager) Shadow.extract(telecom)).endedCalls);
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void answeredAndOutgoingCallEndsSendEmojiCallBroadcastAndMissedCallsNone() {
        TestProvider.rows(PhoneLookup.CONTENT_FILTER_URI, new String[]{PhoneLookup.DISPLAY_NAME}, new Object[]{"Ann Lee"});

        // Ringing then idle is a missed call and sends nothing. Ringing then off-hook is an
        // answered call and sends nothing until idle. An outgoing off-hook then idle sends one
        // more, two in all.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100123");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100123");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100123");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550100123");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100123");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550100188");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100188");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        // Both are the call-end broadcast, under the action name emojiCallBroadcast.
        assertEquals("emojiCallBroadcast", sent.get(0).getAction());
        assertEquals("emojiCallBroadcast", sent.get(1).getAction());
    }

    @Test
    public void outgoingCallShowsTheDialledNumberOnTheCard() {
        // The dialled number comes in EXTRA_PHONE_NUMBER and must appear on the card exactly as
        // dialled.
        new CallReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "+44 20 7946 0999"));

        View card = overlays().get(0);
        assertEquals("+44 20 7946 0999", text(card, R.id.tvNumber));

        // The state broadcasts that follow carry no number: the call is not started again, and its end is sent.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Still the same single card: the off-hook without a number neither replaced it nor added
        // another.
        assertEquals(Collections.singletonList(card), overlays());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Idle ends the outgoing call and sends exactly one end broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void unknownCallerIsLookedUpOverHttp() throws Exception {
        // No PhoneLookup rows are set here, so any name has to come from the HTTP lookup.
        server = startLookupServer();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100123");
        TextView known = overlays().get(0).findViewById(R.id.tvName);
        // Waits for the name to arrive after the card is already showing.
        awaitText(known, "Red Oak Plumbing");
        assertEquals("Red Oak Plumbing", known.getText().toString());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15550100123");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100999");
        List<View> views = overlays();
        assertEquals(1, views.size());
        TextView unknown = views.get(0).findViewById(R.id.tvName);
        // Blanking the name first means the wait passes only once the receiver writes a new value.
        // For a number the server doesn't know, that value must be the formatted number.
        unknown.setText("");
        awaitText(unknown, null);
        assertEquals("+1 555-010-0999", unknown.getText().toString());
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // A null number goes in as a null extra, the form the outgoing-call test uses for its
        // later state broadcasts.
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        new CallReceiver().onReceive(app, intent);
    }

    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The views currently added to the WindowManager, in the order they were added.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows expected, or any text when expected is null. */
    private static void awaitText(TextView view, String expected) {
        TestHost.waitFor(() -> expected == null ? view.getText().length() > 0 : expected.contentEquals(view.getText()));
    }

    /** Starts the stand-in on its fixed port, waiting up to 30 s for another run to free it. */
    private static HttpServer startLookupServer() throws Exception {
        // Deadline 30 s from now. A BindException before it means the port is still taken, so the
        // loop retries every 200 ms; after it, the exception is rethrown.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                return LookupServer.start(8765, "stubs/lookup-server/numbers.txt");
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}

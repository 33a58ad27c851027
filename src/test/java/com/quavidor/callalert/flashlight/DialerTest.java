/*
 * Drives EmojiDialerActivity and RomanDialerActivity against three stored contacts, with a fake
 * phone app registered for ACTION_CALL on tel: URIs. Each key press appends to the number field,
 * and the list shows the contacts whose number starts with it, followed by three fixed action
 * rows. Both dialers share the same helpers for key presses, single and long delete, the SMS and
 * create-contact actions, and a call after clearing. The roman dialer is reached through the app's
 * own ACTION_DIAL handler. The tall-screen qualifier lets every row be a laid-out child of the
 * RecyclerView.
 */
package com.quavidor.callalert.flashlight;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Activity.EmojiDialerActivity;
import com.quavidor.callalert.flashlight.Activity.RomanDialerActivity;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The emoji and roman dialers: keys, matching contacts with the action rows, delete, clear and call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DialerTest {

    /**
     * Pressing these keys in this order must build "1234567890*#", which is the number the call
     * intent is expected to carry.
     */
    private static final int[] ALL_KEYS = {R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6,
            R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_0, R.id.num_star, R.id.num_hash};
    /**
     * The three action rows follow the matches, joined the way List.toString joins them, so it can
     * be spliced into the expected strings.
     */
    private static final String ACTIONS = "Create new contact, Add to contact, Send SMS";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Carol's "+15550100" contains "5550" but does not start with it, so her absence from the
        // "5550" and "555" results shows that matching is by prefix.
        PreferenceManager.setContactListData(new Gson().toJson(Arrays.asList(
                TestHost.contact(1, "Alice Smith", "5550100"), TestHost.contact(2, "Bob Jones", "5551234"), TestHost.contact(3, "Carol Lee", "+15550100"))));
        // Registers an activity for ACTION_CALL with the tel scheme, so a call intent from the
        // dialer has an app that can take it.
        ComponentName phoneApp = new ComponentName("com.example.phone", "com.example.phone.CallActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(phoneApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CALL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(phoneApp, filter);
    }

    @Test
    public void emojiDialerBuildsMatchesAndCalls() {
        Activity activity = Robolectric.buildActivity(EmojiDialerActivity.class,
                new Intent(app, EmojiDialerActivity.class)).setup().get();

        // For "5550" only Alice's 5550100 starts with it; Bob's 5551234 does not.
        assertEquals("[Alice Smith, " + ACTIONS + "]", press(activity, R.id.num_5, R.id.num_5, R.id.num_5, R.id.num_0).toString());
        assertEquals("5550", number(activity));
        // A tap on ivCancel drops the last digit, turning "5550" into "555", which both Alice and
        // Bob start with.
        assertEquals("[Alice Smith, Bob Jones, " + ACTIONS + "]", press(activity, R.id.ivCancel).toString());
        assertEquals("555", number(activity));

        // The Send SMS row turns the typed number into ACTION_SENDTO with "smsto:555".
        row(activity, "Send SMS").performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555", sms.getData().toString());

        assertCallsAfterClear(activity);
    }

    @Test
    public void romanDialerOpensForDialBuildsMatchesAndCalls() throws Exception {
        // Resolves the activity that the app declares for ACTION_DIAL, so the test also checks
        // that this handler is the roman dialer.
        ResolveInfo dial = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_DIAL).setPackage(app.getPackageName()), PackageManager.MATCH_DEFAULT_ONLY);
        Intent intent = new Intent(Intent.ACTION_DIAL).setClassName(app, dial.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(dial.activityInfo.name).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        assertEquals(RomanDialerActivity.class, activity.getClass());

        assertEquals("[Alice Smith, " + ACTIONS + "]", press(activity, R.id.num_5, R.id.num_5, R.id.num_5, R.id.num_0).toString());
        assertEquals("[Alice Smith, Bob Jones, " + ACTIONS + "]", press(activity, R.id.ivCancel).toString());
        assertEquals("555", number(activity));

        // Create new contact starts the contacts Insert action with the typed number in the PHONE
        // extra.
        row(activity, "Create new contact").performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, create.getAction());
        assertEquals("555", create.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A tap that stays down across one tick of the hold-to-delete timer removes one digit.
        shadowOf(Looper.getMainLooper()).idle();
        View cancel = activity.findViewById(R.id.ivCancel);
        cancel.setPressed(true);
        // Real time passes while the key is held, and runOneTask then runs just one queued task
        // rather than draining the queue.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).runOneTask();
        cancel.performClick();
        cancel.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
        // "555" becomes "55": the held tap plus the click remove one digit in total, not two.
        assertEquals("55", number(activity));

        assertCallsAfterClear(activity);
        controller.destroy();
    }

    /** Long-press clears; an empty number places no call; every key then builds the number that is called. */
    private static void assertCallsAfterClear(Activity activity) {
        // A long press empties the number, and an empty number shows no contacts and no action
        // rows.
        activity.findViewById(R.id.ivCancel).performLongClick();
        assertEquals("", number(activity));
        assertEquals("[]", rows(activity).toString());
        activity.findViewById(R.id.call).performClick();
        // A call tap with an empty number starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        press(activity, ALL_KEYS);
        assertEquals("1234567890*#", number(activity));
        activity.findViewById(R.id.call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part keeps "*" and "#" as typed.
        assertEquals("tel", call.getData().getScheme());
        assertEquals("1234567890*#", call.getData().getSchemeSpecificPart());
    }

    /**
     * Clicks the keys in the given order, then returns the row texts after the looper is drained.
     */
    private static List<String> press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        return rows(activity);
    }

    private static String number(Activity activity) {
        return ((EditText) activity.findViewById(R.id.etNumber)).getText().toString();
    }

    /** The rows the list shows (the screen is tall enough for all of them). */
    private static List<View> rowViews(Activity activity) {
        // Draining the looper first lets the adapter updates from the last key or delete lay out
        // the rows being read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.search_contact_recyclerview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> rows(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rowViews(activity)) {
            names.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    /**
     * Finds the laid-out row whose text equals the name exactly, or fails the test with an
     * AssertionError.
     */
    private static View row(Activity activity, String name) {
        for (View row : rowViews(activity)) {
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}

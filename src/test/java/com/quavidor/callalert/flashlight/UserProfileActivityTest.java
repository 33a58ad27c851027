/*
 * Opens the contact profile screen on Robolectric in two ways: from a contact id, whose phones,
 * e-mails and addresses TestProvider serves, and from a bare call-history number. The first test
 * reads the rendered detail rows, then clicks each action and checks the one intent that each
 * click starts. The choice dialogs are read with the same rows helper as the screen. The second
 * test blocks the same number twice and checks that the stored JSON list holds a single entry.
 */
package com.quavidor.callalert.flashlight;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Activity.UserProfileActivity;
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The contact profile: its detail rows, the call, message, e-mail and directions actions, and blocking. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * The order of these columns fixes the order of the values in each phone row below.
     */
    private static final String[] PHONE_COLUMNS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_URI};

    @Before
    public void setUp() {
        TestProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        // READ_CONTACTS is granted so the screen can query the contact rows that TestProvider
        // serves.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void contactProfileShowsDetailsAndSendsEachAction() {
        // Every row carries contact id "42", so a "contact_id = ?" query with 42 keeps them.
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS,
                new Object[]{"42", "Alice Smith", "+1 555-0100", Phone.TYPE_MOBILE, null},
                new Object[]{"42", "Alice Smith", "555-0101", Phone.TYPE_WORK, null});
        TestProvider.rows(Email.CONTENT_URI, new String[]{Email.CONTACT_ID, Email.DATA, Email.TYPE},
                new Object[]{"42", "alice@example.com", Email.TYPE_WORK});
        TestProvider.rows(StructuredPostal.CONTENT_URI, new String[]{StructuredPostal.CONTACT_ID, StructuredPostal.STREET, StructuredPostal.TYPE},
                new Object[]{"42", "1 Main St", StructuredPostal.TYPE_HOME});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("From", "Contact").putExtra("contactID", 42L);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        ViewGroup phones = activity.findViewById(R.id.linear_phone);
        // The detail rows fill in later than the screen's set-up, so the test polls until a phone
        // row exists.
        TestHost.waitFor(() -> phones.getChildCount() > 0);

        assertEquals("Alice Smith", ((TextView) activity.findViewById(R.id.txtname)).getText().toString());
        // Numbers show as stored, followed by a label taken from the type column.
        assertEquals("[+1 555-0100 Mobile, 555-0101 Work]", rows(phones).toString());
        assertEquals("[alice@example.com Work]", rows(activity.findViewById(R.id.linear_email)).toString());
        assertEquals("[1 Main St Home]", rows(activity.findViewById(R.id.linear_address)).toString());

        activity.findViewById(R.id.lyt_call).performClick();
        // The call action shows a dialog listing the same numbers; clicking the second row calls
        // the work number.
        ViewGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.linear_data);
        assertEquals("[+1 555-0100 Mobile, 555-0101 Work]", rows(choices).toString());
        choices.getChildAt(1).performClick();
        assertStarted(activity, Intent.ACTION_CALL, "tel:555-0101");

        activity.findViewById(R.id.lyt_msg).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linear_data)).getChildAt(0).performClick();
        // The first row of the message dialog gives the mobile number, kept with its space.
        assertStarted(activity, Intent.ACTION_SENDTO, "smsto:+1 555-0100");

        activity.findViewById(R.id.lyt_email).performClick();
        // No dialog is clicked here: the click starts the mailto intent straight away.
        assertStarted(activity, Intent.ACTION_SENDTO, "mailto:alice@example.com");

        activity.findViewById(R.id.lyt_direction).performClick();
        // The street of the address becomes the q parameter of a geo URI.
        assertStarted(activity, Intent.ACTION_VIEW, "geo:0,0?q=1 Main St");
    }

    @Test
    public void blockingACallHistoryNumberStoresItOnce() {
        // Only a number is passed, so no provider rows are needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("From", "CallHistory").putExtra("contactNumber", "+1 (555) 010-2000");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Only the number shows, because rows skips hidden and empty texts.
        assertEquals("[+1 (555) 010-2000]", rows(activity.findViewById(R.id.linear_phone)).toString());

        shadowOf(activity).clickMenuItem(R.id.menu_block);
        // The second block must not add an entry; it only shows the "already blocked" toast
        // checked below.
        shadowOf(activity).clickMenuItem(R.id.menu_block);

        BlockData[] stored = new Gson().fromJson(PreferenceManager.getBlockedContacts(), BlockData[].class);
        assertEquals(1, stored.length);
        // Only the digits are kept as the number: "+1 (555) 010-2000" gives "15550102000", while
        // the formatted number keeps the text as given.
        assertEquals("15550102000", stored[0].getNumber());
        assertEquals("+1 (555) 010-2000", stored[0].getFormattedNumber());
        assertEquals("Contact already blocked.", ShadowToast.getTextOfLatestToast());
    }

    private static void assertStarted(Activity activity, String action, String uri) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // Decoding lets the expected value hold plain characters such as spaces, whether or not
        // the URI encodes them.
        assertEquals(uri, Uri.decode(started.getData().toString()));
        // No second activity may be waiting, so each action starts exactly one intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Each row's visible texts joined by a space. */
    private static List<String> rows(ViewGroup container) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every child of a row is cast to TextView, so a row with any other child view
                // would throw here.
                TextView view = (TextView) row.getChildAt(j);
                if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                    // A space goes only between two shown pieces, so a row with one visible text
                    // has no padding.
                    text.append(text.length() > 0 ? " " : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }
}

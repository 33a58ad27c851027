/*
 * Fills the fake provider with three contacts, one of them without a phone number, and phone rows
 * for the other two. It then drives ContactSyncActivity both with READ_CONTACTS granted and with
 * it denied. When granted, the activity must store the contacts that have numbers as Gson JSON,
 * set the synced flag, start MainActivity and finish. When denied, it must show the same message
 * on screen and in a toast, keep the sync button visible, start nothing and leave the flag unset.
 * setUp registers the rows before either test builds the activity.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.Activity.ContactSyncActivity;
import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.contacts.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Contact sync: the provider's contacts are stored and the main screen opens; without the permission it stays. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncActivityTest {

    @Before
    public void setUp() {
        TestProvider.install();
        // Alice is starred and has been contacted; "No Number" has HAS_PHONE_NUMBER 0 and no phone
        // rows, so the sync result should leave it out.
        TestProvider.rows(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.TIMES_CONTACTED,
                        Contacts.LAST_TIME_CONTACTED, Contacts.HAS_PHONE_NUMBER, Contacts.STARRED},
                new Object[]{1, "Alice Archer", 3, 1700000000000L, 1, 1},
                new Object[]{2, "Bob Baker", 0, 0, 1, 0},
                new Object[]{3, "No Number", 0, 0, 0, 0});
        // Alice has two numbers; the test expects the first row, 5550101, to become her primary
        // number.
        TestProvider.rows(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Contacts.PHOTO_URI},
                new Object[]{1, "Alice Archer", "5550101", Phone.TYPE_MOBILE, null},
                new Object[]{1, "Alice Archer", "5550199", Phone.TYPE_HOME, null},
                new Object[]{2, "Bob Baker", "5550202", Phone.TYPE_MOBILE, null});
    }

    @Test
    public void syncStoresProviderContactsSetsFlagAndOpensMainScreen() {
        // The permission is granted before the activity is built, so setup goes straight to
        // syncing instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity activity = Robolectric.buildActivity(ContactSyncActivity.class, new Intent()).setup().get();

        // Setup returns before the sync is done, so the test polls until the activity is finishing
        // and only then reads what was started and stored.
        TestHost.waitFor(() -> activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(PreferenceManager.isContactSynced());
        // The TypeToken keeps the generic List<Contact> type that erasure would otherwise lose, so
        // Gson builds Contact objects rather than maps.
        List<Contact> stored = new Gson().fromJson(PreferenceManager.getContactListData(),
                new TypeToken<List<Contact>>() {
                }.getType());
        // Two, not three: the contact without a phone number is not stored.
        assertEquals(2, stored.size());
        assertEquals("Alice Archer", stored.get(0).getDisplayName());
        assertEquals("5550101", stored.get(0).getPrimaryPhoneNumber());
        // The STARRED value of 1 from the provider row comes through as the starred field.
        assertTrue(stored.get(0).starred);
        assertEquals("Bob Baker", stored.get(1).getDisplayName());
        assertEquals("5550202", stored.get(1).getPrimaryPhoneNumber());
    }

    @Test
    public void deniedContactsPermissionSaysSoAndStays() {
        // With no permission granted, setup asks for READ_CONTACTS first, together with the other
        // call, SMS and camera permissions checked below.
        ContactSyncActivity activity = Robolectric.buildActivity(ContactSyncActivity.class, new Intent()).setup().get();
        List<String> requested = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Manifest.permission.READ_CONTACTS, requested.get(0));
        assertTrue(requested.containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA, Manifest.permission.PROCESS_OUTGOING_CALLS)));
        // Takes any activity queued during setup off the queue, so the later assertNull sees only
        // what the denial itself starts.
        shadowOf(activity).getNextStartedActivity();

        // Replays the denial with the request code of the real request, so the activity handles it
        // as the answer to its own prompt.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the UI work that the result handler posts before the message, toast and button are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        String message = "Contacts permission is needed to sync your contacts.";
        assertEquals(message, ((TextView) activity.findViewById(R.id.txtSyncMessage)).getText().toString());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSyncContacts).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // A denied sync must not mark the contacts as synced.
        assertFalse(PreferenceManager.isContactSynced());
    }
}

/*
 * Tests the contacts page of MainActivity, which reads its list from the JSON stored in
 * PreferenceManager. With contacts stored, the names appear under uppercase letter headers, the
 * drawer shows the count, a row opens UserProfileActivity and the row's call icon dials. With
 * nothing stored, a sync view appears that opens ContactSyncActivity and finishes MainActivity.
 * contactsView finds the page by fragment type rather than by position.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Activity.ContactSyncActivity;
import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Activity.UserProfileActivity;
import com.quavidor.callalert.flashlight.Fragments.ContactsFragment;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.contacts.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts tab: the stored list under letter headers, the drawer count, the profile and the call button. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    @Before
    public void setUp() {
        TestProvider.install();
    }

    @Test
    public void storedContactsShowUnderLetterHeadersAndOpenOrDial() {
        // Contact 10 has an empty name and is expected to be hidden from the list but still
        // counted. "adam Ray" is lowercase and is expected to land under the same "A" header as
        // "Ann Lee".
        PreferenceManager.setContactListData(new Gson().toJson(Arrays.asList(
                TestHost.contact(10, "", "5550100010"),
                TestHost.contact(11, "Ann Lee", "5550100011"),
                TestHost.contact(12, "adam Ray", "5550100012"),
                TestHost.contact(13, "Bob Stone", "5550100013"))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 selects the tab whose fragment is ContactsFragment, which contactsView looks up
        // below.
        activity.selectTab(2);
        RecyclerView list = contactsView(activity).findViewById(R.id.contactsRecyclerView);
        // Five children are two headers and three named contacts, so the wait ends once the whole
        // list is laid out.
        TestHost.waitFor(() -> list.getChildCount() >= 5);

        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        // The order is A, Ann Lee, adam Ray, B, Bob Stone: names are grouped by their uppercased
        // first letter, and the blank name gets no row.
        assertEquals("[A, Ann Lee, adam Ray, B, Bob Stone]", texts.toString());
        // The count is 4 because it includes the blank-named contact that the list hides.
        assertEquals("( 4 )", activity.contactCountText.getText().toString());

        // Child 4 is Bob Stone, so the profile intent carries his id, 13.
        list.getChildAt(4).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Contact", profile.getStringExtra("From"));
        assertEquals(13L, profile.getLongExtra("contactID", 0));

        // Child 2 is adam Ray; tapping its call icon, not the row, produces ACTION_CALL with his
        // tel: number.
        list.getChildAt(2).findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550100012", dial.getData().toString());
    }

    @Test
    public void emptyListShowsSyncViewThatOpensSync() {
        // No contact list is stored in this test, so the page should show the sync view instead of
        // rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(2);
        View syncView = contactsView(activity).findViewById(R.id.syncContacts);
        TestHost.waitFor(() -> syncView.getVisibility() == View.VISIBLE);

        syncView.performClick();
        assertEquals(ContactSyncActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After opening the sync screen, MainActivity finishes.
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches the attached fragments for ContactsFragment and fails the test with an
     * AssertionError if the page was never added.
     */
    private static View contactsView(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no contacts page");
    }
}

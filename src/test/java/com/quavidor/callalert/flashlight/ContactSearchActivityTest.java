/*
 * Stores three contacts as Gson JSON in PreferenceManager, which ContactSearchActivity lists on
 * creation. Each search text is typed and the main looper is drained before the visible rows are
 * read. The checks cover a case-insensitive name substring, a number substring, no match and a
 * partial number shared by two contacts. Clicking a filtered row must open UserProfileActivity
 * with that contact's id.
 */
package com.quavidor.callalert.flashlight;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Activity.ContactSearchActivity;
import com.quavidor.callalert.flashlight.Activity.UserProfileActivity;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.contacts.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The contact search: typing filters the stored contacts by name and by number. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchActivityTest {

    @Test
    public void typingFiltersByNameAndByNumber() {
        // The list must be stored before the activity is built, because the screen's rows come
        // from this preference.
        PreferenceManager.setContactListData(new Gson().toJson(Arrays.asList(
                TestHost.contact(1, "Alice Smith", "5550100"), TestHost.contact(2, "Bob Jones", "5550200"), TestHost.contact(3, "Carol Alison", "7770300"))));
        ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.contactSearchList);
        EditText search = activity.findViewById(R.id.edtSearchContact);
        assertEquals("[Alice Smith, Bob Jones, Carol Alison]", type(search, list, "").toString());

        // "ALI" matches "Alice Smith" and "Carol Alison" although the case differs, so name
        // matching ignores case.
        assertEquals("[Alice Smith, Carol Alison]", type(search, list, "ALI").toString());
        // "0200" occurs only in Bob's 5550200, so matching on the number also works mid-string.
        assertEquals("[Bob Jones]", type(search, list, "0200").toString());
        assertEquals("[]", type(search, list, "xyz").toString());
        // "555" matches 5550100 and 5550200 but not Carol's 7770300.
        assertEquals("[Alice Smith, Bob Jones]", type(search, list, "555").toString());

        // With the "555" filter still applied, child 1 is Bob Jones, so the extra is his id, 2.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Contact", started.getStringExtra("From"));
        assertEquals(2L, started.getLongExtra("contactID", 0));
    }

    private static List<String> type(EditText search, RecyclerView list, String text) {
        search.setText(text);
        // Draining the looper lets the filter result reach the adapter and the RecyclerView lay
        // out its children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }
}

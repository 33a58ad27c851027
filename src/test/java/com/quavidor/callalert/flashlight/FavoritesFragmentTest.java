/*
 * Fills the fake provider with four contacts that differ in starred flag and contact count, then
 * adds FavoritesFragment to MainActivity and reads its list once loading ends. Starred contacts
 * must appear under "Favorites" and contacted, unstarred ones under "Frequents"; a contact that is
 * neither must not appear. The permissions are granted in setUp so the fragment can query without
 * asking. Loading is judged done when the swipe refresh stops, after which the main looper is
 * advanced briefly so the list is laid out.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Fragments.FavoritesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fragments/FavoritesFragment in MainActivity: starred and contacted contacts under their headers. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    @Before
    public void setUp() {
        TestProvider.install();
        // The permissions are granted before the activity exists, so the fragment's queries run
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void starredAndContactedContactsShowUnderFavoritesAndFrequents() throws Exception {
        // Ann is starred but never contacted, Bob was contacted 4 times and is unstarred, Cid is
        // neither, and Dee is both starred and contacted.
        TestProvider.rows(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.TIMES_CONTACTED, ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.STARRED},
                new Object[]{1, "Ann Lee", 0, 0, 1, 1},
                new Object[]{2, "Bob Ray", 4, 1700000000000L, 1, 0},
                new Object[]{3, "Cid Nox", 0, 0, 1, 0},
                new Object[]{4, "Dee Park", 2, 1700000000000L, 1, 1});
        // These phone rows have no TYPE column; only the id, name, number and photo are supplied.
        TestProvider.rows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.PHOTO_URI},
                new Object[]{1, "Ann Lee", "5550101", null},
                new Object[]{2, "Bob Ray", "5550102", null},
                new Object[]{3, "Cid Nox", "5550103", null},
                new Object[]{4, "Dee Park", "5550104", null});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavoritesFragment fragment = new FavoritesFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the lookups on the
        // next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipe_refresh);
        TestHost.waitFor(() -> !refresh.isRefreshing());
        // Advancing the main looper by 100 ms runs the list updates posted after loading, so the
        // children exist when they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView list = fragment.getView().findViewById(R.id.favoritesRecyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        // Ann and Dee are starred and listed under Favorites. Bob is contacted and unstarred, so
        // he is under Frequents. Dee, though contacted, is not repeated there, and Cid appears
        // nowhere.
        assertEquals(Arrays.asList("Favorites", "Ann Lee", "Dee Park", "Frequents", "Bob Ray"), shown);
    }
}

package com.quavidor.callalert.flashlight.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.TestProvider;
import com.quavidor.callalert.flashlight.calllog.CallLogEntry;
import com.quavidor.callalert.flashlight.contacts.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The section bookkeeping of the three list fragments: each row carries its header's position and alternating index. */
@RunWith(RobolectricTestRunner.class)
public class SectionHeaderPositionsTest {

    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.TIMES_CONTACTED,
            Contacts.LAST_TIME_CONTACTED, Contacts.HAS_PHONE_NUMBER, Contacts.STARRED};
    private static final String[] PHONE_COLUMNS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE,
            Contacts.PHOTO_URI};

    private MainActivity activity;

    @Before
    public void setUp() {
        TestProvider.install();
    }

    @Test
    public void callHistoryRefreshRebuildsDayHeaderPositions() throws Exception {
        String[] columns = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_URI, CallLog.Calls.CACHED_FORMATTED_NUMBER};
        TestProvider.rows(CallLog.Calls.CONTENT_URI, columns,
                new Object[]{"5550100001", CallLog.Calls.INCOMING_TYPE, time(5, 9), 5, null, null, null});
        CallHistoryFragment fragment = page(CallHistoryFragment.class, 0);
        awaitLoaded(fragment);
        TestProvider.rows(CallLog.Calls.CONTENT_URI, columns,
                new Object[]{"5550100001", CallLog.Calls.OUTGOING_TYPE, time(7, 15), 30, null, null, null},
                new Object[]{"5550100001", CallLog.Calls.MISSED_TYPE, time(7, 14), 0, null, null, null},
                new Object[]{"5550100002", CallLog.Calls.INCOMING_TYPE, time(7, 13), 5, null, null, null},
                new Object[]{"5550100003", CallLog.Calls.INCOMING_TYPE, time(6, 10), 5, null, null, null},
                new Object[]{"5550100001", CallLog.Calls.INCOMING_TYPE, time(5, 9), 5, null, null, null},
                new Object[]{"5550100002", CallLog.Calls.OUTGOING_TYPE, time(5, 8), 5, null, null, null});

        pullToRefresh(fragment);

        List<String> sections = new ArrayList<>();
        for (CallLogEntry entry : fragment.callLogs) {
            sections.add((entry.hidden ? "H" : "R") + entry.total + "/" + entry.index + " " + entry.getNumber());
        }
        assertEquals("[H0/0 5550100001, R0/0 5550100001, R0/0 5550100002, H3/1 5550100003, R3/1 5550100003,"
                + " H5/0 5550100001, R5/0 5550100001, R5/0 5550100002]", sections.toString());
    }

    @Test
    public void contactsRefreshedFromTheDeviceGetLetterHeaderPositions() throws Exception {
        ContactsFragment fragment = page(ContactsFragment.class, 2);
        awaitLoaded(fragment);
        TestProvider.rows(Contacts.CONTENT_URI, CONTACT_COLUMNS,
                new Object[]{1, "adam Ray", 0, 0, 1, 0},
                new Object[]{2, "Ann Lee", 0, 0, 1, 0},
                new Object[]{3, "Bob Stone", 0, 0, 1, 0},
                new Object[]{4, "Cy Twombly", 0, 0, 1, 0});
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS,
                new Object[]{1, "adam Ray", "5550100001", 2, null},
                new Object[]{2, "Ann Lee", "5550100002", 2, null},
                new Object[]{3, "Bob Stone", "5550100003", 2, null},
                new Object[]{4, "Cy Twombly", "5550100004", 2, null});

        pullToRefresh(fragment);

        assertEquals("[H0/0 a, R0/0 adam Ray, R0/0 Ann Lee, H3/1 B, R3/1 Bob Stone, H5/0 C, R5/0 Cy Twombly]",
                sections(fragment.contacts));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.syncContacts).getVisibility());
        assertEquals("( 4 )", activity.contactCountText.getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void favoritesRefreshRebuildsHeaderPositions() throws Exception {
        TestProvider.rows(Contacts.CONTENT_URI, CONTACT_COLUMNS, new Object[]{1, "Ann Lee", 0, 0, 1, 1});
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS, new Object[]{1, "Ann Lee", "5550100001", 2, null});
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavoritesFragment fragment = new FavoritesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitLoaded(fragment);
        long lastWeek = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        TestProvider.rows(Contacts.CONTENT_URI, CONTACT_COLUMNS,
                new Object[]{1, "Ann Lee", 0, 0, 1, 1},
                new Object[]{2, "Bob Stone", 3, lastWeek, 1, 0},
                new Object[]{3, "Dee Park", 0, 0, 1, 1},
                new Object[]{4, "Eve Moss", 2, lastWeek, 1, 0});
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS,
                new Object[]{1, "Ann Lee", "5550100001", 2, null},
                new Object[]{2, "Bob Stone", "5550100002", 2, null},
                new Object[]{3, "Dee Park", "5550100003", 2, null},
                new Object[]{4, "Eve Moss", "5550100004", 2, null});

        pullToRefresh(fragment);

        Field favorites = FavoritesFragment.class.getDeclaredField("favorites");
        favorites.setAccessible(true);
        assertEquals("[H0/0 Favorites, R0/0 Ann Lee, R0/0 Dee Park, H3/1 Frequents, R3/1 Bob Stone, R3/1 Eve Moss]",
                sections((List<Contact>) favorites.get(fragment)));
    }

    private <T extends Fragment> T page(Class<T> type, int tab) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(tab);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static String sections(List<Contact> contacts) {
        List<String> sections = new ArrayList<>();
        for (Contact contact : contacts) {
            sections.add((contact.pinned ? "H" : "R") + contact.lastUpdated + "/" + contact.photoId + " "
                    + contact.getDisplayName());
        }
        return sections.toString();
    }

    /** Robolectric does not run the spinner animation that ends a pull, so its listener is called as the pull's end does. */
    private static void pullToRefresh(Fragment fragment) throws Exception {
        SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        awaitLoaded(fragment);
    }

    private static void awaitLoaded(Fragment fragment) throws InterruptedException {
        SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.swipe_refresh);
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (layout.isRefreshing() && System.currentTimeMillis() < end);
        assertFalse("still loading", layout.isRefreshing());
    }

    private static long time(int dayOfMarch, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMarch, hour, 0);
        return calendar.getTimeInMillis();
    }
}

/*
 * Robolectric tests of the call history tab in MainActivity, with call log rows served by
 * TestProvider. The row test seeds four calls over two days, opens tab 0, waits for loading, and
 * reads the text of every row. Each day gets a header, consecutive calls from one number merge
 * into one row with an icon per call, and other calls get rows of their own. It then checks that
 * rebinding a reused holder hides extra icons, that tapping a row dials, and that tapping the
 * photo opens UserProfileActivity with the caller's number.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Activity.UserProfileActivity;
import com.quavidor.callalert.flashlight.Fragments.CallHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The call history tab: the provider's calls by day, merged runs (a rejected call shows as missed), the empty view, dialling and the profile. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    /**
     * Column order for every Object[] row below: number, type, date, duration, cached name, photo
     * URI, formatted number.
     */
    private static final String[] COLUMNS = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE,
            CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_URI,
            CallLog.Calls.CACHED_FORMATTED_NUMBER};

    @Before
    public void setUp() {
        TestProvider.install();
    }

    @Test
    public void callsShowUnderDayHeadersWithMergedRunsAndRowActions() {
        // The first two rows are one number an hour apart on the same day, so they merge into one
        // row with an outgoing and a missed icon. The third is another number with a cached name.
        // The fourth is on the day before, under its own header.
        TestProvider.rows(CallLog.Calls.CONTENT_URI, COLUMNS,
                new Object[]{"5550100001", CallLog.Calls.OUTGOING_TYPE, time(6, 15), 30, null, null, null},
                new Object[]{"5550100001", CallLog.Calls.REJECTED_TYPE, time(6, 14), 0, null, null, null},
                new Object[]{"5550100002", CallLog.Calls.INCOMING_TYPE, time(6, 13), 65, "Bob Stone", null, null},
                new Object[]{"5550100001", CallLog.Calls.INCOMING_TYPE, time(5, 10), 5, null, null, null});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(0);
        // Five rows: two day headers and three call rows.
        RecyclerView list = waitForRows(activity, 5);

        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals("[Mar 06, 2024, 5550100001, Bob Stone, Mar 05, 2024, 5550100001]", texts.toString());
        // Child 1 is the merged row. Its first icon is the newer outgoing call, and its second is
        // the rejected call shown as missed.
        View merged = list.getChildAt(1);
        assertEquals(R.drawable.iv_outgoingcall, iconRes(merged, R.id.ivCallType));
        assertEquals(R.drawable.iv_misscalled, iconRes(merged, R.id.ivCallType1));
        assertEquals(View.GONE, merged.findViewById(R.id.ivCallType2).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ivCallType1).getVisibility());
        // The merged row's holder, reused for the single call, hides its second icon.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(merged), 2);
        assertEquals(View.GONE, merged.findViewById(R.id.ivCallType1).getVisibility());
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(merged), 1);

        merged.findViewById(R.id.detailLayout).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_CALL places the call directly, and the data URI is tel: plus the raw stored
        // number.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550100001", dial.getData().toString());

        list.getChildAt(2).findViewById(R.id.ivProfile).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("CallHistory", profile.getStringExtra("From"));
        assertEquals("5550100002", profile.getStringExtra("contactNumber"));
    }

    @Test
    public void emptyLogShowsEmptyView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(0);
        View emptyView = historyView(activity).findViewById(R.id.callHistory);
        // The empty view appears only after loading has finished, so the test waits for it instead
        // of checking at once.
        TestHost.waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
    }

    /**
     * clear zeroes the minutes, seconds and milliseconds, so times compare exactly. Months are
     * zero-based, hence the Calendar.MARCH constant.
     */
    private static long time(int dayOfMarch, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMarch, hour, 0);
        return calendar.getTimeInMillis();
    }

    private static int iconRes(View row, int id) {
        View icon = row.findViewById(id);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The resource the icon's background was created from identifies the call-type drawable;
        // the icon must also be visible.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    private static View historyView(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallHistoryFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no call history page");
    }

    private static RecyclerView waitForRows(MainActivity activity, int rows) {
        RecyclerView list = historyView(activity).findViewById(R.id.logsRecyclerView);
        // Loading is asynchronous, so this waits until the adapter holds the rows and the
        // RecyclerView has laid out that many children.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() >= rows && list.getChildCount() >= rows);
        return list;
    }
}

package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.provider.CallLog;

import com.quavidor.callalert.flashlight.calllog.CallLogEntry;
import com.quavidor.callalert.flashlight.calllog.CallLogReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** CallLogReader's duration text and its merging of adjacent calls of one number. */
@RunWith(RobolectricTestRunner.class)
public class CallLogReaderTest {

    @Before
    public void setUp() {
        TestProvider.install();
    }

    @Test
    public void formatDurationDropsZeroUnitsButSeconds() {
        assertEquals("1 Hours 2 Min 5 Sec", CallLogReader.formatDuration(3725000));
        assertEquals("1 Sec", CallLogReader.formatDuration(1500));
        assertEquals("1 Days 1 Hours 1 Min 1 Sec", CallLogReader.formatDuration(90061000));
        assertEquals("1 Hours 0 Sec", CallLogReader.formatDuration(3600000));
        try {
            CallLogReader.formatDuration(0);
            fail("zero duration accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void onlyAdjacentCallsOfOneNumberMergeWithTheirTypes() {
        String[] columns = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_URI, CallLog.Calls.CACHED_FORMATTED_NUMBER};
        TestProvider.rows(CallLog.Calls.CONTENT_URI, columns,
                new Object[]{"5550100001", CallLog.Calls.OUTGOING_TYPE, 6000L, 65, null, null, null},
                new Object[]{"5550100001", CallLog.Calls.REJECTED_TYPE, 5000L, 0, null, null, null},
                new Object[]{"5550100001", CallLog.Calls.INCOMING_TYPE, 4000L, 10, null, null, null},
                new Object[]{"5550100002", CallLog.Calls.INCOMING_TYPE, 3000L, 3600, "Bob Stone", null, null},
                new Object[]{"5550100001", CallLog.Calls.MISSED_TYPE, 2000L, 0, null, null, null});

        List<String> shown = new ArrayList<>();
        for (CallLogEntry entry : new CallLogReader(RuntimeEnvironment.getApplication()).getCallLog(814)) {
            shown.add(entry.getNumber() + "@" + entry.getDate() + entry.getDuplicateNumbers());
        }
        assertEquals("[5550100001@6000[Outgoing, Missed, Incoming], 5550100002@3000[Incoming],"
                + " 5550100001@2000[Missed]]", shown.toString());
    }
}

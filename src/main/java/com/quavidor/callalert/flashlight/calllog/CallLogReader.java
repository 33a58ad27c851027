/*
 * Reads the device call log through the content resolver, turns each row into a CallLogEntry with
 * a readable type and duration, and merges runs of consecutive calls from the same number.
 * getCallLog picks an optional type filter, queries newest first and builds every entry. It then
 * hands the list to groupByNumber, while formatDuration supplies the duration text. An exception
 * during the query or the row loop is printed and yields an empty list, and an opened cursor is
 * closed in the finally block.
 */
package com.quavidor.callalert.flashlight.calllog;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CallLogReader {

    private final Context context;

    public CallLogReader(Context context) {
        this.context = context;
    }


    /**
     * Splits a positive millisecond count into days, hours, minutes and seconds, subtracting each
     * whole unit before taking the next. Units that are zero are left out, except seconds, and
     * leftover milliseconds are dropped. Example: 3,725,000 ms gives 1 hour, 2 minutes and 5
     * seconds, so the result is "1 Hours 2 Min 5 Sec". Zero or negative input throws
     * IllegalArgumentException.
     */
    public static String formatDuration(long durationMillis) {
        if (durationMillis < 1) throw new IllegalArgumentException(
                "Duration must be greater than zero!");

        long days = TimeUnit.MILLISECONDS.toDays(durationMillis);
        durationMillis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
        durationMillis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis);
        durationMillis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis);

        StringBuilder sb = new StringBuilder(64);
        if (days > 0) {
            sb.append(days);
            sb.append(" Days ");
        }
        if (hours > 0) {
            sb.append(hours);
            sb.append(" Hours ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append(" Min ");
        }
        sb.append(seconds);
        sb.append(" Sec");

        return (sb.toString());
    }

    /**
     * type selects the filter: 609 outgoing, 672 incoming and 874 missed. 814 and any other value
     * leave where null, which queries every row. The result is empty when the log is empty, when
     * the query gives no cursor, or when any row fails.
     */
    public ArrayList<CallLogEntry> getCallLog(int type) {

        ArrayList<CallLogEntry> callList = new ArrayList<CallLogEntry>();
        ArrayList<CallLogEntry> distinctcallList = new ArrayList<CallLogEntry>();

        String where = null;
        switch (type) {
            case 609: { // Outgoing
                where = "type = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            }
            case 672: {// Incoming
                where = "type = " + CallLog.Calls.INCOMING_TYPE;
                break;

            }
            case 814: {// All calls
                break;
            }
            case 874: {// Missed calls
                where = "type = " + CallLog.Calls.MISSED_TYPE;
                break;
            }
            default: {// All calls
                break;
            }
        }
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, null, where, null,
                    CallLog.Calls.DATE + " DESC");
            int number = cur.getColumnIndex(CallLog.Calls.NUMBER);
            int type_Of_Call = cur.getColumnIndex(CallLog.Calls.TYPE);
            int date = cur.getColumnIndex(CallLog.Calls.DATE);
            int duration = cur.getColumnIndex(CallLog.Calls.DURATION);
            int nameIn = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photo_uri = cur.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = cur.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            // On a fresh cursor, moveToNext moves to the first row. An empty result therefore
            // skips both the loop and the grouping.
            if (cur.moveToNext()) {

                do {
                    CallLogEntry callLog = new CallLogEntry(context);
                    callLog.setName(cur.getString(nameIn));// Name
                    callLog.setNumber(cur.getString(number));// Number
                    callLog.setFormattedNumber(cur.getString(formatted_number));// Formatted_number
                    callLog.setDate(cur.getLong(date));// Date

                    // Type

                    String callType = "";
                    // A rejected call is also shown as "Missed". Any other type code leaves
                    // callType as the empty string.
                    switch (cur.getInt(type_Of_Call)) {
                        case CallLog.Calls.OUTGOING_TYPE: {
                            callType = "Outgoing";
                            break;
                        }
                        case CallLog.Calls.INCOMING_TYPE: {
                            callType = "Incoming";
                            break;
                        }
                        case CallLog.Calls.MISSED_TYPE: {
                            callType = "Missed";
                            break;
                        }
                        case CallLog.Calls.REJECTED_TYPE: {
                            callType = "Missed";
                            break;
                        }

                    }
                    callLog.setCallType(callType);

                    // duration
                    long durationSeconds = cur.getLong(duration);
                    callLog.setDurationSeconds(durationSeconds);


                    // Stays empty below Honeycomb. If reading the column throws, the text
                    // "exceptions" is stored in place of the URI.
                    String photo_uri_str = "";
                    try{
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            photo_uri_str = cur.getString(photo_uri);
                        }
                    }catch(Exception e){
                        photo_uri_str = "exceptions";
                        e.printStackTrace();
                    }
                    callLog.setPhotoUri(photo_uri_str);


                    if (durationSeconds > 0) {
                        // The call log stores duration in seconds, but formatDuration takes
                        // milliseconds, hence the factor of 1000. The > 0 check keeps
                        // formatDuration from throwing on zero-length calls.
                        callLog.setDurationText(formatDuration(durationSeconds * 1000));

                    } else {
                        callLog.setDurationText("0 Sec");
                    }

                    callList.add(callLog);

                } while (cur.moveToNext());

                // Grouping runs only after every row is read, so an exception mid-loop returns the
                // empty list, not a partial one.
                distinctcallList = groupByNumber(callList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return distinctcallList;
    }

    /**
     * Merges only adjacent entries whose numbers match ignoring case, not every entry with that
     * number. index remembers the first entry of the current run, and that is the entry kept. It
     * gets a new callTypes list, and later members of the run add their types to it. Example:
     * numbers A, A, B, A give three entries: A with two types, then B, then A with one.
     */
    private ArrayList<CallLogEntry> groupByNumber(ArrayList<CallLogEntry> callList) {
        ArrayList<CallLogEntry> distinctcallList = new ArrayList<>();
        String prevNumber = "";
        int index = 0;
        for (int i = 0; i < callList.size(); i++) {
            if (i == 0 || !prevNumber.equalsIgnoreCase(callList.get(i).getNumber())) {
                prevNumber = callList.get(i).getNumber();

                CallLogEntry callLog = callList.get(i);
                ArrayList<String> callTypes = new ArrayList<String>();
                callTypes.add(callList.get(i).getCallType());
                callLog.setCallTypes(callTypes);
                distinctcallList.add(callLog);
                index = i;
            } else {

                CallLogEntry existCallLog = callList.get(index);
                if (existCallLog != null) {
                    existCallLog.getCallTypes().add(callList.get(i).getCallType());

                }


            }
        }
        return distinctcallList;
    }

}

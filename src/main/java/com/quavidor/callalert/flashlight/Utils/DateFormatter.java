/*
 * Stateless helpers for three jobs: turning epoch milliseconds into display text, launching other
 * apps through intents, and deciding whether an incoming number is blocked. Every launch goes
 * through start, which adds the new-task flag for contexts that are not activities and turns a
 * missing handler into a toast. isBlocked reads the block list from PreferenceManager on every
 * call, so changes to the list apply to the next call without any refresh.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.Model.BlockData;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: date and time texts, the actions on a number or address
 * (call, SMS, email, directions, new or edited contact) and the block-list check used while a
 * call rings.
 */
public class DateFormatter {

    private static final String TAG = "DateFormatter";

    /**
     * Shortest digit string that may match the end of a longer one in isBlocked, so that a
     * national number matches the same number stored with its country code.
     */
    private static final int MIN_SUFFIX_DIGITS = 6;

    private DateFormatter() {
    }

    /**
     * Formats epoch milliseconds given as text, e.g. a contact's LAST_TIME_CONTACTED. Returns
     * null when there is no time: null, empty, not a number, or zero or less.
     */
    public static String format(String millis, String pattern) {
        if (TextUtils.isEmpty(millis)) {
            return null;
        }
        long time;
        try {
            // trim() lets stray whitespace around the digits still parse. Non-numeric text gives
            // null instead of an exception.
            time = Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // Zero and negative values give null instead of a date at or before the epoch.
        if (time <= 0) {
            return null;
        }
        return formatDate(time, pattern);
    }

    /** Formats epoch milliseconds with the pattern in the device's locale. */
    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe to
        // share.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Time of day of a call-history row, e.g. "09:41 AM". */
    public static String getDisplayTime(long millis) {
        return formatDate(millis, "hh:mm a");
    }

    /**
     * Time passed since start (epoch milliseconds) as "mm:ss", or "h:mm:ss" from one hour on. A
     * start in the future counts as no time passed.
     */
    public static String formatElapsed(long start) {
        // Example: 3725 s elapsed gives hours 1, minutes 2 and secs 5, shown as "1:02:05", while
        // 125 s gives "02:05". Integer division drops any partial second.
        long seconds = Math.max(0, (System.currentTimeMillis() - start) / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Calls the number straight away (ACTION_CALL, which needs CALL_PHONE). Any exception, such as
     * a SecurityException without that permission, is swallowed, so the tap just does nothing.
     */
    public static void call(Context context, String number) {
        try {
            // Uri.fromParts takes the number as the scheme-specific part, so a '#' or '*' in it
            // stays part of the number.
            start(context, new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the messaging app on a new SMS to the number. */
    public static void sendSms(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    /** Opens the email app on a new message to the address. */
    public static void sendEmail(Context context, String address) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    /** Shows the address in a maps app (a geo: search). */
    public static void showDirections(Context context, String address) {
        // Coordinates 0,0 with a q= query ask the maps app to search for the address instead of
        // showing a fixed point.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /** Opens the contacts app's new-contact form filled with the name (if any) and the number. */
    public static void createContact(Context context, String name, String number) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // RawContacts.CONTENT_TYPE selects the new-contact editor. An empty name or number is left
        // out, so that field of the form starts blank.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        if (!TextUtils.isEmpty(number)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        }
        start(context, intent);
    }

    /** Lets the user pick an existing contact (or make a new one) to add the number to. */
    public static void addToContact(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // ACTION_INSERT_OR_EDIT with Contacts.CONTENT_ITEM_TYPE opens a contact picker that also
        // offers to create a new contact.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (!TextUtils.isEmpty(number)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        }
        start(context, intent);
    }

    /**
     * True when the number is on the stored block list. Both sides are compared as digits only;
     * they match when equal, or when the shorter one (at least six digits) ends the longer one,
     * so "5550102000" matches a block stored as "15550102000". An empty or unreadable list blocks
     * nothing.
     */
    public static boolean isBlocked(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Stripping spaces, dashes, brackets and '+' means formatting differences do not stop a
        // match. A number with no digits at all is never blocked.
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return false;
        }
        List<BlockData> blocks;
        try {
            String stored = PreferenceManager.getBlockedContacts();
            if (TextUtils.isEmpty(stored)) {
                return false;
            }
            // The TypeToken captures List<BlockData> so that Gson builds BlockData elements.
            Type listType = new TypeToken<List<BlockData>>() {
            }.getType();
            blocks = new Gson().fromJson(stored, listType);
        } catch (Exception e) {
            Log.w(TAG, "isBlocked: block list unreadable", e);
            return false;
        }
        for (BlockData block : blocks) {
            String blocked = block.getNumber().replaceAll("[^0-9]", "");
            if (blocked.equals(digits)) {
                return true;
            }
            // Example: stored "15550102000" (11 digits) against incoming "5550102000" (10 digits)
            // makes the incoming number the shorter one, and the longer ends with it, so the call
            // is blocked. An incoming "0102" is under MIN_SUFFIX_DIGITS and can only match
            // exactly.
            String shorter = blocked.length() < digits.length() ? blocked : digits;
            String longer = blocked.length() < digits.length() ? digits : blocked;
            if (shorter.length() >= MIN_SUFFIX_DIGITS && longer.endsWith(shorter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the ringing call through TelecomManager.endCall (Android 9 and later, with the
     * ANSWER_PHONE_CALLS permission).
     */
    public static void endRingingCall(Context context) {
        // TelecomManager.endCall exists only from API 28, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
                Log.w(TAG, "endRingingCall: not allowed to end the call", e);
            }
        }
    }

    /**
     * Starts the intent, as a new task when the context is not an activity. With no app to
     * handle it, a short toast says so.
     */
    private static void start(Context context, Intent intent) {
        // Starting an activity from a service or receiver context without FLAG_ACTIVITY_NEW_TASK
        // throws, so the flag is added for any context that is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found for this action.", Toast.LENGTH_SHORT).show();
        }
    }
}

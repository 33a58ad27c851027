/*
 * Looks a number up in the device contacts through the PhoneLookup filter URI. It checks the read
 * permission with ContactPermissions first, so the query is never made without it.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

/**
 * Finds the name of the device contact that has a given phone number.
 */
public class ContactLookup {

    private ContactLookup() {
    }

    /**
     * The display name of the first contact whose number matches (PhoneLookup), or null when
     * none does, the number is empty, or READ_CONTACTS is not granted.
     */
    public static String findContactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        if (!new ContactPermissions(context).hasReadContactsPermission()) {
            return null;
        }
        // Uri.encode keeps characters such as '+' or '#' in the number from being read as URI
        // syntax.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        // The resolver can return null when the provider cannot be reached, and that counts as no
        // match.
        if (cursor == null) {
            return null;
        }
        try {
            // Rows with an empty name are skipped, so the first usable name wins. The finally
            // block closes the cursor on every return path.
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}

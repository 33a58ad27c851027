/*
 * Wraps one runtime check of READ_CONTACTS for the context given when the object is built;
 * ContactLookup calls it before every query.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the app may read the device contacts.
 */
public class ContactPermissions {

    private final Context context;

    public ContactPermissions(Context context) {
        this.context = context;
    }

    /** True when READ_CONTACTS is granted. */
    public boolean hasReadContactsPermission() {
        // The permission is checked on each call and never cached, so a grant or revoke while the
        // app runs shows up at once.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}

package com.quavidor.callalert.flashlight.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells a screen whether it may read the device contacts.
 */
public class ContactPermissions {

    private final Activity activity;

    public ContactPermissions(Activity activity) {
        this.activity = activity;
    }

    /** True when READ_CONTACTS is granted. */
    public boolean hasReadContactsPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}

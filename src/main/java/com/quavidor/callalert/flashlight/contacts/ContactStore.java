/*
 * Holds a Context and a package-visible list of Contact objects, which starts empty.
 */
package com.quavidor.callalert.flashlight.contacts;

import android.content.Context;

import java.util.ArrayList;

public class ContactStore {
    private final Context context;
    ArrayList<Contact> contacts = new ArrayList<Contact>();
    public ContactStore(Context context) {
        this.context = context;
    }
}

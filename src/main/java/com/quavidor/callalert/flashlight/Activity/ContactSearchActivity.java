/*
 * Loads the stored contacts once, keeps only complete entries and hands them to
 * ContactListAdapter. After that the only input is the search field, and each of its edits passes
 * the whole text to the adapter. The adapter field is shared between onCreate and the TextWatcher,
 * so it is assigned before the listener is added. The back arrow uses
 * supportFinishAfterTransition, so any shared-element exit transition runs before the screen
 * closes.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.adapter.ContactListAdapter;
import com.quavidor.callalert.flashlight.contacts.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored contact list: each change of the search field filters the rows by name or
 * number through ContactListAdapter.filterContacts. Tapping a row opens the contact's profile.
 */
public class ContactSearchActivity extends AppCompatActivity {

    /**
     * Captures the generic List<Contact> type for Gson, which a class literal cannot express.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();

    private ContactListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });

        RecyclerView contactList = (RecyclerView) findViewById(R.id.contactSearchList);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        // Reading preferences and parsing the JSON happen here on the main thread, before the
        // first frame.
        adapter = new ContactListAdapter(this, loadStoredContacts());
        contactList.setAdapter(adapter);

        EditText searchField = (EditText) findViewById(R.id.edtSearchContact);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full current text goes over on every edit, so deleting characters widens the
                // filter again, and clearing the field passes an empty string.
                adapter.filterContacts(s.toString());
            }
        });
        // Focuses the field so typing can start without a tap; whether the keyboard opens depends
        // on the window's soft input mode.
        searchField.requestFocus();
    }

    /**
     * The stored list, without entries lacking a name or number (filterContacts reads both).
     * Empty when nothing is stored or the stored text is unreadable.
     */
    private ArrayList<Contact> loadStoredContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        try {
            if (!PreferenceManager.getContactListData().equals("")) {
                List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
                if (saved != null) {
                    for (Contact contact : saved) {
                        // Example: an entry with a name but no number is dropped, so
                        // filterContacts never reads a null name or number.
                        if (contact.getDisplayName() != null && contact.getPrimaryPhoneNumber() != null) {
                            contacts.add(contact);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed text throws before any entry is added, so the screen opens empty; a null
            // element in the saved list throws mid-loop, and the entries added before it are kept.
            e.printStackTrace();
        }
        return contacts;
    }
}

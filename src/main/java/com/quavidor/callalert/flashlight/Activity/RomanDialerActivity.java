/*
 * Runs a phone keypad screen that builds a dialed string, lists cached contacts whose primary
 * number begins with it, and places a call. Each key appends one character to dialedDigits and
 * calls updateDisplay, which copies the string into the read-only field and hands a freshly built
 * result list to the adapter. The cancel button deletes one character per click and clears
 * everything on a long press, and a 200 ms timer started in initViews keeps deleting while the
 * button stays pressed. Contacts are read once from a JSON string in PreferenceManager, and
 * onDestroy stops the timer and unregisters the ad receiver that onResume registers.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.admodule.ads.AdManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.ads.AdLoader;
import com.quavidor.callalert.flashlight.adapter.ContactListAdapter;
import com.quavidor.callalert.flashlight.contacts.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RomanDialerActivity extends Activity {
    LinearLayout key1, key2, key3, key4, key5, key6, key7, key8, key9, key0, keyStar, keyHash, callButton;
    ImageView cancelButton;
    EditText numberInput;
    /**
     * Source of truth for the dialed number; the field only shows a copy, which updateDisplay
     * writes after every change.
     */
    public String dialedDigits = "";
    private int letterTileSize;
    /**
     * List the adapter is first built on; it starts empty, so nothing is listed until a key is
     * pressed, and the delete paths clear it when there is nothing left to delete.
     */
    private ArrayList<Contact> filteredContacts;
    private RecyclerView contactList;
    private ContactListAdapter contactAdapter;
    /**
     * Every cached contact, parsed once in setupContactList and searched by prefix on each
     * updateDisplay.
     */
    ArrayList<Contact> contacts;
    /**
     * The anonymous subclass keeps the generic element type, so Gson builds Contact objects
     * instead of untyped maps.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();
    private LetterTileProvider letterTileProvider;
    private AdLoader adLoader;
    /**
     * Replaced by a new list on each updateDisplay and then passed to the adapter, so earlier
     * results are never changed in place.
     */
    private ArrayList<Contact> searchResults;
    /**
     * Runs the held-delete ticks on its own thread; it is cancelled in onDestroy so the ticks end
     * with the screen.
     */
    private Timer timer;
    // True once a tick has seen the cancel button held; the click deletes the first digit itself.
    private boolean cancelHeld;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roman_dialer);
        letterTileProvider = new LetterTileProvider(this);
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        adLoader = new AdLoader(this);
        initViews(); /* initialize the views */

        // The slide needs Lollipop; the status and navigation bar backgrounds are excluded so only
        // the content slides up from the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any broadcast with action emojiCallBroadcast makes adLoader show an ad. Exceptions
            // from registration are swallowed. The receiver is unregistered in onDestroy.
            registerReceiver(broadcastReceiver, new IntentFilter("emojiCallBroadcast"));
        } catch (Exception ex) {
        }
    }

    private void setupContactList() {
        contactList = (RecyclerView) findViewById(R.id.search_contact_recyclerview);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        filteredContacts = new ArrayList<Contact>();
        // An empty string means no contacts were cached, so an empty list is used and every search
        // finds no contact.
        if (!PreferenceManager.getContactListData().equals("")) {
            Gson gson = new Gson();
            contacts = gson.fromJson(PreferenceManager.getContactListData(), contactListType);
        } else {
            contacts = new ArrayList<Contact>();
        }
        // The adapter starts on filteredContacts; updateDisplay later swaps in searchResults
        // through setContacts.
        contactAdapter = new ContactListAdapter(this, filteredContacts);
        contactList.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();

    }

    // Initialize elements shown on screen with proper listeners
    public void initViews() {
        key1 = (LinearLayout) findViewById(R.id.num_1);
        key2 = (LinearLayout) findViewById(R.id.num_2);
        key3 = (LinearLayout) findViewById(R.id.num_3);
        key4 = (LinearLayout) findViewById(R.id.num_4);
        key5 = (LinearLayout) findViewById(R.id.num_5);
        key6 = (LinearLayout) findViewById(R.id.num_6);
        key7 = (LinearLayout) findViewById(R.id.num_7);
        key8 = (LinearLayout) findViewById(R.id.num_8);
        key9 = (LinearLayout) findViewById(R.id.num_9);
        key0 = (LinearLayout) findViewById(R.id.num_0);
        keyStar = (LinearLayout) findViewById(R.id.num_star);
        keyHash = (LinearLayout) findViewById(R.id.num_hash);
        callButton = (LinearLayout) findViewById(R.id.call);
        numberInput = (EditText) findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard from opening, so text reaches the field only through
        // the keypad and updateDisplay.
        numberInput.setInputType(InputType.TYPE_NULL);
        cancelButton = (ImageView) findViewById(R.id.ivCancel);

        // Runs before the timer is scheduled, since each tick may touch filteredContacts and
        // contactAdapter.
        setupContactList(); /* setup the contact list */
        setKeyListeners();

        timer = new Timer();
        // Keeps deleting digits while the cancel button is held down
        TimerTask dijitBackSpaceTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, while the button, the field and the
                // adapter must be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // One character is removed per 200 ms tick while the button is held,
                            // from the second tick that sees it held on, because the click already
                            // removes one. A tap shorter than a tick removes only that one.
                            if (!cancelButton.isPressed()) {
                                cancelHeld = false;
                            } else if (!cancelHeld) {
                                cancelHeld = true;
                            } else {


                                if (dialedDigits.length() == 0) {
                                    filteredContacts.clear();
                                    contactAdapter.notifyDataSetChanged();
                                } else if (dialedDigits.length() > 0) {
                                    dialedDigits = dialedDigits.substring(0, dialedDigits.length() - 1);
                                    updateDisplay();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        };
        // The first tick runs at once, then one runs every 200 ms until timer.cancel in onDestroy.
        timer.schedule(dijitBackSpaceTask, 0, 200);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for any intent matching the filter registered in onResume; the intent's
            // contents are not read.
            adLoader.showInterstitial(2);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the timer thread would keep posting ticks to a finished activity.
        timer.cancel();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {


        }
    }

    public void setKeyListeners() {
        // Every key below follows the same order: append its character to dialedDigits, redraw and
        // search through updateDisplay, then call onKeyPressed with the key's view and character.
        key0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "0";
                updateDisplay();
                onKeyPressed(v, "0");
            }
        });
        key1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "1";
                updateDisplay();
                onKeyPressed(v, "1");
            }
        });
        key2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "2";
                updateDisplay();
                onKeyPressed(v, "2");
            }
        });
        key3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Keys 3 and 8 call AdManager.showAd(3) before their digit is added; no other key
                // calls it.
                AdManager.showAd(3);
                dialedDigits += "3";
                updateDisplay();
                onKeyPressed(v, "3");
            }
        });
        key4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "4";
                updateDisplay();
                onKeyPressed(v, "4");
            }
        });
        key5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "5";
                updateDisplay();
                onKeyPressed(v, "5");
            }
        });
        key6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "6";
                updateDisplay();
                onKeyPressed(v, "6");
            }
        });
        key7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "7";
                updateDisplay();
                onKeyPressed(v, "7");
            }
        });
        key8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AdManager.showAd(3);
                dialedDigits += "8";
                updateDisplay();
                onKeyPressed(v, "8");
            }
        });
        key9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                dialedDigits += "9";
                updateDisplay();
                onKeyPressed(v, "9");
            }
        });
        keyStar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                dialedDigits += "*";
                updateDisplay();
                onKeyPressed(v, "*");
            }
        });
        keyHash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialedDigits += "#";
                updateDisplay();
                onKeyPressed(v, "#");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One character per click; the timer handles further deletion while the button
                // stays held.
                deleteDigit();
            }
        });
        cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                // The string is emptied first, so only the clearing branch below can run.
                dialedDigits = "";
                numberInput.setText("");
                if (dialedDigits.length() == 0) {
                    filteredContacts.clear();
                    contactAdapter.notifyDataSetChanged();
                } else {
                    dialedDigits = dialedDigits.substring(0, dialedDigits.length() - 1);
                    updateDisplay();
                }

                // Returning true consumes the press, so no click, and no single deletion, follows
                // the long press.
                return true;
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than dialedDigits; both hold the same text because only
                // updateDisplay writes the field.
                String phnNo = numberInput.getText().toString();
                // With an empty field the call button does nothing.
                if (phnNo != null && !phnNo.equals("") && phnNo.length() > 0) {
                    try {
                        placeCall(phnNo);
                    } catch (Exception ex) {

                    }
                }
            }
        });

    }

    /**
     * Inserts three action rows at pos, pos + 1 and pos + 2, each a Contact with lookup name
     * DefaultOptions and an app drawable URI as its photo. With two matches updateDisplay passes
     * pos = 2, so the rows land at indexes 2, 3 and 4 and the list holds five entries.
     */
    private void addSuggestions(int pos) {
        // Create Contact
        Contact contact = new Contact();
        contact.setDisplayName("Create new contact");
        contact.setLookupName("DefaultOptions");
        // The android.resource URI is built from the package name and kept in the same string
        // field that holds a contact's photo.
        Uri imageUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_create_contacts");
        contact.setStrPhoto(imageUri.toString());
        searchResults.add(pos, contact);
        // Add to Contact
        contact = new Contact();
        contact.setDisplayName("Add to contact");
        contact.setLookupName("DefaultOptions");
        imageUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_add_contact");
        contact.setStrPhoto(imageUri.toString());
        searchResults.add(pos + 1, contact);
        // Send sms
        contact = new Contact();
        contact.setDisplayName("Send SMS");
        contact.setLookupName("DefaultOptions");
        imageUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_send_sms");
        contact.setStrPhoto(imageUri.toString());
        searchResults.add(pos + 2, contact);
    }

    private void placeCall(String phnNo) {
        try {
            // ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
            // permission; a SecurityException from its absence ends in the empty catch.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Uri.fromParts encodes the number as the scheme-specific part, so characters such as
            // # are escaped rather than read as a URI fragment.
            callIntent.setData(Uri.fromParts("tel", phnNo, null));
            // Starting only when some activity can handle the intent avoids
            // ActivityNotFoundException on a device with no dialer.
            if (getPackageManager().queryIntentActivities(callIntent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                startActivity(callIntent);
            }
        } catch (Exception e) {
        }
    }

    public void updateDisplay() {
        numberInput.setText(dialedDigits);
        // Moves the cursor after the last character so the end of a long number stays in view.
        numberInput.setSelection(dialedDigits.length());

        /* search for contacts with entered no */
        this.searchResults = new ArrayList<Contact>();
        if (contacts != null && contacts.size() > 0) {
            for (int index = 0; index < contacts.size(); index++) {
                try {
                    // Prefix match on the primary number exactly as stored: dialing 98 matches
                    // 9876543210 but not +919876543210. A contact whose check throws is skipped
                    // and the loop goes on.
                    if (contacts.get(index).getPrimaryPhoneNumber() != null && dialedDigits != null && contacts.get(index).getPrimaryPhoneNumber().startsWith(dialedDigits)) {
                        searchResults.add(contacts.get(index));
                    }
                } catch (Exception ex) {

                }
            }
        }

        // Action entries go after the matches only while something is dialed, also when no
        // contacts are cached.
        if (searchResults != null && dialedDigits.trim().length() != 0)
            addSuggestions(searchResults.size()); /* adding suggestions to the contact list */
        // The adapter receives this new list on every call, including when it holds no entries.
        contactAdapter.setContacts(searchResults);
    }

    /**
     * Called by every key after updateDisplay; its body is empty, so a press has no further effect
     * here.
     */
    public void onKeyPressed(View v, String number) {

    }

    public void deleteDigit() {
        // Taking substring of an empty string with end index -1 would throw, so the empty case
        // only clears the list.
        if (dialedDigits.trim().length() == 0) {
            filteredContacts.clear();
            contactAdapter.notifyDataSetChanged();
        } else {
            // Example: "5551" becomes "555", and updateDisplay searches again with the shorter
            // prefix.
            dialedDigits = dialedDigits.substring(0, dialedDigits.length() - 1);
            updateDisplay();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing so the caller receives it; on Lollipop and later
        // finishAfterTransition lets the window transition run backward before the screen closes.
        setResult(RESULT_OK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }
}

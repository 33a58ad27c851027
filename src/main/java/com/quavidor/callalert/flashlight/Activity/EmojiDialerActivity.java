/*
 * Runs a phone keypad screen that builds a number from key taps, shows it in a read-only field,
 * and lists stored contacts whose primary number starts with the typed digits. Contacts come from
 * a JSON string kept by PreferenceManager and are parsed once when the views are set up. Each key
 * press appends to dialedNumber and calls updateDisplay, which rebuilds the filtered list, appends
 * three fixed action entries, and hands the list to the adapter. The call button dials the field's
 * text through an ACTION_CALL intent, and a broadcast receiver is registered in onResume and
 * unregistered in onDestroy.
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
import android.support.v7.app.AppCompatActivity;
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
import com.quavidor.callalert.flashlight.Model.EmojiSelection;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.adapter.ContactListAdapter;
import com.quavidor.callalert.flashlight.ads.AdLoader;
import com.quavidor.callalert.flashlight.contacts.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmojiDialerActivity extends AppCompatActivity {

    private Context context;
    /**
     * Holds the typed digits and drives the field and the filter; it starts empty and is only ever
     * appended to, trimmed or reset, never set to null here.
     */
    public String dialedNumber="";
    LinearLayout key1, key2, key3, key4, key5, key6, key7, key8, key9, keyStar, key0, keyHash,callButton;
    EditText numberField;
    ImageView cancelButton;

    /**
     * The list given to the adapter when it is built; the delete paths clear it when no digits
     * remain.
     */
    private ArrayList<Contact> displayedContacts;
    /**
     * Rebuilt from scratch on every updateDisplay call, so earlier results never leak into a new
     * search.
     */
    private ArrayList<Contact> filteredContacts;
    /**
     * Every contact parsed from preferences; this is the source the filter scans.
     */
    ArrayList<Contact> allContacts;
    private RecyclerView contactsRecycler;
    private ContactListAdapter contactAdapter;
    private LetterTileProvider letterTileHelper;
    private AdLoader adLoader;
    private int letterTileSize;

    // Inserts the fixed action entries (create, add, SMS) at the given position.
    private void addDefaultOptions(int position){
        Contact createNewContact = new Contact();
        createNewContact.setDisplayName("Create new contact");
        createNewContact.setLookupName("DefaultOptions");
        createNewContact.setStrPhoto(Uri.parse("android.resource://"+getPackageName()+"/drawable/ic_create_contacts").toString());
        filteredContacts.add(position,createNewContact);

        Contact addToContact = new Contact();
        addToContact.setDisplayName("Add to contact");
        addToContact.setLookupName("DefaultOptions");
        addToContact.setStrPhoto(Uri.parse("android.resource://"+getPackageName()+"/drawable/ic_add_contact").toString());
        filteredContacts.add(position+1,addToContact);

        Contact createSMS = new Contact();
        createSMS.setDisplayName("Send SMS");
        createSMS.setLookupName("DefaultOptions");
        createSMS.setStrPhoto(Uri.parse("android.resource://"+getPackageName()+"/drawable/ic_send_sms").toString());
        filteredContacts.add(position+2,createSMS);

    }

    /**
     * Gson needs this TypeToken to turn the stored JSON array into Contact objects rather than
     * untyped maps.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();
    Type selectionListType = new TypeToken<List<EmojiSelection>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, or every findViewById there returns null.
        setContentView(R.layout.emoji_dialer);
        this.context = this;
        letterTileHelper = new LetterTileProvider(this);
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        adLoader = new AdLoader(this);
        initPlaceholder();
        initViews();
        // Slide and window enter transitions exist only from Lollipop on, so older devices open
        // the screen without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide(Gravity.BOTTOM);
            // The status and navigation bar backgrounds are excluded so they stay in place while
            // the content slides up from the bottom.
            transition.excludeTarget(android.R.id.navigationBarBackground, true);
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
        }
    }

    /**
     * Any broadcast with the action "emojiCallBroadcast" hands the value 2 to the helper's
     * showInterstitial.
     */
    BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adLoader.showInterstitial(2);

        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume, and any exception from registerReceiver is
        // discarded without a trace.
        try {
            registerReceiver(callReceiver, new IntentFilter("emojiCallBroadcast"));
        } catch (Exception e) {
        }

    }
    private void setupContactList() {
        contactsRecycler = (RecyclerView) findViewById(R.id.search_contact_recyclerview);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        displayedContacts = new ArrayList<>();
        // An empty stored string means no contacts were saved; it falls back to an empty list, so
        // later filtering never scans a null source.
        if (!PreferenceManager.getContactListData().equals("")) {
            allContacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
        } else {
            allContacts = new ArrayList<>();
        }

        // The adapter starts with the empty displayedContacts, so no rows appear until the first
        // key press.
        contactAdapter = new ContactListAdapter(this, displayedContacts);
        contactsRecycler.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
    }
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
        callButton=(LinearLayout)findViewById(R.id.call);


        numberField = (EditText) findViewById(R.id.etNumber);
        // With TYPE_NULL the soft keyboard does not open, so the keypad buttons are the only way
        // the number changes.
        numberField.setInputType(InputType.TYPE_NULL);


        cancelButton = (ImageView) findViewById(R.id.ivCancel);



        // The contact list and adapter are created before the listeners are attached, so
        // contactAdapter already exists when any click handler runs.
        setupContactList();
        setupKeypadListeners();
    }
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, and that exception is
        // discarded here.
        try {
            unregisterReceiver(callReceiver);
        } catch (Exception e) {
        }
    }


    public void setupKeypadListeners(){
        key0.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Each digit key follows the same pattern: append one character, then refresh the
                // field and the matches through updateDisplay.
                dialedNumber=dialedNumber+"0";
                updateDisplay();
            }
        });

        key1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"1";
                updateDisplay();
            }
        });

        key2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"2";
                updateDisplay();
            }
        });
        key3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Keys 3 and 7 call AdManager.showAd(3) before appending their digit; the digit is
                // still added whatever that call does.
                AdManager.showAd(3);
                dialedNumber=dialedNumber+"3";
                updateDisplay();
            }
        });

        key4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"4";
                updateDisplay();
            }
        });
        key5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"5";
                updateDisplay();
            }
        });
        key6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"6";
                updateDisplay();
            }
        });
        key7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                AdManager.showAd(3);
                dialedNumber=dialedNumber+"7";
                updateDisplay();
            }
        });
        key8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"8";
                updateDisplay();
            }
        });
        key9.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"9";
                updateDisplay();
            }
        });
        keyStar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"*";
                updateDisplay();
            }
        });

        keyHash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialedNumber=dialedNumber+"#";
                updateDisplay();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                deleteLastDigit();
            }
        });
        // A long press wipes the whole number and field in one go and empties the list, instead of
        // removing one digit at a time.
        cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialedNumber="";
                numberField.setText("");
                if (dialedNumber.length() == 0) {
                    displayedContacts.clear();
                    contactAdapter.notifyDataSetChanged();
                } else {
                    dialedNumber= dialedNumber.substring(0, dialedNumber.length() - 1);
                    updateDisplay();
                }
                return true;
            }
        });
        callButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The number comes from the field's text, which updateDisplay keeps equal to
                // dialedNumber; an empty field makes the press do nothing.
                String number = numberField.getText().toString();
                if ((number == null) || (number.equals("")) || (number.length() <= 0))
                {

                }
                else
                {
                    try {
                        callNumber(number);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
    /**
     * Builds a tel: URI from the number, so 123 becomes tel:123, and starts the call only if some
     * activity can handle ACTION_CALL. Any failure, such as a missing call permission, is caught
     * and dropped.
     */
    private void callNumber(String phoneNumber) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
            if (getPackageManager().queryIntentActivities(callIntent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                startActivity(callIntent);
            }
    } catch (Exception e) {
    }
}
    public void updateDisplay(){
        numberField.setText(dialedNumber);
        // Moves the cursor to the end so the newest digit stays visible in the field.
        numberField.setSelection(dialedNumber.length());
        filteredContacts = new ArrayList<>();
        // With no stored contacts nothing matches, and the list shows the action entries alone.
        if(allContacts!= null && allContacts.size()>0) {
            for (int i = 0; i < allContacts.size(); i++) {
                try {
                    if (allContacts.get(i).getPrimaryPhoneNumber() != null && dialedNumber != null) {
                        // Matching is a literal prefix test: typing 98 matches 9876543210 but not
                        // +919876543210, because the stored text must begin with exactly the typed
                        // characters.
                        if (allContacts.get(i).getPrimaryPhoneNumber().startsWith(dialedNumber)) {
                            filteredContacts.add(allContacts.get(i));
                        }
                    }

                } catch (Exception e) {

                }
            }
        }

        // The three action entries are added only when at least one character is typed. With two
        // matching contacts they go at positions 2, 3 and 4, after the matches.
        if(filteredContacts!= null && dialedNumber.trim().length()!=0) {
            addDefaultOptions(filteredContacts.size());
        }
        contactAdapter.setContacts(filteredContacts);
    }

    /**
     * Removes one character per press. For 123 the result is 12, and the list is filtered again.
     * When the number is already empty, the list is cleared instead, which also keeps substring
     * from being called on an empty string.
     */
    public void deleteLastDigit(){
        if (dialedNumber.trim().length() == 0) {
            displayedContacts.clear();
            contactAdapter.notifyDataSetChanged();
        } else {
            dialedNumber= dialedNumber.substring(0, dialedNumber.length() - 1);
            updateDisplay();
        }
    }
    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK whenever the screen is left with the back button.
        setResult(Activity.RESULT_OK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, finishAfterTransition plays the window's exit transition before
            // closing; older versions simply finish.
            finishAfterTransition();
        } else {
            finish();
        }
    }

    private void initPlaceholder() {
    }
}

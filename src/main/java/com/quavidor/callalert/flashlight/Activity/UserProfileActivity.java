/*
 * Shows one contact's profile screen: it works out a contact ID from the launching intent, loads
 * that contact's phone numbers, emails and addresses, then fills in the avatar, the name and three
 * detail lists. The ID either comes in directly or is looked up from a phone number. The
 * phoneDetails, emailDetails and addressDetails fields are the shared state. ContactLoadTask sets
 * them, or loadContacts sets them directly when no ID was found, and bindProfile and the dialog
 * code read them later. The four action buttons and the block menu item all go through
 * showActionDialog. It acts at once when there is at most one entry, and otherwise opens a dialog
 * of tappable rows built by the same addDetailRow used for the page. Blocking adds a BlockData
 * record to a JSON list kept through PreferenceManager.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admodule.ads.AdManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.Model.ContactDetail;
import com.quavidor.callalert.flashlight.Utils.ContactPermissions;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.Widgets.CustomTextView;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.ads.AdLoader;
import com.quavidor.callalert.flashlight.contacts.ContactLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks only for the four top action layouts registered in initViews; each detail row
 * gets its own anonymous listener in addDetailRow.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView profileImage, profileBanner;
    private TextView nameText;
    private LinearLayout callLayout, msgLayout, emailLayout, directionLayout;
    private ImageView callIcon, msgIcon, emailIcon, directionIcon, addressIcon, callIconSmall, emailIconSmall;
    private ContactPermissions contactPermissions;
    /**
     * contactName and contactPhoto stay "" until ContactLoadTask finishes, so blockContact stores
     * empty name and photo if it runs before then. contactNumber is set only on the CallHistory
     * path.
     */
    private String contactId = "", contactName = "", contactPhoto = "", contactNumber;
    /**
     * In each ContactDetail, getName() holds the value itself (the number, email or address that
     * actions use) and getStrType() holds its type label. All three lists are null until they are
     * loaded.
     */
    private ArrayList<ContactDetail> phoneDetails, emailDetails, addressDetails;
    ContactLoader contactLoader;
    private LinearLayout phoneContainer, emailContainer, addressContainer;
    private RelativeLayout emailSection, addressSection;
    private LetterTileProvider tileGenerator;
    private TypedArray tileColors;
    /**
     * Pixel size from letter_tile_size, used for both the width and the height of every generated
     * tile.
     */
    private int tileSize;
    private View phoneDivider;


    /**
     * Element type handed to gson.fromJson in blockContact when the stored blocked list is turned back
     * into BlockData objects.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<BlockData>>() {
    }.getType();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetail_activity);
        contactPermissions = new ContactPermissions(this);
        contactLoader = new ContactLoader(this);
        setupToolbar();
        // The "From" extra chooses how the contact is identified: "Contact" passes the ID as a
        // long, and "CallHistory" passes a number that is looked up in the contacts provider.
        String from = getIntent().getStringExtra("From");
        if (from.equalsIgnoreCase("Contact")) {
            // String.valueOf on a long never gives null; a missing extra yields "0".
            contactId = String.valueOf(getIntent().getLongExtra("contactID", 0l));
            if (contactId == null && contactId.equalsIgnoreCase(""))
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            // Null comes back when the number is empty, the permission is missing or nothing
            // matches; loadContacts then shows the raw number instead of a loaded contact.
            contactId = findContactId(contactNumber);
        }


        AdManager.setScreen(3);
        // Must run after contactId is settled, because initViews calls loadContacts, which
        // branches on whether contactId is null.
        initViews();
    }


    /**
     * Get contact id by calling number from native contact PhoneLookup table
     */
    private String findContactId(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        if (contactPermissions.hasReadContactsPermission()) {
            // The encoded number is appended to PhoneLookup's filter URI, so the contacts
            // provider, not this code, decides which stored numbers match.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            Cursor c = getContentResolver().query(uri, new String[]{PhoneLookup._ID},
                    null, null, null);
            if (c != null) {
                String id;
                // Only the first matching row is used; if several contacts share the number,
                // whichever the provider returns first wins.
                if (c.moveToFirst()) {
                    id = c.getString(c.getColumnIndex(PhoneLookup._ID));
                    // The cursor is closed on both the match and the no-match path before
                    // returning.
                    c.close();
                    return id;
                }
                c.close();
            }
        } else {
            Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    private void initViews() {
        tileGenerator = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        profileBanner = (ImageView) findViewById(R.id.ivProfileBanner);
        nameText = findViewById(R.id.txtname);
        callLayout = findViewById(R.id.lyt_call);
        msgLayout = findViewById(R.id.lyt_msg);
        emailLayout = findViewById(R.id.lyt_email);
        directionLayout = findViewById(R.id.lyt_direction);
        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        directionLayout.setOnClickListener(this);
        callIconSmall = findViewById(R.id.img_call1);
        emailIconSmall = findViewById(R.id.img_email1);
        callIcon = findViewById(R.id.img_call);
        msgIcon = findViewById(R.id.img_msg);
        emailIcon = findViewById(R.id.img_email);
        directionIcon = findViewById(R.id.img_direction);
        addressIcon = findViewById(R.id.img_address);
        // Called only after the views above are found, because the fallback branch in loadContacts
        // binds the profile immediately.
        loadContacts();
        AdLoader adLoader = new AdLoader(UserProfileActivity.this);
        adLoader.loadBanner((AdView) findViewById(R.id.layout_bannerAds));
    }

    /*Load phone, email and address details of the contact*/
    private void loadContacts() {
        phoneContainer = (LinearLayout) findViewById(R.id.linear_phone);
        phoneDivider = findViewById(R.id.linear_phone_divider);
        emailContainer = (LinearLayout) findViewById(R.id.linear_email);
        emailSection = (RelativeLayout) findViewById(R.id.rel_email);
        addressContainer = (LinearLayout) findViewById(R.id.linear_address);
        addressSection = (RelativeLayout) findViewById(R.id.rel_address);

        // Any non-null ID, including "" or "0", starts a background load, and bindProfile then
        // runs from onPostExecute on the main thread. A null ID means no contact was found, so the
        // lists are built here from the caller's number alone.
        if (contactId != null) {
            ContactLoadTask contactHistoryLoadTask = new ContactLoadTask();
            contactHistoryLoadTask.execute();
        } else {
            phoneDetails = new ArrayList<>();
            // The empty type string makes addDetailRow hide the type line and give the label a 5px
            // top margin.
            phoneDetails.add(0, new ContactDetail(contactNumber, 0, ""));
            emailDetails = new ArrayList<>();
            addressDetails = new ArrayList<>();
            // The number is passed as both the name and the photo argument.
            bindProfile(contactNumber, contactNumber);
        }
    }


    private void bindProfile(final String name, String photo) {
        if (photo == null || photo.equals("")) {
            try {
                if (name != null) {
                    // Every call from this class passes colour key 6.
                    setInitialsImage(name.split(" "), 6, profileImage);
                } else {
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // The onError() callback repeats the no-photo initials logic, so the same tile is
            // shown there as when no photo exists.
            Picasso.with(this).load(photo).into(profileImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    try {
                        if (name != null) {
                            setInitialsImage(name.split(" "), 6, profileImage);
                        } else {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e) {
                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }

                }
            });
        }

        nameText.setText(name);
        // Rows are appended in list order, and each index is passed so that rows after the first
        // get a top margin. An empty list gets one placeholder row at position -1, and the phone
        // divider is hidden.
        if (phoneDetails.size() > 0) {
            for (int index = 0; index < phoneDetails.size(); index++)
                addDetailRow(phoneContainer, index, phoneDetails.get(index).getName(), phoneDetails.get(index).getStrType(), "Call", "UserProfile");

        } else {
            phoneDivider.setVisibility(View.GONE);
            addDetailRow(phoneContainer, -1, "No Contact Found.", "", "", "UserProfile");
        }

        if (emailDetails.size() > 0) {
            for (int i = 0; i < emailDetails.size(); i++)
                addDetailRow(emailContainer, i, emailDetails.get(i).getName(), emailDetails.get(i).getStrType(), "Email", "UserProfile");
        } else {
            // With no emails the whole email section is hidden; the placeholder row is still added
            // inside it.
            emailSection.setVisibility(View.GONE);
            addDetailRow(emailContainer, -1, "No Email Found.", "", "", "UserProfile");
        }

        if (addressDetails.size() > 0) {
            for (int i = 0; i < addressDetails.size(); i++)
                addDetailRow(addressContainer, i, addressDetails.get(i).getName(), addressDetails.get(i).getStrType(), "Address", "UserProfile");
        } else {
            // Same pattern as the email section: hide the section and add a placeholder row.
            addressSection.setVisibility(View.GONE);
            addDetailRow(addressContainer, -1, "No Address Found.", "", "", "UserProfile");
        }
    }

    /**
     * Adds one row to container. position is the entry's position, or -1 for a placeholder, which
     * shows only the label and gets no click handler. action selects what a tap does. An empty
     * action matches no case, so a tap does nothing.
     */
    private void addDetailRow(LinearLayout container, final int position, String name, String strType, final String action, final String from) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the second row onward gets a 35px top gap; for indices 0, 1, 2 the top margins are
        // 0, 35, 35. Position -1 placeholders get none.
        if (position >= 1) {
            params.setMargins(0, 35, 0, 0);
        }

        linearLayout.setLayoutParams(params);

        final CustomTextView label = new CustomTextView(this);
        label.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        label.setText(name);
        label.setTextSize(18f);
        label.setTextColor(getResources().getColor(R.color.white));
        // A row with no type line gets a small 5px top margin on its label instead.
        if (strType.equalsIgnoreCase("")) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 5, 0, 0);
            label.setLayoutParams(params);
        }
        linearLayout.addView(label);
        if (position != -1) {

            CustomTextView typeText = new CustomTextView(this);
            typeText.setFont(getResources().getString(R.string.font_montserrat_light));
            typeText.setText(strType);
            typeText.setTextColor(getResources().getColor(R.color.gray));
            // An empty type keeps the view in the row but hides it, so the row shows only the
            // value.
            if (strType.equalsIgnoreCase("")) {
                typeText.setVisibility(View.GONE);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The negative top margin pulls the type label up tight under the value text.
                params.setMargins(0, -5, 0, 0);
                typeText.setLayoutParams(params);
            }
            linearLayout.addView(typeText);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Java compares String switch cases with equals. The label text is read at tap
                    // time, so the action always gets the value shown in the row.
                    switch (action) {
                        case "Msg":
                            DateFormatter.sendSms(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Call":
                            DateFormatter.call(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Email":
                            DateFormatter.sendEmail(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Address":
                            DateFormatter.showDirections(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Block":
                            // Block rows come only from the block dialog, and each one blocks the
                            // number that row shows.
                            blockContact(label.getText().toString());
                            break;
                    }
                }
            });
        }
        container.addView(linearLayout);
    }

    /**
     * Used to show the icon of the chosen action
     */
    private void setActionIcon(ImageView primaryActionView, String type) {
        try {
            Resources r = getResources();
            Bitmap b = null;
            switch (type) {
                case "Msg":
                    b = BitmapFactory.decodeResource(r, R.drawable.ic_message);
                    break;
                case "Call":
                    b = BitmapFactory.decodeResource(r, R.drawable.ic_phone);
                    break;
                case "Email":
                    b = BitmapFactory.decodeResource(r, R.drawable.ic_email);
                    break;
                case "Direction":
                    b = BitmapFactory.decodeResource(r, R.drawable.ic_direction);
                    break;
                // Any other type falls back to the user thumbnail; showActionDialog passes "Call"
                // for blocking, so that never lands here.
                default:
                    b = BitmapFactory.decodeResource(r, R.drawable.user_thumb);
            }
            primaryActionView.setImageBitmap(b);
        } catch (Exception e) {
            e.printStackTrace();
            primaryActionView.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
    }

    /* Numbers get a plain tile, names get a tile with their initials */
    private void setInitialsImage(String[] nameWords, int colorKey, ImageView imageView) {
        // Splitting an empty name on " " still gives one empty word, so the array is rarely empty.
        // When the first word is empty (for example a name starting with a space), no branch below
        // sets an image and the old one stays.
        if (nameWords.length > 0) {
            try {
                if (nameWords[0].length() > 0) {
                    char c = nameWords[0].charAt(0);
                    // A first character that is a digit or '+' marks a phone number; for example
                    // "+15551234" gets a number tile with no letters.
                    if ('0' <= c && c <= '9' || c == '+') {
                        try {
                            imageView.setImageBitmap(tileGenerator.getNumberTile("" + colorKey, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(this);
                        Bitmap bitmap = null;
                        // Two words with non-empty first letters give two initials, for example
                        // "John Smith" becomes "JS". Otherwise the first word's letter is used:
                        // "Anna" or "Anna  Lee" (a double space leaves an empty second word)
                        // becomes "A".
                        if (nameWords.length >= 2 && nameWords[0].length() > 0 && nameWords[1].length() > 0) {
                            char firtChar = nameWords[0].charAt(0);
                            char secondChar = nameWords[1].charAt(0);
                            String initials = firtChar + "" + secondChar;
                            bitmap = tileProvider.getLetterTile(initials, "" + colorKey, tileSize, tileSize);
                        } else if (nameWords[0] != null && nameWords[0].length() > 0) {
                            char firtChar = nameWords[0].charAt(0);
                            bitmap = tileProvider.getLetterTile(String.valueOf(firtChar), "" + colorKey, tileSize, tileSize);
                        } else if (nameWords[1] != null && nameWords[1].length() > 0) {
                            nameWords[1].replaceAll(" ", "");
                            char secondChar = nameWords[1].charAt(0);
                            bitmap = tileProvider.getLetterTile(String.valueOf(secondChar), "" + colorKey, tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", "" + colorKey, tileSize, tileSize);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * The dialog is built on every call but shown only when the chosen list has more than one
     * entry. With exactly one entry the action runs on it directly. With none, Call, Msg and Block
     * fall back to contactNumber, and Email and Direction show a toast.
     */
    private void showActionDialog(String action) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uses the confirmDeleteAnimation style for the dialog's open and close animations.
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LinearLayout dataContainer = dialog.findViewById(R.id.linear_data);
        final ImageView actionIcon = dialog.findViewById(R.id.imgAction);


        // "Direction" shows address rows, so the rows are built with the "Address" action, which
        // opens directions.
        switch (action) {
            case "Block":
                // phoneDetails is still null while ContactLoadTask runs. A tap before loading
                // finishes falls through to contactNumber, or to the toast when that is null too.
                if (phoneDetails != null && phoneDetails.size() > 1) {
                    dialog.show();
                    // Block uses the call icon, since its rows list phone numbers.
                    setActionIcon(actionIcon, "Call");
                    populateDialogRows(dataContainer, "Block");
                } else {
                    if (phoneDetails != null && phoneDetails.size() > 0) {
                        blockContact(phoneDetails.get(0).getName());
                    } else if (contactNumber != null) {
                        blockContact(contactNumber);
                    } else
                        Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Call":
                if (phoneDetails != null && phoneDetails.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Call");
                    populateDialogRows(dataContainer, "Call");
                } else {
                    if (phoneDetails != null && phoneDetails.size() > 0) {
                        DateFormatter.call(this, phoneDetails.get(0).getName());
                    } else if (contactNumber != null) {
                        DateFormatter.call(this, contactNumber);
                    } else
                        Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Msg":
                if (phoneDetails != null && phoneDetails.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Msg");
                    populateDialogRows(dataContainer, "Msg");
                } else {
                    if (phoneDetails != null && phoneDetails.size() > 0) {
                        DateFormatter.sendSms(this, phoneDetails.get(0).getName());
                    } else if (contactNumber != null) {
                        DateFormatter.sendSms(this, contactNumber);
                    } else
                        Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();

                }
                break;
            case "Email":
                if (emailDetails != null && emailDetails.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Email");
                    populateDialogRows(dataContainer, "Email");
                } else {
                    if (emailDetails != null && emailDetails.size() > 0) {
                        DateFormatter.sendEmail(this, emailDetails.get(0).getName());
                    } else {
                        Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Direction":
                if (addressDetails != null && addressDetails.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Direction");
                    populateDialogRows(dataContainer, "Address");
                } else {
                    if (addressDetails != null && addressDetails.size() > 0) {
                        DateFormatter.showDirections(this, addressDetails.get(0).getName());
                    } else {
                        Toast.makeText(this, "No address found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Reads the blocked list stored as JSON, adds a record for this number unless an equal one is
     * already there, and writes the list back.
     */
    private void blockContact(String formattedNumber) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<BlockData> blockDataArrayList = new ArrayList<>();
        BlockData blockData = null;
        try {
            // An empty stored string means nothing is blocked yet. If the stored JSON fails to
            // parse, the catch starts a fresh list, and that list replaces the stored value on
            // save.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockDataArrayList = gson.fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockDataArrayList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockDataArrayList = new ArrayList<>();
        }
        // Keeps digits only for the matching number, while the formatted form is kept separately;
        // for example "+1 (555) 010-2000" becomes "15550102000".
        String number = formattedNumber.replaceAll("[^0-9]", "");
        blockData = new BlockData();
        blockData.setNumber(number);
        blockData.setFormattedNumber(formattedNumber);
        blockData.setContactID(contactId);
        blockData.setPhoto(contactPhoto);
        blockData.setName(contactName);
        // Whether a record counts as already blocked depends on BlockData's equals.
        if (!blockDataArrayList.contains(blockData)) {
            blockDataArrayList.add(blockData);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();

        for (BlockData data : blockDataArrayList) {
            Log.d("UserProfile", "blockContact: " + data);
        }
        // The list is written back on both paths, including when the number was already present.
        PreferenceManager.setBlockedContacts(gson.toJson(blockDataArrayList));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lyt_call:
                showActionDialog("Call");
                break;
            case R.id.lyt_msg:
                showActionDialog("Msg");
                break;
            case R.id.lyt_email:
                showActionDialog("Email");
                break;
            case R.id.lyt_direction:
                showActionDialog("Direction");
                break;
        }
    }

    /**
     * Builds the same rows as bindProfile, but into the dialog's container, with the row action
     * set by type.
     */
    private void populateDialogRows(LinearLayout dataContainer, String type) {
        switch (type) {
            case "Call":

                if (phoneDetails.size() > 0) {
                    for (int index = 0; index < phoneDetails.size(); index++)
                        addDetailRow(dataContainer, index, phoneDetails.get(index).getName(), phoneDetails.get(index).getStrType(), "Call", "Dialog");

                } else {
                    addDetailRow(dataContainer, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Msg":

                if (phoneDetails.size() > 0) {
                    for (int index = 0; index < phoneDetails.size(); index++)
                        addDetailRow(dataContainer, index, phoneDetails.get(index).getName(), phoneDetails.get(index).getStrType(), "Msg", "Dialog");

                } else {
                    addDetailRow(dataContainer, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Email":

                if (emailDetails.size() > 0) {
                    for (int i = 0; i < emailDetails.size(); i++)
                        addDetailRow(dataContainer, i, emailDetails.get(i).getName(), emailDetails.get(i).getStrType(), "Email", "Dialog");
                } else {
                    addDetailRow(dataContainer, -1, "No Email Found.", "", "", "Dialog");
                }

                break;

            case "Address":

                if (addressDetails.size() > 0) {
                    for (int i = 0; i < addressDetails.size(); i++)
                        addDetailRow(dataContainer, i, addressDetails.get(i).getName(), addressDetails.get(i).getStrType(), "Address", "Dialog");
                } else {
                    addDetailRow(dataContainer, -1, "No Address Found.", "", "", "Dialog");
                }
                break;

            case "Block":

                if (phoneDetails.size() > 0) {
                    for (int index = 0; index < phoneDetails.size(); index++)
                        addDetailRow(dataContainer, index, phoneDetails.get(index).getName(), phoneDetails.get(index).getStrType(), "Block", "Dialog");

                } else {
                    addDetailRow(dataContainer, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_block:
                showActionDialog("Block");
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the three contact queries off the main thread and stores the results straight into the
     * activity's list fields. bindProfile reads them only after onPostExecute, on the main thread.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            phoneDetails = contactLoader.getPhones(contactId);
            emailDetails = contactLoader.getEmails(contactId);
            addressDetails = contactLoader.getAddresses(contactId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // contactName and contactPhoto are taken from the loader only here, after the queries
            // have run, so they stay "" until this point.
            contactName = contactLoader.displayName;
            contactPhoto = contactLoader.photoUri;
            bindProfile(contactName, contactPhoto);
        }
    }
}

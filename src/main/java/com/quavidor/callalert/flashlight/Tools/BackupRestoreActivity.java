/*
 * Reads a vCard backup file, named by the launching intent, from the app's external files
 * directory. Each BEGIN:VCARD…END:VCARD block becomes a VCard, and the cards are sorted by full
 * name, ignoring case, and shown in a checkable list. The adapter reports check changes through a
 * static listener, which shows the restore menu item once any card is checked and switches the
 * mark title between "Mark All" and "Unmark All". Confirming the restore dialog starts a
 * background task that writes each checked card to the device contacts provider, one batch per
 * card, and updates a progress dialog on the UI thread after each success. The parser, the
 * adapter, the menu handlers and the restore task all work on the same contacts list.
 */
package com.quavidor.callalert.flashlight.Tools;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.admodule.core.AdManager;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.quavidor.callalert.flashlight.Model.VCard;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Tools.adapter.ContactListAdapter;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.Widgets.RoundedImageView;
import com.quavidor.callalert.flashlight.ads.AdLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class BackupRestoreActivity extends AppCompatActivity {

    /**
     * Filled in file order by loadVCardFile, then sorted in place and handed to the adapter; the
     * mark handler, the selection listener and the restore task all read or set the checked flags
     * on these same objects.
     */
    ArrayList<VCard> contacts = new ArrayList<VCard>();
    /**
     * Keeps the latest restore task so that a new confirmation can cancel one that is still
     * running before it starts another.
     */
    AsyncTask<Void, Void, Void> restoreTask;

    /**
     * Stays null when the file gives no cards, because the adapter is only built in that branch of
     * onCreate.
     */
    ContactListAdapter contactAdapter;

    /**
     * Null until onCreateOptionsMenu runs; the selection listener and the mark handler look up
     * their menu items through it.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        // The launching intent must carry extras with a "fileName" string; getExtras() returns
        // null when there are none. The name is resolved against getExternalFilesDir(null) in
        // loadVCardFile.
        String fileName = getIntent().getExtras().getString("fileName");
        getIntent().getExtras().getString("backupTime");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Restore Backup");
        AdLoader adLoader = new AdLoader(BackupRestoreActivity.this);
        adLoader.loadBanner((com.google.android.gms.ads.AdView) findViewById(R.id.layout_bannerAds));
        AdManager.setMode(3);

        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An IOException, for example a missing file, is only printed. A file that cannot be
        // opened leaves contacts empty and the list hidden, while a read that fails partway keeps
        // the cards completed before the failure.
        try {
            loadVCardFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        RecyclerView backedUpContactList = (RecyclerView) findViewById(R.id.backedUpContactList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backedUpContactList.setLayoutManager(linearLayoutManager);
        backedUpContactList.setItemAnimator(new DefaultItemAnimator());
        backedUpContactList.addItemDecoration(new DividerItemDecoration(backedUpContactList.getContext(), DividerItemDecoration.VERTICAL));

        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroll);
        fastScroller.setBubbleColor(Color.RED);
        fastScroller.setHandleColor(0xFF0059AC);
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
        fastScroller.setRecyclerView(backedUpContactList);
        fastScroller.setVisibility(View.VISIBLE);

        // Sorting and the adapter come after parsing, so the list shows cards in name order, not
        // file order; with no cards the RecyclerView is hidden.
        if (contacts.size() > 0) {
            // The raw Comparator casts both elements to VCard. Names are lowercased with the
            // default locale before compareTo, so "alice" sorts before "Bob".
            Collections.sort(contacts, new Comparator() {
                @Override
                public int compare(Object v0, Object v1) {
                    return compareCards((VCard) v0, (VCard) v1);
                }

                public int compareCards(VCard c0, VCard c1) {
                    try {
                        if (c0.getFullName() != null && c1.getFullName() != null) {
                            return c0.getFullName().toLowerCase().compareTo(c1.getFullName().toLowerCase());
                        } else {
                            // Cards without a full name go after the named ones.
                            return Boolean.compare(c0.getFullName() == null, c1.getFullName() == null);
                        }
                    } catch (Exception ex) {
                        // Any exception while reading names makes the pair compare as equal, so
                        // sorting can go on.
                        return 0;
                    }
                }
            });
            contactAdapter = new ContactListAdapter(this, contacts);
            backedUpContactList.setAdapter(contactAdapter);
        } else {
            backedUpContactList.setVisibility(View.GONE);
        }
        // Registered through a static method on the adapter class, so it is set even when no
        // adapter was created.
        ContactListAdapter.setOnChangeListener(selectionListener);
    }

    // Parses the backed-up vCard file into the contacts list.
    private void loadVCardFile(String fileName) throws IOException {

        // The file lives in the app-specific external files directory; no storage permission is
        // needed there for the app's own files.
        File file = new File(getExternalFilesDir(null), fileName);
        FileReader fileReader = new FileReader(file);
        VCard vCard = null;
        BufferedReader buf = new BufferedReader(fileReader);

        // readLine returns null at end of file, which ends the loop. Each line passes through
        // every prefix test below in turn, not an else-if chain, and fields are written to
        // whichever card was last begun.
        while (true) {
            String line = buf.readLine();

            if (line == null) {
                break;
            }
            Log.d("Line is ::", line);

            // contains() rather than equals(), so the marker is also found with leading spaces or
            // other text on the line.
            if (line.contains("BEGIN:VCARD")) {
                vCard = new VCard();
            }

            // Example: "N:Doe;John;Q;;" splits on ":" into ["N", "Doe;John;Q;;"]. split(";") drops
            // trailing empty strings and gives ["Doe", "John", "Q"], so the last name is Doe, the
            // first name John and the middle name Q. "N:Doe" has only one part and sets nothing,
            // and an empty part such as in "N:;John" leaves that name unset.
            if (line.startsWith("N")) {
                String[] split = line.split(":");
                if (split.length > 1) {
                    String[] nameParts = split[1].split(";");
                    if (nameParts != null && nameParts.length >= 2) {
                        if (nameParts[0] != null && !nameParts[0].equals("")) {
                            vCard.setLastName(nameParts[0]);
                        }
                        if (nameParts[1] != null && !nameParts[1].equals("")) {
                            vCard.setFirstName(nameParts[1]);
                        }
                        if (nameParts.length >= 3) {
                            if (nameParts[2] != null && !nameParts[2].equals("")) {
                                vCard.setMiddleName(nameParts[2]);
                            }

                        }
                    }
                }
            }

            // Only the text between the first and second colon is kept: "FN:John Doe" gives "John
            // Doe", and an empty value leaves the full name unset.
            if (line.startsWith("FN")) {
                String[] split = line.split(":");
                if (split != null && split.length >= 2) {
                    if (split[1] != null && !split[1].equals("")) {
                        vCard.setFullName(split[1]);
                    }
                }
            }

            // The kind of number comes from the parameter part before the first colon, and the
            // number is the part after the last one, so "TEL;TYPE=work:+1555" and
            // "TEL;TYPE=work;VALUE=uri:tel:+1555" both give "+1555". It is tested in the order
            // work, home, mobile, so a line whose type matches none of these adds no number.
            if (line.startsWith("TEL")) {
                String[] split = line.split(":");
                // The parameters are lowercased with Locale.US, so "TYPE=WORK" and "type=work"
                // both match, whatever the device locale.
                if (split[0].toLowerCase(Locale.US).contains("work")) {
                    if (split.length >= 2) {
                        ArrayList<String> workNum = vCard.getWorkNumber();
                        // Each per-type list is created on the first number of that kind and set
                        // back on the card after every add, so a card's numbers of one kind build
                        // up in file order.
                        if (workNum == null) {
                            workNum = new ArrayList<>();

                        }
                        workNum.add(split[split.length - 1]);
                        vCard.setWorkNumber(workNum);
                    }
                } else if (split[0].toLowerCase(Locale.US).contains("home")) {
                    if (split.length >= 2) {
                        ArrayList<String> homeNumbers = vCard.getHomeNumber();
                        if (homeNumbers == null) {
                            homeNumbers = new ArrayList<>();

                        }
                        homeNumbers.add(split[split.length - 1]);
                        vCard.setHomeNumber(homeNumbers);
                    }
                } else if (split[0].toLowerCase(Locale.US).contains("mobile")) {
                    if (split.length >= 2) {
                        ArrayList<String> mobileNum = vCard.getMobileNumber();
                        if (mobileNum == null) {
                            mobileNum = new ArrayList<>();

                        }
                        mobileNum.add(split[split.length - 1]);
                        vCard.setMobileNumber(mobileNum);
                    }
                }
            }

            if (line.startsWith("EMAIL")) {
                String[] split = line.split(":");
                if (split != null && split.length >= 2) {
                    vCard.setEmail(split[1]);
                }
            }


            // A card is added only when its END line is read, so a final block cut off before
            // END:VCARD is dropped.
            if (line.contains("END:VCARD")) {
                contacts.add(vCard);
            }
        }
        // Closing the BufferedReader also closes the FileReader it wraps.
        buf.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.restore_menu, menu);
        // Hidden at first; the selection listener shows it once at least one card is checked.
        menu.findItem(R.id.menu_restore_selected).setVisible(false);
        // Kept for the selection listener and the mark handler, which change this menu's items
        // later.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_restore_selected:
                showRestoreDialog();
                break;
            case R.id.menu_mark:
                // mark or unmark all contacts

                MenuItem menuItem = menu.findItem(R.id.menu_mark);

                for (int i = 0; i < contacts.size(); i++) {
                    // The current title decides the direction. A title containing "un" ("Unmark
                    // All") unchecks every card, and any other title checks them all. Example:
                    // with "Mark All" showing, every card is checked and the title becomes "Unmark
                    // All".
                    if (menuItem.getTitle().toString().toLowerCase().contains("un")) {
                        contacts.get(i).setChecked(false);
                    } else {
                        contacts.get(i).setChecked(true);
                    }
                }

                if (menuItem.getTitle().toString().toLowerCase().contains("un")) {
                    menuItem.setTitle("Mark All");
                } else {
                    menuItem.setTitle("Unmark All");
                }
                // No adapter is made when the file gave no cards.
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation first. Only the positive button builds and starts the restore task;
     * Cancel just closes the dialog.
     */
    private void showRestoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BackupRestoreActivity.this);
        builder.setTitle("Restore Contacts");
        builder.setMessage("Restore selected contacts ?");
        builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A task still in RUNNING state is cancelled with interruption allowed before a
                // new one replaces it in restoreTask.
                if (restoreTask != null) {
                    if (restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
                        restoreTask.cancel(true);
                    }
                }
                restoreTask = new AsyncTask<Void, Void, Void>() {

                    // Counts only successful inserts. It is read on the UI thread by the progress
                    // text and the final toast.
                    int restoredCount = 0;

                    AlertDialog.Builder dialogBuilder;
                    TextView countText;
                    RoundedImageView profileImage;
                    View progressView;
                    AlertDialog alertDialog;

                    int tileSize;
                    RotateAnimation rotateAnimation;


                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        restoredCount = 0;
                        // Closes the confirmation dialog, which is the DialogInterface passed to
                        // the enclosing onClick.
                        dialog.dismiss();
                        try {
                            tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
                            // Going from 360 to 0 degrees around the view's centre, repeated
                            // forever, 2000 ms a turn with a linear interpolator, gives a steady
                            // counter-clockwise spin.
                            rotateAnimation = new RotateAnimation(360, 0,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnimation.setRepeatCount(Animation.INFINITE);
                            rotateAnimation.setDuration(2000);
                            rotateAnimation.setInterpolator(new LinearInterpolator());
                            View dialogView = LayoutInflater.from(BackupRestoreActivity.this).inflate(R.layout.dialogue_sync_contact, null);
                            dialogBuilder = new AlertDialog.Builder(BackupRestoreActivity.this);
                            dialogBuilder.setView(dialogView);
                            countText = (TextView) dialogView.findViewById(R.id.tvcount);
                            countText.setText("Contacts are restoring.");
                            // If the font asset cannot be loaded, the default typeface stays.
                            try {
                                Typeface custom_font = Typeface.createFromAsset(getAssets(), "Roboto_Light.ttf");
                                countText.setTypeface(custom_font);
                            } catch (Exception e) {
                            }
                            profileImage = (RoundedImageView) dialogView.findViewById(R.id.ivProfile);
                            progressView = dialogView.findViewById(R.id.img_progress);
                            progressView.setAnimation(rotateAnimation);
                            alertDialog = dialogBuilder.create();
                            // Cannot be cancelled, so the user cannot close it during the restore;
                            // onRestoreFinished dismisses it.
                            alertDialog.setCancelable(false);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Runs on a worker thread and goes through every loaded card, inserting
                        // only the checked ones, each in its own insertContact batch. A failed
                        // insert adds nothing to the count and posts no update.
                        for (int i = 0; i < contacts.size(); i++) {

                            if (contacts.get(i).isChecked()) {
                                boolean isContactAdded = insertContact(contacts.get(i));
                                if (isContactAdded) {
                                    restoredCount++;
                                    Log.d("Restore Contact", "doInBackground: restore " + restoredCount);
                                    // The index is copied into a final local so the Runnable can
                                    // use it. UI changes are posted with runOnUiThread because
                                    // views must not be touched from this thread. restoredCount is
                                    // read when the Runnable runs, so it may already be higher
                                    // than when the update was posted.
                                    final int position = i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (contacts.get(position).getFullName() != null) {
                                                    // Initials come from the full name split on single
                                                    // spaces: "John Doe" gives "JD" and "Cher" gives
                                                    // "C". The card's position, as a string, is passed
                                                    // as the tile's second argument.
                                                    String[] names = contacts.get(position).getFullName().split(" ");
                                                    if (names.length > 0) {
                                                        try {
                                                            LetterTileProvider tileProvider = new LetterTileProvider(BackupRestoreActivity.this);
                                                            Bitmap letterTile = null;
                                                            if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                                                                letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize);
                                                            } else if (names[0] != null && names[0].length() > 0) {
                                                                letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), "" + position, tileSize, tileSize);
                                                            } else if (names[1] != null && names[1].length() > 0) {
                                                                names[1].replaceAll(" ", "");
                                                                letterTile = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize);
                                                            } else {
                                                                letterTile = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                                                            }
                                                            profileImage.setImageBitmap(letterTile);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                                    }
                                                } else {
                                                    // A card with no full name shows the default user
                                                    // icon.
                                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception e) {
                                                // Any exception while building the tile also falls
                                                // back to the default icon.
                                                profileImage.setImageResource(R.drawable.ic_user_default_white);

                                            }
                                            // Example: after the third success out of 10 loaded
                                            // cards the text reads "3/10 Contact restore", then
                                            // the card's full name on the next line. The
                                            // denominator counts every loaded card, not only the
                                            // checked ones.
                                            countText.setText(restoredCount + "/" + contacts.size() + " Contact restore" + System.getProperty("line.separator") + contacts.get(position).getFullName());
                                        }
                                    });
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        // Runs on the UI thread after doInBackground returns and hands off to
                        // onRestoreFinished.
                        onRestoreFinished(v);
                    }

                    protected void onRestoreFinished(Void v) {
                        super.onPostExecute(v);
                        try {
                            progressView.clearAnimation();
                        } catch (Exception e) {
                        }
                        alertDialog.dismiss();
                        // The message is singular for exactly one restored contact and plural for
                        // more. No toast is shown when nothing was restored.
                        if (restoredCount > 0) {
                            String message = "";
                            if (restoredCount == 1) {
                                message = restoredCount + " contact is restored.";
                            } else {
                                message = restoredCount + " contacts are restored.";
                            }
                            Toast.makeText(BackupRestoreActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // From API 11 on, the task runs on the shared thread pool so it does not wait
                // behind other AsyncTasks on the default serial executor; older versions only have
                // execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    restoreTask.execute();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds one batch per card. Operation 0 inserts a raw contact with no account type or name.
     * Each data row then uses withValueBackReference(RAW_CONTACT_ID, 0), which takes the id
     * produced by operation 0, so that insert must stay first in the list. Returns true only when
     * applyBatch completes without throwing.
     */
    private boolean insertContact(VCard vCard) {
        boolean result = false;
        final ContentResolver resolver = getContentResolver();
        String fullName = vCard.getFullName();
        String firstName = vCard.getFirstName();
        String lastName = vCard.getLastName();
        String middleName = vCard.getMiddleName();
        ArrayList<String> mobileNums = vCard.getMobileNumber();
        ArrayList<String> homeNums = vCard.getHomeNumber();
        ArrayList<String> workNums = vCard.getWorkNumber();
        String email = vCard.getEmail();
        Log.d("names are here..", ":::" + fullName + "::" + firstName + "::" + lastName + "::" + middleName);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if (firstName != null) {
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, firstName)
                    .build();
        }
        // DATA2 is the Phone.TYPE column, so mobile rows carry TYPE_MOBILE in the same column that
        // the home and work rows set by name.
        if (mobileNums != null) {
            for (String phone : mobileNums) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.Data.DATA1, phone)
                        .withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
        }
        if (homeNums != null) {
            for (String phone : homeNums) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.Data.DATA1, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                        .build());
            }
        }
        if (workNums != null) {
            for (String phone : workNums) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.Data.DATA1, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        .build());
            }
        }
        // The single email is always stored with the work email type, whatever type the vCard line
        // had.
        if (email != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA1, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }
        // The full name, middle name and last name each go into their own StructuredName row; the
        // full name is written to GIVEN_NAME.
        if (fullName != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fullName)
                    .build());
        }
        if (middleName != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName)
                    .build());
        }

        if (lastName != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                    .build());
        }
        // Any exception from applyBatch, such as RemoteException or OperationApplicationException,
        // is printed and the card counts as not restored.
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            result = true;//succefully stored contacts...
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rescans every card on each change. The restore item is visible when at least one card is
     * checked, and the title is "Unmark All" only when every card is checked; an empty list also
     * leaves "Unmark All".
     */
    ContactListAdapter.SelectionListener selectionListener = new ContactListAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            // Check changes can arrive before the options menu exists; nothing is updated then.
            if (menu == null) {
                return;
            }
            MenuItem restoreSelectedItem = menu.findItem(R.id.menu_restore_selected);
            MenuItem selectItem = menu.findItem(R.id.menu_mark);
            Log.d("_Mark item::", "listener is called");
            boolean isSelectionStarted = false;
            boolean isAllSelected = true;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).isChecked()) {
                    Log.d("_Mark item::", "one checked item found");
                    isSelectionStarted = true;
                } else {
                    isAllSelected = false;
                }
            }
            if (isSelectionStarted) {
                restoreSelectedItem.setVisible(true);
            } else {
                restoreSelectedItem.setVisible(false);
            }
            if (isAllSelected) {
                selectItem.setTitle("Unmark All");
            } else {
                selectItem.setTitle("Mark All");
            }
        }
    };
}

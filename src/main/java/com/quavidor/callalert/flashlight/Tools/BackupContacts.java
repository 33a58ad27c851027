/*
 * The backup button checks READ_CONTACTS and either starts the backup or requests the permission;
 * the result handler starts the backup when it is granted. startBackup disables the button and
 * runs backupContacts on a new thread. That method loads every contact through ContactLoader,
 * writes each one with writeCard, records the file in BackupManager and sets backedUp. The
 * UI-thread continuation re-enables the button, shows the returned message and opens
 * MyBackupActivity only when backedUp is true. The My Backups button opens the same list at any
 * time.
 */
package com.quavidor.callalert.flashlight.Tools;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidor.callalert.flashlight.Model.BackupData;
import com.quavidor.callalert.flashlight.Model.ContactDetail;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.BackupManager;
import com.quavidor.callalert.flashlight.Utils.ContactPermissions;
import com.quavidor.callalert.flashlight.contacts.Contact;
import com.quavidor.callalert.flashlight.contacts.ContactLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Backs the device contacts up into a vCard 4.0 file in the app's external files directory, in
 * the form BackupRestoreActivity reads back, records it in BackupManager, and opens the list of
 * saved backups.
 */
public class BackupContacts extends AppCompatActivity {

    /**
     * Only this code is handled in onRequestPermissionsResult; other results return early.
     */
    private static final int REQUEST_READ_CONTACTS = 102;
    /**
     * vCard lines end in CRLF.
     */
    private static final String NEW_LINE = "\r\n";

    private Button backupButton;
    private TextView statusText;
    /** Set by backupContacts when the file is written and recorded. */
    private boolean backedUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_contacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.list_backup_title);
        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        statusText = (TextView) findViewById(R.id.txtBackupStatus);
        backupButton = (Button) findViewById(R.id.btnBackupContacts);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ContactPermissions(BackupContacts.this).hasReadContactsPermission()) {
                    startBackup();
                } else {
                    ActivityCompat.requestPermissions(BackupContacts.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                }
            }
        });

        Button myBackupsButton = (Button) findViewById(R.id.btnMyBackups);
        myBackupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BackupContacts.this, MyBackupActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_CONTACTS) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startBackup();
        } else {
            Toast.makeText(this, "Contacts permission is needed to back up your contacts.", Toast.LENGTH_LONG).show();
        }
    }

    private void startBackup() {
        // Stays disabled until the worker posts its result, so a second tap cannot start a
        // parallel backup that writes another file.
        backupButton.setEnabled(false);
        // Cleared first, so a failed run after a successful one does not open the backups list.
        backedUp = false;
        statusText.setText("Backing up contacts...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String message = backupContacts();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backupButton.setEnabled(true);
                        statusText.setText(message);
                        Toast.makeText(BackupContacts.this, message, Toast.LENGTH_LONG).show();
                        if (backedUp) {
                            startActivity(new Intent(BackupContacts.this, MyBackupActivity.class));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs off the main thread: reads every contact with a phone number, writes the file, records
     * it and returns the text to show.
     */
    private String backupContacts() {
        // One loader serves both the contact walk and the later getPhones and getEmails queries
        // for each contact.
        ContactLoader loader = new ContactLoader(getApplicationContext());
        final List<Contact> contacts = new ArrayList<>();
        // loadContacts also refreshes the stored contact list, which is harmless here.
        loader.loadContacts(new ContactLoader.ContactCallback() {
            @Override
            public void onContact(Contact contact) {
                contacts.add(contact);
            }

            @Override
            public void onFinished() {
            }
        });
        // Returns before touching storage, so no empty file or record is created.
        if (contacts.isEmpty()) {
            return "No contacts to back up.";
        }

        // getExternalFilesDir returns null when shared storage is not available.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            return "Backup failed: storage is not available.";
        }
        long now = System.currentTimeMillis();
        // The millisecond timestamp gives each backup its own file, named "contacts_<millis>.vcf",
        // which is the same value stored as timeInMillies.
        String fileName = "contacts_" + now + ".vcf";
        File file = new File(dir, fileName);
        Writer writer = null;
        try {
            // UTF-8 is named explicitly, so names outside ASCII do not depend on the platform's
            // default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (Contact contact : contacts) {
                // Contact ids are passed as text because getPhones and getEmails take a string id.
                String id = String.valueOf(contact.getContactId());
                writeCard(writer, contact, loader.getPhones(id), loader.getEmails(id));
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A half-written file is removed and nothing is recorded, so a broken backup never
            // appears in the list.
            file.delete();
            return "Backup failed.";
        } finally {
            if (writer != null) {
                try {
                    // Close errors are ignored; on success the data was already flushed.
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }

        BackupData backup = new BackupData();
        backup.setFileName(fileName);
        backup.setTimeInMillies(String.valueOf(now));
        // Rounds up to whole kilobytes: 1 byte gives 1, 1024 gives 1, 1025 gives 2 and an empty
        // file gives 0.
        backup.setFileSize((file.length() + 1023) / 1024);
        backup.setTotalContacts(contacts.size());
        BackupManager.getInstance(this).addBackup(backup);
        // Set only after the record is stored, so the UI opens the list only for a complete
        // backup.
        backedUp = true;
        // Singular message for exactly one contact, for example "1 contact is backed up." against
        // "5 contacts are backed up.".
        return contacts.size() == 1 ? "1 contact is backed up." : contacts.size() + " contacts are backed up.";
    }

    /**
     * One card. The name goes in FN and as the given name in N (so a restore makes one name row);
     * numbers are TEL lines typed work, home or mobile, the three kinds the restore reads, with the
     * number as a tel: URI in the third ':'-part; EMAIL lines carry the address after the ':'.
     * Values are not backslash-escaped, since the restore reads them as they are.
     */
    private void writeCard(Writer writer, Contact contact, List<ContactDetail> phones,
                           List<ContactDetail> emails) throws Exception {
        String name = contact.getDisplayName();
        // A contact without a name is named by its primary number, or "" when it has no number
        // either.
        if (name == null || name.trim().equals("")) {
            name = contact.getPrimaryPhoneNumber() != null ? contact.getPrimaryPhoneNumber() : "";
        }
        // CR, LF and ':' would break or shift the line's parts, so each becomes a space:
        // "Ann\nLee" becomes "Ann Lee".
        name = name.replaceAll("[\\r\\n:]", " ").trim();

        writer.write("BEGIN:VCARD" + NEW_LINE);
        writer.write("VERSION:4.0" + NEW_LINE);
        // ';' separates N's fields, so it is blanked only here and FN keeps it: "Lee; Ann" gives
        // "N:;Lee  Ann;;;" and "FN:Lee; Ann".
        writer.write("N:;" + name.replace(';', ' ') + ";;;" + NEW_LINE);
        writer.write("FN:" + name + NEW_LINE);
        // A contact with no phone rows still keeps its primary number, written as one mobile TEL
        // line.
        if (phones.isEmpty() && contact.getPrimaryPhoneNumber() != null) {
            phones = new ArrayList<>();
            phones.add(new ContactDetail(contact.getPrimaryPhoneNumber(), Phone.TYPE_MOBILE, "Mobile"));
        }
        for (ContactDetail phone : phones) {
            // Whitespace and ':' are removed because ':' splits the line: "+1 555 0100" becomes
            // "+15550100", and a number that ends up empty is skipped.
            String number = phone.getName().replaceAll("[\\s:]", "");
            if (number.equals("")) {
                continue;
            }
            writer.write("TEL;TYPE=" + phoneType(phone.getStrType()) + ";VALUE=uri:tel:" + number + NEW_LINE);
        }
        for (ContactDetail email : emails) {
            String address = email.getName().replaceAll("[\\s:]", "");
            if (address.equals("")) {
                continue;
            }
            String type = email.getStrType() != null ? email.getStrType().toLowerCase(Locale.US) : "";
            // Only home and work become TYPE parameters; any other label, such as "Other", or none
            // gives a bare EMAIL line.
            String typeParam = type.equals("home") || type.equals("work") ? ";TYPE=" + type : "";
            writer.write("EMAIL" + typeParam + ":" + address + NEW_LINE);
        }
        writer.write("END:VCARD" + NEW_LINE);
    }

    /** ContactLoader's phone labels mapped to the three the restore knows; the rest are mobile. */
    private String phoneType(String strType) {
        // Uses contains rather than equals, so a label like "Work mobile" counts as work. Work is
        // tested before home, a label with both words counts as work, and a null label falls
        // through to mobile.
        if (strType != null) {
            String type = strType.toLowerCase(Locale.US);
            if (type.contains("work")) {
                return "work";
            }
            if (type.contains("home")) {
                return "home";
            }
        }
        return "mobile";
    }
}

/*
 * Drives the contacts backup flow end to end on Robolectric, with TestProvider supplying two
 * device contacts. backUp runs the backup screen and waits for its status text, and the tests then
 * follow the started intents into the list of backups and the restore screen. They check the
 * stored records and .vcf files, deletion, the parsing and sorting of cards, and the data rows
 * that a restore inserts. rows and rebind read RecyclerView children, and rebind checks that a
 * row's check mark survives reuse of its view holder.
 */
package com.quavidor.callalert.flashlight.Tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.Model.BackupData;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.TestHost;
import com.quavidor.callalert.flashlight.TestProvider;
import com.quavidor.callalert.flashlight.Utils.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup of the device contacts to a .vcf file, the list of backups, and restore of chosen cards. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // install comes first because it clears the tables that the rows calls below fill.
        TestProvider.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Two contacts, both with HAS_PHONE_NUMBER set, so one backup is expected to hold 2 cards.
        TestProvider.rows(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.TIMES_CONTACTED,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.STARRED},
                new Object[]{"1", "Alice Smith", "0", "0", "1", 0},
                new Object[]{"2", "Bob Jones", "0", "0", "1", 0});
        // Alice has a mobile and a work number and Bob has one home number; only Alice gets an
        // e-mail row.
        TestProvider.rows(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_URI},
                new Object[]{"1", "Alice Smith", "+1 555-0100", Phone.TYPE_MOBILE, null},
                new Object[]{"1", "Alice Smith", "555-0101", Phone.TYPE_WORK, null},
                new Object[]{"2", "Bob Jones", "555-0200", Phone.TYPE_HOME, null});
        TestProvider.rows(Email.CONTENT_URI, new String[]{Email.CONTACT_ID, Email.DATA, Email.TYPE},
                new Object[]{"1", "alice@example.com", Email.TYPE_WORK});
    }

    @Test
    public void backupIsListedAndRestoresTheCheckedCard() throws Exception {
        BackupContacts backupScreen = backUp();
        List<BackupData> records = BackupManager.getInstance(app).getBackups();
        assertEquals(1, records.size());
        // 2 is the number of rows stored under Contacts.CONTENT_URI in setUp.
        assertEquals(2, records.get(0).getTotalContacts());
        assertTrue(new File(app.getExternalFilesDir(null), records.get(0).getFileName()).isFile());

        // After backing up, the backup screen itself starts MyBackupActivity; that intent is taken
        // from the shadow and used to build the list screen.
        Intent opened = shadowOf(backupScreen).getNextStartedActivity();
        assertEquals(MyBackupActivity.class.getName(), opened.getComponent().getClassName());
        MyBackupActivity myBackups = Robolectric.buildActivity(MyBackupActivity.class, opened).setup().get();
        List<View> backupRows = rows(myBackups, R.id.backupList);
        assertEquals(1, backupRows.size());
        // The row label joins the kind of backup with its card count in parentheses.
        assertEquals("Full backup (2)", text(backupRows.get(0), R.id.txtBackup));

        // Clicking a row's mainLayout starts the restore screen, which is built from that intent.
        backupRows.get(0).findViewById(R.id.mainLayout).performClick();
        Intent open = shadowOf(myBackups).getNextStartedActivity();
        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class, open).setup().get();
        List<View> cards = rows(restore, R.id.backedUpContactList);
        assertEquals(2, cards.size());
        assertEquals("Alice Smith", text(cards.get(0), R.id.txtUserName));
        // The space inside "+1 555-0100" is gone after the round trip; the mobile type shows as
        // "Mo" and the work type as "Work", and every line ends in a newline.
        assertEquals("Mo : +1555-0100\nWork : 555-0101\n", text(cards.get(0), R.id.txtNumber));
        assertEquals("Bob Jones", text(cards.get(1), R.id.txtUserName));

        cards.get(0).findViewById(R.id.chkContact).performClick();
        // The card is re-bound to position 1 and back before the restore, so the check has to be
        // held apart from the row's view for the restore to see it.
        rebind(restore, R.id.backedUpContactList, cards.get(0), 1);
        shadowOf(restore).clickMenuItem(R.id.menu_restore_selected);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restore finishes off the main thread, and the singular toast for one card signals
        // its end.
        TestHost.waitFor(() -> "1 contact is restored.".equals(ShadowToast.getTextOfLatestToast()));

        // The raw contact is inserted first, and every insert after it is a data row of the one
        // restored card.
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, TestProvider.insertedUris.get(0));
        List<String> data = new ArrayList<>();
        for (ContentValues values : TestProvider.insertedValues.subList(1, TestProvider.insertedValues.size())) {
            // The mime type is cut down to the part after its last slash, for example
            // "vnd.android.cursor.item/phone_v2" to "phone_v2".
            data.add(values.getAsString(ContactsContract.Data.MIMETYPE).replaceAll(".*/", "") + " "
                    + values.getAsString(ContactsContract.Data.DATA1) + " " + values.getAsString(ContactsContract.Data.DATA2));
        }
        // Phone types 2 and 3 are TYPE_MOBILE and TYPE_WORK, and e-mail type 2 is Email.TYPE_WORK.
        // The name row carries "Alice Smith" in DATA2 with DATA1 null, and no row from Bob's card
        // appears because only Alice's card was checked.
        assertEquals(Arrays.asList("phone_v2 +1555-0100 2", "phone_v2 555-0101 3", "email_v2 alice@example.com 2",
                "name null Alice Smith"), data);
    }

    @Test
    public void myBackupsMarksAllAndDeletesFilesAndRecords() throws Exception {
        backUp();
        // Moves the simulated clock 2 s on between the two backups, so they are taken at different
        // times; the test expects two separate records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        backUp();
        List<BackupData> records = BackupManager.getInstance(app).getBackups();
        assertEquals(2, records.size());
        MyBackupActivity myBackups = Robolectric.buildActivity(MyBackupActivity.class).setup().get();
        List<View> backupRows = rows(myBackups, R.id.backupList);
        assertEquals(2, backupRows.size());
        backupRows.get(0).findViewById(R.id.chkBackup).performClick();
        // The checked row is re-bound as in the restore test, and must still be checked
        // afterwards.
        rebind(myBackups, R.id.backupList, backupRows.get(0), 1);
        assertTrue(((CheckBox) backupRows.get(0).findViewById(R.id.chkBackup)).isChecked());

        // Mark all checks every row, including the one already checked.
        shadowOf(myBackups).clickMenuItem(R.id.menu_mark);
        for (View row : rows(myBackups, R.id.backupList)) {
            assertTrue(((CheckBox) row.findViewById(R.id.chkBackup)).isChecked());
        }
        // Deleting the checked backups must remove both the records and their files, which the
        // loop below looks up by the recorded file names.
        shadowOf(myBackups).clickMenuItem(R.id.menu_delete);

        assertEquals(0, BackupManager.getInstance(app).getBackups().size());
        for (BackupData record : records) {
            assertFalse(new File(app.getExternalFilesDir(null), record.getFileName()).exists());
        }
        assertEquals(0, rows(myBackups, R.id.backupList).size());
    }

    @Test
    public void restoreShowsNameAndNumbersOfEveryFinishedCard() throws Exception {
        // Four cards: John (version 4.0, five numbers including a fax), Max (version 3.0, with no
        // FN and a plain TEL value), Ann, and a last card with no END:VCARD.
        File file = new File(app.getExternalFilesDir(null), "cards.vcf");
        Files.write(file.toPath(), ("BEGIN:VCARD\r\nVERSION:4.0\r\nN:Doe;John;Q;;\r\nFN:John Doe\r\n"
                + "TEL;TYPE=work;VALUE=uri:tel:+15550101\r\nTEL;TYPE=home;VALUE=uri:tel:+15550102\r\n"
                + "TEL;TYPE=mobile;VALUE=uri:tel:+15550100\r\nTEL;TYPE=mobile;VALUE=uri:tel:+15550103\r\n"
                + "TEL;TYPE=fax;VALUE=uri:tel:+15550109\r\nEMAIL;TYPE=work:john@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Roe;Max;;;\r\nTEL;TYPE=home:+15550300\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:4.0\r\nN:;Ann;;;\r\nFN:Ann\r\n"
                + "TEL;TYPE=mobile;VALUE=uri:tel:+15550200\r\nEMAIL:ann@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nFN:Unfinished\r\n").getBytes(StandardCharsets.UTF_8));
        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class,
                new Intent(app, BackupRestoreActivity.class).putExtra("fileName", "cards.vcf")).setup().get();

        List<View> cards = rows(restore, R.id.backedUpContactList);
        // Only three cards appear, so the card that is never closed is dropped.
        assertEquals(3, cards.size());
        assertEquals("Ann", text(cards.get(0), R.id.txtUserName));
        assertEquals("Mo : +15550200\n", text(cards.get(0), R.id.txtNumber));
        assertEquals("John Doe", text(cards.get(1), R.id.txtUserName));
        // Both mobile numbers come first and work and home follow in file order; the "tel:" prefix
        // is stripped and the fax number is not listed.
        assertEquals("Mo : +15550100\nMo : +15550103\nWork : +15550101\nHome : +15550102\n", text(cards.get(1), R.id.txtNumber));
        // A card without a full name sorts last, and its one-colon line still gives the number.
        assertEquals("MaxRoe", text(cards.get(2), R.id.txtUserName));
        assertEquals("Home : +15550300\n", text(cards.get(2), R.id.txtNumber));
    }

    @Test
    public void markAllOnABackupWithNoCardsFlipsTheTitle() throws Exception {
        // A zero-byte file, so the restore screen opens with no cards.
        Files.write(new File(app.getExternalFilesDir(null), "empty.vcf").toPath(), new byte[0]);
        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class,
                new Intent(app, BackupRestoreActivity.class).putExtra("fileName", "empty.vcf")).setup().get();

        shadowOf(restore).clickMenuItem(R.id.menu_mark);

        // With no cards to mark, the menu title still switches to its "Unmark All" form.
        assertEquals("Unmark All", shadowOf(restore).getOptionsMenu().findItem(R.id.menu_mark).getTitle().toString());
    }

    /**
     * Each call builds a new BackupContacts screen and waits for the status that the two contacts
     * from setUp produce, so it only works with that set-up.
     */
    private BackupContacts backUp() {
        BackupContacts activity = Robolectric.buildActivity(BackupContacts.class).setup().get();
        activity.findViewById(R.id.btnBackupContacts).performClick();
        TextView status = activity.findViewById(R.id.txtBackupStatus);
        TestHost.waitFor(() -> status.getText().toString().equals("2 contacts are backed up."));
        return activity;
    }

    /** The rows the list shows. */
    private static List<View> rows(Activity activity, int listId) {
        // Idling first lets pending adapter and layout work finish, so getChildCount reflects the
        // current data.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Binds the row's holder to another position and back, as scrolling reuses it; its check must stay. */
    private static void rebind(Activity activity, int listId, View row, int other) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        // The position is read before any rebind, so the holder can be bound back to where it
        // started.
        int position = holder.getAdapterPosition();
        // Calling onBindViewHolder directly binds the same holder as another row, as scrolling
        // does; other must be a valid position, and both tests pass 1 with two rows.
        list.getAdapter().onBindViewHolder(holder, other);
        list.getAdapter().onBindViewHolder(holder, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

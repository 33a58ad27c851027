package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Model.ContactDetail;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.contacts.Contact;
import com.quavidor.callalert.flashlight.contacts.ContactLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** ContactLoader: which provider contacts it keeps and stores, its favourites grouping, and its dedup of numbers and e-mails. */
@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.TIMES_CONTACTED,
            Contacts.LAST_TIME_CONTACTED, Contacts.HAS_PHONE_NUMBER, Contacts.STARRED};
    private static final String[] PHONE_COLUMNS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE,
            Contacts.PHOTO_URI};

    private ContactLoader loader;

    @Before
    public void setUp() {
        TestProvider.install();
        loader = new ContactLoader(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadContactsStoresEachContactWithPhoneUnderItsFirstNumber() {
        TestProvider.rows(Contacts.CONTENT_URI, CONTACT_COLUMNS,
                new Object[]{1, "Ann Lee", 0, 0, 1, 0},
                new Object[]{2, "No Phone", 0, 0, 0, 0},
                new Object[]{3, "Bob Stone", 0, 0, 1, 1});
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS,
                new Object[]{1, "Ann Lee", "5550100011", 2, null},
                new Object[]{1, "Ann Lee", "5550100099", 1, null},
                new Object[]{3, "Bob Stone", "5550100013", 2, null});
        final List<String> reported = new ArrayList<>();

        loader.loadContacts(new ContactLoader.ContactCallback() {
            @Override
            public void onContact(Contact contact) {
                reported.add(contact.getDisplayName());
            }

            @Override
            public void onFinished() {
                reported.add("finished");
            }
        });

        assertEquals("[Ann Lee, Bob Stone, finished]", reported.toString());
        assertTrue(PreferenceManager.isContactSynced());
        Contact[] stored = new Gson().fromJson(PreferenceManager.getContactListData(), Contact[].class);
        assertEquals(2, stored.length);
        assertEquals(1, stored[0].getContactId());
        assertEquals("5550100011", stored[0].getPrimaryPhoneNumber());
        assertEquals(3, stored[1].getContactId());
        assertTrue(stored[1].starred);
    }

    @Test
    public void getContactsGroupsStarredAsFavoritesBeforeContactedAsFrequents() {
        long lastWeek = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        TestProvider.rows(Contacts.CONTENT_URI, CONTACT_COLUMNS,
                new Object[]{1, "Ann", 0, 0, 1, 1},
                new Object[]{2, "Bob", 3, lastWeek, 1, 0},
                new Object[]{3, "Cid", 0, 0, 1, 0},
                new Object[]{4, "Dee", 0, 0, 1, 1});
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS,
                new Object[]{1, "Ann", "5550100001", 2, null},
                new Object[]{2, "Bob", "5550100002", 2, null},
                new Object[]{3, "Cid", "5550100003", 2, null},
                new Object[]{4, "Dee", "5550100004", 2, null});

        List<String> grouped = new ArrayList<>();
        for (Contact contact : loader.getContacts(null)) {
            grouped.add(contact.getLookupName() + ":" + contact.getDisplayName());
        }
        assertEquals("[Favorites:Ann, Favorites:Dee, Frequents:Bob]", grouped.toString());
    }

    @Test
    public void phonesAndEmailsKeepOneEntryPerValueAndType() {
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS,
                new Object[]{7, "Ann", "5550100001", 2, null},
                new Object[]{7, "Ann", "5550100001", 2, null},
                new Object[]{7, "Ann", "5550100001", 1, null},
                new Object[]{7, "Ann", "", 2, null},
                new Object[]{7, "Ann", "5550100002", 12, null},
                new Object[]{8, "Bob", "5550100008", 2, null});
        TestProvider.rows(Email.CONTENT_URI, new String[]{Email.CONTACT_ID, Email.DATA, Email.TYPE},
                new Object[]{7, "ann@mail.example", 1},
                new Object[]{7, "ann@mail.example", 1},
                new Object[]{7, "ann@mail.example", 2},
                new Object[]{7, null, 1});

        assertEquals("[5550100001 Mobile, 5550100001 Home, 5550100002 Main]", details(loader.getPhones("7")));
        assertEquals("[ann@mail.example Home, ann@mail.example Work]", details(loader.getEmails("7")));
    }

    private static String details(List<ContactDetail> list) {
        List<String> shown = new ArrayList<>();
        for (ContactDetail detail : list) {
            shown.add(detail.getName() + " " + detail.getStrType());
        }
        return shown.toString();
    }
}

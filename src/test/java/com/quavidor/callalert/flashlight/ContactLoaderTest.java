/*
 * Feeds the fake contacts provider phone and e-mail rows for one contact and checks that
 * ContactLoader returns each value once per type, in row order. The rows include exact duplicates,
 * the same value under a second type, a blank number, a null address and a row for another
 * contact. TestProvider.install runs before any rows are registered and before the loader is
 * built. details then flattens the loader's result into one string so a single assertEquals covers
 * both content and order.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.quavidor.callalert.flashlight.Model.ContactDetail;
import com.quavidor.callalert.flashlight.contacts.ContactLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** ContactLoader: its dedup of numbers and e-mails. */
@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

    /**
     * The phone projection also carries Contacts.PHOTO_URI, so the fake cursor exposes every
     * column the loader may read from a phone row.
     */
    private static final String[] PHONE_COLUMNS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE,
            Contacts.PHOTO_URI};

    private ContactLoader loader;

    @Before
    public void setUp() {
        TestProvider.install();
        loader = new ContactLoader(RuntimeEnvironment.getApplication());
    }

    @Test
    public void phonesAndEmailsKeepOneEntryPerValueAndType() {
        // For contact "7": the second Mobile row is an exact duplicate and is dropped, Home stays
        // because its type differs, the empty number is dropped and Main stays. Bob's row is
        // filtered out by the id, which leaves three entries.
        TestProvider.rows(Phone.CONTENT_URI, PHONE_COLUMNS,
                new Object[]{7, "Ann", "5550100001", Phone.TYPE_MOBILE, null},
                new Object[]{7, "Ann", "5550100001", Phone.TYPE_MOBILE, null},
                new Object[]{7, "Ann", "5550100001", Phone.TYPE_HOME, null},
                new Object[]{7, "Ann", "", Phone.TYPE_MOBILE, null},
                new Object[]{7, "Ann", "5550100002", Phone.TYPE_MAIN, null},
                new Object[]{8, "Bob", "5550100008", Phone.TYPE_MOBILE, null});
        // The repeated Home address is dropped, the Work address stays because its type differs,
        // and the null address is dropped, which leaves two entries.
        TestProvider.rows(Email.CONTENT_URI, new String[]{Email.CONTACT_ID, Email.DATA, Email.TYPE},
                new Object[]{7, "ann@mail.example", Email.TYPE_HOME},
                new Object[]{7, "ann@mail.example", Email.TYPE_HOME},
                new Object[]{7, "ann@mail.example", Email.TYPE_WORK},
                new Object[]{7, null, Email.TYPE_HOME});

        assertEquals("[5550100001 Mobile, 5550100001 Home, 5550100002 Main]", details(loader.getPhones("7")));
        assertEquals("[ann@mail.example Home, ann@mail.example Work]", details(loader.getEmails("7")));
    }

    /**
     * Renders each detail as value then type label, e.g. "5550100001 Mobile", and relies on
     * List.toString for the brackets and commas.
     */
    private static String details(List<ContactDetail> list) {
        List<String> shown = new ArrayList<>();
        for (ContactDetail detail : list) {
            shown.add(detail.getName() + " " + detail.getStrType());
        }
        return shown.toString();
    }
}

/*
 * Reads the device address book through the Android contacts provider and turns its rows into app
 * model objects. loadContacts walks every contact, builds one Contact from the first phone row of
 * each contact that has a number, and streams each one to a ContactCallback. It then saves the
 * whole list as Gson JSON in PreferenceManager and marks contacts as synced. getContacts runs the
 * same walk but keeps only starred or previously contacted entries, tags each with a group, and
 * sorts the result. getEmails, getPhones and getAddresses each fetch one contact's detail rows,
 * drop repeats of the same value and type, and attach a readable type label.
 */
package com.quavidor.callalert.flashlight.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.Model.ContactDetail;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLoader {

    /**
     * Used only to obtain the ContentResolver, so all queries run against whatever provider this
     * context can reach.
     */
    private final Context context;
    Type listType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * getPhones overwrites these three fields for every phone row it reads, so after a call they
     * hold that contact's last row. If the contact has no phone rows, they keep the values from an
     * earlier call.
     */
    public String phone = "";
    public String displayName = "";
    public String photoUri = "";

    public ContactLoader(Context context) {
        this.context = context;
    }

    /**
     * Every row uses only the first phone row of its contact. onContact fires once per built
     * contact, and onFinished always fires exactly once from the finally block, even after a
     * failure. The JSON snapshot is written only if the whole scan completes without an exception
     * escaping to the outer catch.
     */
    public void loadContacts(ContactCallback callback) {
        boolean starred, hasNumberOrName;
        Uri contacts, phones;
        Cursor contactCursor = null;
        ContentResolver contentResolver;
        String id = null, name = null, timesContacted = null, lastTimeContact = null;
        ArrayList<Contact> contactsList = new ArrayList<>();
        contacts = ContactsContract.Contacts.CONTENT_URI;
        phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        try {

            contentResolver = context.getContentResolver();

            // A null projection returns all columns. Sorting on upper(display_name) makes the
            // order case-insensitive, so "adam" comes before "Bob".
            contactCursor = contentResolver.query(contacts, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
            if (contactCursor != null) {
                if (contactCursor.getCount() != 0) {
                    // getCount and moveToPosition give random-access iteration. Each pass reads
                    // the four columns from the current position before any nested query runs.
                    for (int i = 0; i < contactCursor.getCount(); i++) {
                        contactCursor.moveToPosition(i);

                        id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        timesContacted = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                        lastTimeContact = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));

                        // A contact with a name but HAS_PHONE_NUMBER of 0 passes this test, but
                        // the check below still requires a number, so it is skipped. For example,
                        // name "Sam" with flag "0" gives true here and false below. A null flag
                        // makes Long.parseLong throw, which ends the whole scan through the outer
                        // catch.
                        hasNumberOrName = (Long.parseLong(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) || ((name != null) && !(name.equalsIgnoreCase("")));
                        if (hasNumberOrName) {
                            if (Long.parseLong(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                Cursor phonesCursor = null;
                                try {

                                    String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                                    String[] selectionArgs = new String[]{id};

                                    // Restricts the phone table to this contact's rows by binding
                                    // the id as a selection argument. Only the first row of the
                                    // result is used, so a contact with several numbers
                                    // contributes one entry.
                                    phonesCursor = contentResolver.query(phones, null, selection, selectionArgs, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                                    if ((phonesCursor != null) && (phonesCursor.getCount() != 0)) {
                                        phonesCursor.moveToFirst();

                                        long contactID = phonesCursor.getLong(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        String name_main = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        String phone_main = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        // The starred flag comes from the outer contacts cursor,
                                        // not the phone row, because STARRED is a column of the
                                        // contact.
                                        starred = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                        String photo = "";
                                        // The photo URI is read from the phone row on API 11 and
                                        // above. Below that, photo stays as the empty string.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                            photo = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                        }

                                        // The raw times-contacted string is stored as the
                                        // secondary name, and the formatted last-contact time is
                                        // stored as the sort name. Later code that reads these
                                        // fields gets these values.
                                        String timeStamp = DateFormatter.format(lastTimeContact, "MMM dd, yyyy hh:mm a");
                                        Contact contact = new Contact();
                                        contact.setContactId(contactID);
                                        contact.setDisplayName(name_main);
                                        contact.setPrimaryPhoneNumber(phone_main);
                                        contact.setStarred(starred);
                                        contact.setStrPhoto(photo);
                                        contact.setSecondaryName(timesContacted);
                                        contact.setSortName(timeStamp);

                                        // The callback receives each contact as soon as it is
                                        // built, before it is added to the list. Listeners can
                                        // therefore show progress before the snapshot is saved.
                                        if (callback != null) callback.onContact(contact);
                                        contactsList.add(contact);

                                    }
                                } catch (Exception ex) {

                                    // A failure while reading one contact's phones is only logged.
                                    // The cursor is still closed, and the loop moves on to the
                                    // next contact.
                                    ex.printStackTrace();
                                } finally {
                                    if (phonesCursor != null)
                                        phonesCursor.close();

                                }

                            }
                        }

                    }

                    // Put Shared Preference
                    String json = new Gson().toJson(contactsList);
                    // The full list is serialised to JSON and stored with the synced flag. Readers
                    // of the preference get every contact that had a phone row in this scan.
                    PreferenceManager.setContactListData(json);
                    PreferenceManager.setContactSynced(true);
                } else {
                    // Put Shared Preference
                    String json = new Gson().toJson(contactsList);
                    // An empty contacts table still stores "[]" and sets synced, so readers see a
                    // finished sync with no contacts. When the query returns a null cursor,
                    // neither value is written.
                    PreferenceManager.setContactListData(json);
                    PreferenceManager.setContactSynced(true);
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed before onFinished runs, so a listener reacting to completion
            // never races with the open cursor.
            if (contactCursor != null)
                contactCursor.close();
            if (callback != null) callback.onFinished();
        }
    }

    /**
     * The scan matches loadContacts but writes nothing to preferences. The returned list is sorted
     * after onFinished has already fired, so callback listeners get contacts in display-name order
     * while the return value is in group order.
     */
    public ArrayList<Contact> getContacts(ContactCallback callback) {

        boolean starred;
        Cursor contactCursor = null;
        ContentResolver contentResolver;
        String id, name, timesContacted, lastTimeContact;
        ArrayList<Contact> contactsList = new ArrayList<>();
        Uri contacts = ContactsContract.Contacts.CONTENT_URI;
        Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        try {

            contentResolver = context.getContentResolver();

            contactCursor = contentResolver.query(contacts, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");

            if ((contactCursor != null) && (contactCursor.getCount() != 0)) {
                for (int i = 0; i < contactCursor.getCount(); i++) {
                    contactCursor.moveToPosition(i);

                    id = contactCursor.getString(
                            contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    name = contactCursor.getString(
                            contactCursor
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    timesContacted = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                    lastTimeContact = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));

                    // Contacts without a phone number are skipped before the nested query runs. A
                    // null HAS_PHONE_NUMBER throws here and ends the scan through the outer catch.
                    if (
                            Long.parseLong(
                            contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor phonesCursor = null;
                        try {
                            // These reads sit inside the per-contact try, so a parse failure skips
                            // only this contact and the scan goes on.
                            starred = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                            String timeStamp = DateFormatter.format(lastTimeContact, "MMM dd, yyyy hh:mm a");
                            // Only starred contacts or ones contacted before are listed
                            boolean favoriteOrFrequent = ((Integer.parseInt(timesContacted) > 0) && (timeStamp != null)) || starred;
                            // The left side is evaluated first, so a null times-contacted value
                            // makes parseInt throw even for a starred contact, and that contact is
                            // skipped. Example: count "3" with a formatted time and not starred is
                            // kept; count "0" but starred is kept; count "0", not starred is
                            // dropped.
                            if (favoriteOrFrequent) {

                                String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                                String[] selectionArgs = new String[]{id};

                                phonesCursor = contentResolver.query(phones, null, selection, selectionArgs, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                                if ((phonesCursor != null) && (phonesCursor.getCount() != 0)) {
                                    phonesCursor.moveToFirst();

                                    long contactID = phonesCursor.getLong(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String name_main = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String phone_main = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    String photo = "";
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                        photo = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                    }
                                    Contact contact = new Contact();
                                    contact.setContactId(contactID);
                                    contact.setDisplayName(name_main);
                                    contact.setPrimaryPhoneNumber(phone_main);
                                    contact.setStarred(starred);
                                    contact.setStrPhoto(photo);
                                    contact.setSecondaryName(timesContacted);
                                    contact.setSortName(timeStamp);
                                    // Each kept contact gets one of two group constants as its
                                    // lookup name, and ContactNameComparator sorts on that field.
                                    // Since Collections.sort is stable, contacts inside a group
                                    // keep the case-insensitive name order from the query.
                                    if (!starred) contact.setLookupName(Contact.FREQUENTS_GROUP);
                                    else contact.setLookupName(Contact.FAVORITES_GROUP);

                                    if (callback != null) callback.onContact(contact);
                                    contactsList.add(contact);

                                }
                            }
                        } catch (Exception ex) {

                            ex.printStackTrace();
                        } finally {
                            if (phonesCursor != null)
                                phonesCursor.close();

                        }

                    }

                }
            }
        } catch (Exception e) {
        } finally {
            if (contactCursor != null)
                contactCursor.close();
            if (callback != null) callback.onFinished();
        }
        // The sort runs after the cursor is closed. It also runs on a partial list if an exception
        // ended the scan early.
        Collections.sort(contactsList, new ContactNameComparator());
        return contactsList;
    }

    /**
     * Synchronized on the loader, so it never runs at the same time as getPhones or getAddresses
     * on the same instance. The projection asks only for the address and its type.
     */
    public synchronized ArrayList<ContactDetail> getEmails(String contactID) {

        ArrayList<ContactDetail> contactDetailList = new ArrayList<>();
        Map<String, Integer> emailsAdded = new HashMap<>();
        String email, type = "Mobile";
        Cursor emailCur = null;

        try {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.TYPE,
            };

            String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
            String[] whereArgs = new String[]{contactID};

            emailCur = context.getContentResolver()
                    .query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                            where, whereArgs, null);
            if ((emailCur != null)) {
                if (emailCur.moveToFirst()) {

                    int emailIdx = emailCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int typeIdx = emailCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    while (!emailCur.isAfterLast()) {
                        email = emailCur.getString(emailIdx);
                        int typeCode = emailCur.getInt(typeIdx);

                        // Null or empty addresses are skipped before the duplicate check, so they
                        // never reach the result.
                        if (!(email == null) && !TextUtils.isEmpty(email)) {

                            if (!emailsAdded.containsKey(email + typeCode)) {
                                switch (typeCode) {
                                    case Email.TYPE_HOME:
                                        type = "Home";
                                        break;
                                    case Email.TYPE_WORK:
                                        type = "Work";
                                        break;
                                    case Email.TYPE_OTHER:
                                        type = "Other";
                                        break;
                                    case Email.TYPE_MOBILE:
                                        type = "Mobile";
                                        break;
                                    case Email.TYPE_CUSTOM:
                                        type = "Custom";
                                        break;
                                    // Any type code not listed above, including ones a provider
                                    // may add, is labelled "Mobile".
                                    default:
                                        type = "Mobile";
                                        break;

                                }
                                ContactDetail contactDetail = new ContactDetail(email, typeCode, type);
                                contactDetailList.add(contactDetail);
                                emailsAdded.put(email + typeCode, typeCode);
                            }

                        }

                        // Advancing here is what ends the while loop once isAfterLast is true.
                        // Rows skipped by the checks above must still advance.
                        emailCur.moveToNext();
                    }
                }
                emailCur.close();
            }
        } catch (Exception ex) {
        } finally {
            if (emailCur != null) emailCur.close();

        }
        return contactDetailList;
    }

    /**
     * Reads every phone row of the contact with all columns. Besides building the list, it writes
     * the public phone, displayName and photoUri fields as a side effect.
     */
    public synchronized ArrayList<ContactDetail> getPhones(String contactID) {
        ArrayList<ContactDetail> contactDetailList = new ArrayList<>();
        Map<String, Integer> numbersAdded = new HashMap<>();
        String phoneNumber, type = "Mobile";
        Cursor pCur = null;
        numbersAdded.clear();
        try {

            pCur = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?",
                    new String[]{contactID}, null);
            // If the query returns null, this call throws, and the empty catch returns the empty
            // list.
            if (pCur.moveToFirst()) {
                do {
                    // The fields are reset per row so that a value missing from one row does not
                    // leak from the previous row. The getString calls below may still store null.
                    phone = "";
                    displayName = "";
                    photoUri = "";
                    phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int typeCode = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    displayName = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        photoUri = pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                    } else {
                        photoUri = "";
                    }

                    if (!(phone == null) && !TextUtils.isEmpty(phone)) {
                        // Deduplication works as in getEmails: number text plus type code. For
                        // example, "555" as mobile and "555" as work give two entries.
                        if (!numbersAdded.containsKey(phone + typeCode)) {
                            switch (typeCode) {
                                case Phone.TYPE_HOME:
                                    type = "Home";
                                    break;
                                case Phone.TYPE_MOBILE:
                                    type = "Mobile";
                                    break;
                                case Phone.TYPE_WORK:
                                    type = "Work";
                                    break;
                                case Phone.TYPE_FAX_WORK:
                                    type = "Work Fax";
                                    break;
                                case Phone.TYPE_FAX_HOME:
                                    type = "Home Fax";
                                    break;
                                case Phone.TYPE_PAGER:
                                    type = "Pager";
                                    break;
                                case Phone.TYPE_OTHER:
                                    type = "Other";
                                    break;
                                case Phone.TYPE_MAIN:
                                    type = "Main";
                                    break;
                                case Phone.TYPE_CUSTOM:
                                    type = "Custom";
                                    break;
                                // Codes not matched above fall back to the "Mobile" label, while
                                // the original typeCode is still passed into ContactDetail.
                                default:
                                    type = "Mobile";
                            }

                            ContactDetail contactDetail = new ContactDetail(phone, typeCode, type);
                            contactDetailList.add(contactDetail);
                            numbersAdded.put(phone + typeCode, typeCode);
                        }

                    }
                } while (pCur.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (pCur != null) pCur.close();

        }

        return contactDetailList;
    }

    /**
     * Only the STREET column is used, so a postal row that has a city or postcode but no street is
     * skipped. A null cursor makes the first moveToNext throw, which returns an empty list.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contactID) {

        ArrayList<ContactDetail> contactDetailList = new ArrayList<>();
        Map<String, Integer> addressAdded = new HashMap<>();
        String street, type = "Other";
        Cursor streetCur = null;
        addressAdded.clear();
        try {
            Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
            String[] whereArgs = new String[]{contactID};

            streetCur = context.getContentResolver().query(uri, null, where, whereArgs, null);

            // moveToNext on a fresh cursor moves to the first row, so no separate moveToFirst is
            // needed. The loop ends when there are no more rows.
            while (streetCur.moveToNext()) {
                street = streetCur.getString(streetCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

                int typeCode = streetCur.getInt(streetCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                if (!(street == null) && !TextUtils.isEmpty(street)) {

                    // Deduplication uses the street text plus type code, as in the email and phone
                    // readers.
                    if (!addressAdded.containsKey(street + typeCode)) {

                        switch (typeCode) {
                            case StructuredPostal.TYPE_HOME:
                                type = "Home";
                                break;
                            case StructuredPostal.TYPE_WORK:
                                type = "Work";
                                break;
                            case StructuredPostal.TYPE_OTHER:
                                type = "Other";
                                break;
                            case StructuredPostal.TYPE_CUSTOM:
                                type = "Custom";
                                break;
                            // Unmatched type codes are labelled "Other" here, unlike the phone and
                            // email readers, which fall back to "Mobile".
                            default:
                                type = "Other";
                                break;

                        }
                        ContactDetail contactDetail = new ContactDetail(street, typeCode, type);
                        contactDetailList.add(contactDetail);
                        addressAdded.put(street + typeCode, typeCode);
                    }

                }

            }
        } catch (Exception ex) {
        } finally {
            if (streetCur != null) streetCur.close();

        }

        return contactDetailList;
    }

    /**
     * Both loaders call onContact once per contact they build and onFinished once at the end, from
     * their finally blocks. Either argument may be null, in which case no calls are made.
     */
    public interface ContactCallback {
        void onContact(Contact contact);

        void onFinished();
    }


    /**
     * A raw Comparator, so compare casts both arguments to Contact and throws ClassCastException
     * for any other type. As an inner class, it is created through an enclosing loader instance.
     */
    public class ContactNameComparator implements Comparator {

        @Override
        public int compare(Object contact1, Object contact2) {
            return compareNames((Contact) contact1, (Contact) contact2);
        }

        /**
         * Two null contacts, or one null contact, compare as equal (0). Otherwise both lookup
         * names must be non-null, which getContacts guarantees by setting a group on every contact
         * it adds. The comparison ignores case, so "abc" against "ABD" is negative.
         */
        public int compareNames(Contact contact1, Contact contact2) {
            int result = 0;

            if ((contact1 != null) && (contact2 != null)) {
                String name1 = contact1.getLookupName();
                String name2 = contact2.getLookupName();
                result = name1.compareToIgnoreCase(name2);
            }

            return result;
        }

    }
}

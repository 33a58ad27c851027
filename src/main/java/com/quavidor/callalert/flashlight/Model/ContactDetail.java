/*
 * Read-only holder: both fields are set once in the constructor and exposed only through getters.
 */
package com.quavidor.callalert.flashlight.Model;

/**
 * One phone number, email address or postal address of a contact, as ContactLoader reads it:
 * the value and the type's label ("Home", "Work", "Mobile"...). The provider's type code that
 * callers pass is not kept, since only the label is shown.
 */
public class ContactDetail {

    private String name;
    private String strType;

    public ContactDetail(String name, int type, String strType) {
        this.name = name;
        this.strType = strType;
    }

    /** The value itself: the number, the email address or the street address. */
    public String getName() {
        return name;
    }

    /**
     * The label, for example "Work"; BackupContacts lowercases it to pick the vCard TYPE and
     * checks it for null first.
     */
    public String getStrType() {
        return strType;
    }
}

package com.quavidor.callalert.flashlight.Model;

/**
 * One phone number, email address or postal address of a contact, as ContactLoader reads it:
 * the value, the provider's type code and the type's label ("Home", "Work", "Mobile"...).
 */
public class ContactDetail {

    private String name;
    private int type;
    private String strType;

    public ContactDetail(String name, int type, String strType) {
        this.name = name;
        this.type = type;
        this.strType = strType;
    }

    /** The value itself: the number, the email address or the street address. */
    public String getName() {
        return name;
    }

    public String getStrType() {
        return strType;
    }
}

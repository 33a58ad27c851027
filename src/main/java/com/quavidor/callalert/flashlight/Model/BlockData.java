/*
 * A Gson bean whose fields start as "", so an entry built through setters holds no null unless a
 * caller passes one. equals and hashCode both use number alone, which keeps them consistent for
 * lists and hash-based collections.
 */
package com.quavidor.callalert.flashlight.Model;

/**
 * One entry of the block list. The list is stored as Gson JSON in
 * PreferenceManager.getBlockedContacts(). Two entries are equal when their numbers are equal, so
 * List.contains finds a number that is already blocked.
 */
public class BlockData {

    /** Digits only, e.g. "15550102000"; this is what equality and blocking compare. */
    private String number = "";
    /** The number as it was shown, e.g. "+1 (555) 010-2000". */
    private String formattedNumber = "";
    /**
     * Written into the stored JSON and toString, but no getter reads it back here.
     */
    private String contactID = "";
    private String photo = "";
    private String name = "";

    public BlockData() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Never null: an entry saved without a name reads back as "".
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlockData)) {
            return false;
        }
        BlockData other = (BlockData) o;
        // Null-safe, and only number counts: two entries with number "15550102000" are equal even
        // when their formattedNumber or name differ, and two null numbers are also equal.
        return number == null ? other.number == null : number.equals(other.number);
    }

    @Override
    public int hashCode() {
        // Matches equals: an equal number gives an equal hash, and a null number hashes to 0.
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        // photo is left out of the text.
        return "BlockData{number='" + number + "', formattedNumber='" + formattedNumber
                + "', contactID='" + contactID + "', name='" + name + "'}";
    }
}

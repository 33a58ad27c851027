/*
 * Holds one contact's id, names, photo references, flags, emails and phone numbers in public
 * mutable fields, most with plain accessors. Equality and hashing use contactId alone, so two
 * instances with the same id count as the same contact in hash-based collections whatever their
 * other fields hold. clone() copies the object shallowly through Object.clone, so a clone shares
 * its emails and phoneNumbers sets and its Uri references with the original.
 */
package com.quavidor.callalert.flashlight.contacts;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class Contact implements Cloneable {
    public static String FAVORITES_GROUP = "Favorites";
    public static String FREQUENTS_GROUP = "Frequents";

    /*
     * The contact ID
     */
    public long contactId;

    /*
     * The names of the Contact
     */
    public String lookupName;
    public String sortName;
    public String secondaryName;
    public String displayName;
    
    /*
     * Whether the Contact is Starred or not
     */
    public boolean starred;
    
    /*
     * Whether the Contact is listed in the visible groups
     */
    public int inVisibleGroup;
    
    /*
     * The Contact's color
     */
    public int color = 0xFFFFFF;
    
    /*
     * This Contact's Photo URI or String
     */
    public Uri photo;
    public String strPhoto;
    public int photoId;
    public Uri thumbnail;

    public boolean pinned;
    public int lastUpdated;

    /*
     * All email addresses and phone numbers
     */
    public Set<String> emails = new HashSet<String>();
    /**
     * A HashSet keeps one copy of each exact string, so the same number written in two formats is
     * stored twice.
     */
    public Set<String> phoneNumbers = new HashSet<String>();
    /**
     * Kept separately from phoneNumbers; nothing in this class adds it to that set or checks that
     * it is there.
     */
    public String primaryPhoneNumber;
    public Contact(){
        
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 bits with XOR, the same result
        // Long.hashCode gives: id 5 hashes to 5, and id 2^32+1 (high half 1, low half 1) hashes to
        // 0.
        return (int) (contactId ^ (contactId >>> 32));
    }
  
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means an instance of a subclass never
        // equals a plain Contact, even when the ids match.
        if (o == null || getClass() != o.getClass()) return false;

        Contact other = (Contact) o;
        // Names, numbers and flags are ignored here, which keeps equals consistent with hashCode:
        // equal ids always give equal hashes.
        return this.contactId == other.contactId;
    }

    /**
     * @return the contactId
     */
    public long getContactId() {
        return contactId;
    }

    /**
     * @param contactId the contactId to set
     */
    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @param starred whether the contact is starred
     */
    public void setStarred(boolean starred) {
        this.starred = starred;
        
    }
    
    public String getStrPhoto(){
        return strPhoto;
    }
    public void setStrPhoto(String photo){
        strPhoto = photo;
    }


    public String getPrimaryPhoneNumber() {
        return primaryPhoneNumber;
    }

    public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
        this.primaryPhoneNumber = primaryPhoneNumber;
    }

    public void setSecondaryName(String sname) {
        this.secondaryName = sname;
    }

    public void setSortName(String sname) {
        this.sortName = sname;
    }

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String name) {
        this.lookupName = name;
    }

    @Override
    public String toString() {
        // Leaves out lookupName, sortName, secondaryName, photoId, pinned and lastUpdated, so two
        // contacts can print differently only by the fields listed here.
        return "Contact{" +
                "id=" + contactId +
                ", inVisibleGroup=" + inVisibleGroup +
                ", color=" + color +
                ", displayName='" + displayName + '\'' +
                ", starred=" + starred +
                ", photo=" + photo +
                ", strPhoto='" + strPhoto + '\'' +
                ", thumbnail=" + thumbnail +
                ", emails=" + emails +
                ", phoneNumbers=" + phoneNumbers +
                ", primaryPhoneNumbers='" + primaryPhoneNumber + '\'' +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Because the copy is shallow, adding a number to the clone's phoneNumbers also changes
        // the original's set; to copy independently, give the clone new sets.
        return super.clone();
    }
}

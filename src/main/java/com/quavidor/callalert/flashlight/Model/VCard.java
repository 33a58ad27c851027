/*
 * A mutable bean with no constructor logic, filled field by field through setters, so every field
 * starts as null or false until the reader sets it.
 */
package com.quavidor.callalert.flashlight.Model;

import java.util.ArrayList;

/**
 * One contact read from a backed-up .vcf file by BackupRestoreActivity. The number lists stay
 * null until the first number of their kind is added. checked is the row's restore selection.
 */
public class VCard {

    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Kept apart from the name parts; nothing here derives one from the others.
     */
    private String fullName;
    /**
     * Each of the three lists can hold several numbers of its kind; callers must check for null
     * before iterating.
     */
    private ArrayList<String> mobileNumber;
    private ArrayList<String> homeNumber;
    private ArrayList<String> workNumber;
    /**
     * Holds one address only, so a second setEmail replaces the first.
     */
    private String email;
    /**
     * Defaults to false, meaning not selected, until the screen sets it.
     */
    private boolean checked;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public ArrayList<String> getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(ArrayList<String> mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public ArrayList<String> getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(ArrayList<String> homeNumber) {
        this.homeNumber = homeNumber;
    }

    public ArrayList<String> getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(ArrayList<String> workNumber) {
        this.workNumber = workNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

/*
 * Holds one call-log row. CallLogReader fills the name, number, formatted number, date, call type,
 * duration and photo URI through the setters, and its grouping step attaches a callTypes list. The
 * entries are plain mutable beans, and no setter checks its input.
 */
package com.quavidor.callalert.flashlight.calllog;

import android.content.Context;

import java.util.ArrayList;

/**
 * One call-log row as built by CallLogReader. clone() is Object's shallow copy, so a clone shares
 * the callTypes list and the Context with the original.
 */
public class CallLogEntry implements Cloneable {

    public int sectionFirstPosition;
    public int index;
    /**
     * Set only on the first entry of each run of same-number calls. Later calls in the run add
     * their types here, so one list holds the run's types from newest to oldest.
     */
    public ArrayList<String> callTypes;
    public boolean isHeader;
    private Context context;
    private String name;
    private String number;
    private long date;
    private String displayTime;
    /**
     * Raw duration in seconds as read from the call log. durationText holds its formatted form,
     * which is "0 Sec" when the value is zero or less.
     */
    private long durationSeconds;
    private String durationText;
    private String callType;
    private String formattedNumber;
    private String photoUri;

    /**
     * Leaves every field at its default, so context stays null.
     */
    public CallLogEntry() {

    }

    public CallLogEntry(Context context) {
        this.context = context;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public ArrayList<String> getCallTypes() {
        return callTypes;
    }

    public void setCallTypes(ArrayList<String> callTypes) {
        this.callTypes = callTypes;
    }


    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

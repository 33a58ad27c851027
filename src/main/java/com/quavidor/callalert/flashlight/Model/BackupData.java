/*
 * A plain bean that Gson fills and writes through its no-argument constructor and private fields;
 * the accessors pass values through without checks.
 */
package com.quavidor.callalert.flashlight.Model;

/**
 * One saved contacts backup, as BackupManager keeps it: the .vcf file's name in the app's external
 * files directory, when it was made (epoch milliseconds as text), its size in kilobytes and how
 * many contacts it holds. id is given by BackupManager.addBackup. checked is the row's selection
 * on the backups screen; it is transient, so Gson does not store it.
 */
public class BackupData {

    private int id;
    private String fileName;
    /**
     * Stored as text. BackupContacts writes String.valueOf(System.currentTimeMillis()), so readers
     * must parse it as a long.
     */
    private String timeInMillies;
    private long fileSize;
    private int totalContacts;
    /**
     * Because Gson skips transient fields, it reads back as false after every load from storage.
     */
    private transient boolean checked;

    public BackupData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTimeInMillies() {
        return timeInMillies;
    }

    public void setTimeInMillies(String timeInMillies) {
        this.timeInMillies = timeInMillies;
    }

    /** Size in kilobytes; the backups list shows it followed by " Kb". */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

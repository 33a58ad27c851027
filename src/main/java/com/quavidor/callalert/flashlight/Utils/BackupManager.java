/*
 * Keeps the contact-backup records as one JSON string in shared preferences. Every change reads
 * the whole list through getBackups, edits that copy and writes it all back with save. The public
 * methods are synchronized on the single instance, so within the process an add cannot interleave
 * with a delete. Ids are handed out here and are never chosen by callers.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.Model.BackupData;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The record of saved contact backups, kept as Gson JSON under "backup_list" in
 * PreferenceManager's "callerDatas" preferences. Only the records live here; the
 * .vcf files themselves are written and deleted by the screens.
 */
public class BackupManager {

    private static final String KEY_BACKUPS = "backup_list";
    private static BackupManager instance;

    private final Gson gson = new Gson();
    /**
     * Gson needs the full generic type to build BackupData elements rather than untyped maps, and
     * the anonymous TypeToken subclass captures that type.
     */
    private final Type listType = new TypeToken<ArrayList<BackupData>>() {
    }.getType();

    private BackupManager() {
    }

    public static synchronized BackupManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    /**
     * A fresh list of the records, oldest first; changing it does not change the store. Empty
     * when nothing is stored or the stored text is unreadable.
     */
    public synchronized ArrayList<BackupData> getBackups() {
        String json = PreferenceManager.callerPrefs.getString(KEY_BACKUPS, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            ArrayList<BackupData> backups = gson.fromJson(json, listType);
            // Gson returns null for the JSON literal null, so this check keeps the promise that
            // the result is never null.
            return backups != null ? backups : new ArrayList<BackupData>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Stores the record at the end of the list with the next id (one more than the highest so
     * far, starting at 1) and sets that id on it.
     */
    public synchronized void addBackup(BackupData backup) {
        ArrayList<BackupData> backups = getBackups();
        // Example: stored ids 1, 4 and 2 give maxId 4, so the new record gets 5, and an empty list
        // gives 1. A deleted id comes back into use only when it was the highest.
        int maxId = 0;
        for (BackupData data : backups) {
            maxId = Math.max(maxId, data.getId());
        }
        backup.setId(maxId + 1);
        backups.add(backup);
        save(backups);
    }

    /** Removes the record with this id, if there is one. */
    public synchronized void deleteBackup(int id) {
        ArrayList<BackupData> backups = getBackups();
        // The loop walks backward so that removing index i does not shift the entries still to be
        // checked. Every record with the id is removed, not just the first.
        for (int i = backups.size() - 1; i >= 0; i--) {
            if (backups.get(i).getId() == id) {
                backups.remove(i);
            }
        }
        // The list is saved even when nothing matched, which rewrites the same list.
        save(backups);
    }

    private void save(ArrayList<BackupData> backups) {
        // commit() writes synchronously, so the list is on disk before the method returns.
        PreferenceManager.callerPrefs.edit().putString(KEY_BACKUPS, gson.toJson(backups, listType)).commit();
    }
}

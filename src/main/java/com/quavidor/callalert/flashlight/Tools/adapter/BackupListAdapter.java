/*
 * Shows each backup record as a row in a RecyclerView, with its formatted time, size, contact
 * count and a selection checkbox. Binding reads the backups list by position. Checking a box
 * writes the flag back into that BackupData and then calls the static SelectionListener, so one
 * registered listener serves every instance of this adapter. Tapping a row opens
 * BackupRestoreActivity with the backup's file name and the displayed time string as extras.
 */
package com.quavidor.callalert.flashlight.Tools.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.Model.BackupData;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Tools.BackupRestoreActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the listener set through setOnChangeListener is shared by all adapters of this
     * type; it may be null, which the checkbox callback checks before calling it.
     */
    private static SelectionListener changeListener;
    /**
     * The constructor keeps the caller's list reference, so changes the caller makes to this list
     * are what later binds and clicks read.
     */
    public ArrayList<BackupData> backups;
    Activity activity;

    public BackupListAdapter(Activity activity, ArrayList<BackupData> backups) {
        this.backups = backups;
        this.activity = activity;
    }

    public static void setOnChangeListener(SelectionListener listener) {
        changeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBackupHolder(parent, viewType);
    }

    public BackupViewHolder createBackupHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false);
        return new BackupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindBackupItem((BackupViewHolder) holder, position);
    }

    public void bindBackupItem(BackupViewHolder holder, final int position) {
        Calendar calendar = Calendar.getInstance();
        // The stored time is a string that is parsed as a long of epoch milliseconds; a
        // non-numeric value throws NumberFormatException while the row is bound.
        calendar.setTimeInMillis(Long.parseLong(backups.get(position).getTimeInMillies()));
        // The pattern gives the abbreviated month, a comma, day and year, two spaces, then 12-hour
        // time with an AM/PM marker, using the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");
        final String time = formatter.format(calendar.getTime());
        holder.timeText.setText(time);
        // The size is shown exactly as stored, with " Kb" appended and no unit conversion.
        holder.sizeText.setText(backups.get(position).getFileSize() + " Kb");

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the entry at the position captured when this row was bound.
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", backups.get(position).getFileName());
                // The restore screen receives the already formatted time string, not the raw
                // milliseconds.
                intent.putExtra("backupTime", time);
                activity.startActivity(intent);
            }
        });

        // The checkbox state is taken from the model because a recycled holder still shows the
        // state of the row it last displayed. The old row's listener is dropped first, so setting
        // the state does not write it into that row.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(backups.get(position).isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored in the model first, so a listener that reads the list
                // sees the updated selection.
                backups.get(position).setChecked(isChecked);

                if (changeListener != null){
                    changeListener.onSelectionChanged();
                }
            }
        });

        // The label shows the contact count of the backup in brackets, for example "Full backup
        // (42)".
        holder.backupLabel.setText("Full backup (" + backups.get(position).getTotalContacts() + ")");
    }

    @Override
    public int getItemCount() {
        return backups.size();
    }

    public interface SelectionListener {
        public void onSelectionChanged();
    }

    /**
     * Holds the row's views, found once when the holder is created, so each bind only sets their
     * contents.
     */
    class BackupViewHolder extends RecyclerView.ViewHolder {
        ImageView accountImage;
        AppCompatCheckBox checkBox;
        TextView backupLabel, timeText, sizeText;
        RelativeLayout mainLayout;

        public BackupViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            accountImage = (ImageView) view.findViewById(R.id.imgAccount);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.chkBackup);
            backupLabel = (TextView) view.findViewById(R.id.txtBackup);
            timeText = (TextView) view.findViewById(R.id.txtTimeOfBackup);
            sizeText = (TextView) view.findViewById(R.id.txtFileSize);
        }
    }
}

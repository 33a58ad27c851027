/*
 * Lists the backups held by BackupManager, newest first, and lets the user check entries to delete
 * them or mark and unmark them all. Deleting removes each checked record through BackupManager and
 * its file from the app's external files directory, then reloads the list. A static listener on
 * BackupListAdapter keeps the delete item's visibility and the mark title in step with the checks.
 */
package com.quavidor.callalert.flashlight.Tools;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.Model.BackupData;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Tools.adapter.BackupListAdapter;
import com.quavidor.callalert.flashlight.Utils.BackupManager;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.ads.AdLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyBackupActivity extends AppCompatActivity {

    /**
     * Refilled in place after a delete rather than replaced, and the adapter is notified
     * afterwards.
     */
    ArrayList<BackupData> backups;
    BackupListAdapter adapter;
    BackupManager backupManager;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AdLoader adLoader = new AdLoader(MyBackupActivity.this);
        adLoader.loadBanner((com.google.android.gms.ads.AdView) findViewById(R.id.layout_bannerAds));

        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(backIcon);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("My Backups");
        txtTitle.setTypeface(PreferenceManager.montserratRegular);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView backupList = (RecyclerView) findViewById(R.id.backupList);
        TextView txtNoData = (TextView) findViewById(R.id.txtNoData);
        txtNoData.setTypeface(PreferenceManager.montserratLight);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backupList.setLayoutManager(linearLayoutManager);
        backupList.setItemAnimator(new DefaultItemAnimator());
        backupList.addItemDecoration(new DividerItemDecoration(backupList.getContext(), DividerItemDecoration.VERTICAL));

        backupManager = BackupManager.getInstance(this);

        backups = backupManager.getBackups();
        // Reverses the order that getBackups returns, so [A, B, C] is shown as C, B, A, with the
        // last stored backup on top.
        Collections.reverse(backups);
        if (backups != null && backups.size() > 0) {
            adapter = new BackupListAdapter(this, backups);
            backupList.setAdapter(adapter);
            txtNoData.setVisibility(View.GONE);
        } else {
            backupList.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
        // Registered through a static method on the adapter class, so it is set even when there is
        // no adapter.
        BackupListAdapter.setOnChangeListener(selectionListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_backup, menu);
        this.menu = menu;
        // The delete item stays hidden until the selection listener finds a checked backup.
        menu.findItem(R.id.menu_delete).setVisible(false);

        // Returning false keeps the options menu from being shown when there are no backups.
        if (backups.size() > 0) {
            return super.onCreateOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                for (int i = 0; i < backups.size(); i++) {
                    // For each checked entry, the record is removed by id first and then the file
                    // of the same name is deleted from the external files directory.
                    if (backups.get(i).isChecked()) {
                        backupManager.deleteBackup(backups.get(i).getId());
                        try {
                            // delete file...
                            File file = new File(getExternalFilesDir(null), backups.get(i).getFileName());
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reloads from the manager and reverses again, so the newest-first order stays the
                // same as in onCreate.
                backups.clear();
                backups.addAll(backupManager.getBackups());
                Collections.reverse(backups);
                Log.d("_Data size::", "Size is::" + backups.size());
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_mark:
                // mark or unmark all backups

                MenuItem menuItem = menu.findItem(R.id.menu_mark);

                for (int i = 0; i < backups.size(); i++) {
                    // As in the restore screen, a title containing "un" unchecks every backup and
                    // any other title checks them all; the title then flips.
                    if (menuItem.getTitle().toString().toLowerCase().contains("un")) {
                        backups.get(i).setChecked(false);
                    } else {
                        backups.get(i).setChecked(true);
                    }
                }

                if (menuItem.getTitle().toString().toLowerCase().contains("un")) {
                    menuItem.setTitle("Mark All");
                } else {
                    menuItem.setTitle("Unmark All");
                }
                adapter.notifyDataSetChanged();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    BackupListAdapter.SelectionListener selectionListener = new BackupListAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            if (menu == null) {
                return;
            }
            // Shows delete when at least one backup is checked, and sets "Unmark All" only when
            // every backup is checked.
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            MenuItem selectItem = menu.findItem(R.id.menu_mark);
            Log.d("_Mark item::", "listener is called");
            boolean isSelectionStarted = false;
            boolean isAllSelected = true;
            for (int i = 0; i < backups.size(); i++) {
                if (backups.get(i).isChecked()) {
                    Log.d("_Mark item::", "one checked item found");
                    isSelectionStarted = true;
                } else {
                    isAllSelected = false;
                }
            }
            if (isSelectionStarted) {
                deleteItem.setVisible(true);
            } else {
                deleteItem.setVisible(false);
            }
            if (isAllSelected) {
                selectItem.setTitle("Unmark All");
            } else {
                selectItem.setTitle("Mark All");
            }
        }
    };

}

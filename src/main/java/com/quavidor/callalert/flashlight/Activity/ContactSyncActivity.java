/*
 * onCreate and the button both call syncOrAsk, which either starts the sync or requests a batch of
 * permissions. The permission result decides on the first entry alone, READ_CONTACTS. startSync is
 * guarded by the syncing flag and shows a dialog that cannot be cancelled. It runs ContactLoader
 * on a new thread, whose callbacks post count updates and the final step back to the UI thread.
 * onSyncFinished opens MainActivity and closes this screen, unless the activity is finishing or
 * the destroyed flag set in onDestroy is true.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.ContactPermissions;
import com.quavidor.callalert.flashlight.contacts.Contact;
import com.quavidor.callalert.flashlight.contacts.ContactLoader;

/**
 * Asks for the contacts permission, then reads and stores the device contacts with
 * ContactLoader.loadContacts on a background thread while a progress dialog counts them, and
 * opens the main screen. Without the permission it says so and offers to ask again.
 */
public class ContactSyncActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult; results for any other code return early.
     */
    private static final int REQUEST_READ_CONTACTS = 101;

    private TextView messageText;
    private Button syncButton;
    private AlertDialog progressDialog;
    /**
     * Blocks a second run, for example a button tap or a permission result arriving while a sync
     * is under way; it is read and written only on the UI thread and cleared in onSyncFinished.
     */
    private boolean syncing = false;
    /**
     * Lets a loader that finishes after onDestroy skip opening MainActivity.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sync);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.list_sync_title);

        messageText = (TextView) findViewById(R.id.txtSyncMessage);
        syncButton = (Button) findViewById(R.id.btnSyncContacts);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncOrAsk();
            }
        });
        // Runs at once, so the button matters only after a denial, when onRequestPermissionsResult
        // makes it visible.
        syncOrAsk();
    }

    private void syncOrAsk() {
        if (new ContactPermissions(this).hasReadContactsPermission()) {
            startSync();
        } else {
            // READ_CONTACTS must stay first in this array, because the result handler checks
            // grantResults[0] alone.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                            Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA,
                            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.ANSWER_PHONE_CALLS},
                    REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_CONTACTS) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, is treated like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startSync();
        } else {
            String message = "Contacts permission is needed to sync your contacts.";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            messageText.setText(message);
            syncButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress dialog and runs the loader off the main thread. The loader stores the
     * list and the synced flag itself.
     */
    private void startSync() {
        if (syncing) {
            return;
        }
        syncing = true;
        syncButton.setVisibility(View.GONE);
        messageText.setText(R.string.list_syncing_contacts);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogue_sync_contact, null);
        final TextView countText = (TextView) dialogView.findViewById(R.id.tvcount);
        View progressView = dialogView.findViewById(R.id.img_progress);
        // Turns from 360 to 0 degrees around the view's centre at constant speed, one turn every
        // 2000 ms, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(360, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        progressView.startAnimation(rotateAnimation);

        progressDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        // Not cancelable, so back cannot hide the dialog while the loader runs; it is closed in
        // onSyncFinished or onDestroy.
        progressDialog.setCancelable(false);
        // A transparent window lets only the inflated layout's own background show.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loader gets the application context, but the callbacks below still reach
                // this activity through runOnUiThread and countText.
                new ContactLoader(getApplicationContext()).loadContacts(new ContactLoader.ContactCallback() {
                    // Touched only on the loader thread. Each contact copies the count into
                    // synced, so the posted Runnable shows the value at that moment: the third
                    // contact posts 3 even if a fourth arrives first.
                    int count = 0;

                    @Override
                    public void onContact(final Contact contact) {
                        count++;
                        final int synced = count;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A contact without a name shows the count line followed by an
                                // empty line.
                                String name = contact.getDisplayName() != null ? contact.getDisplayName() : "";
                                countText.setText(synced + " contacts synced" + System.getProperty("line.separator") + name);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSyncFinished();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void onSyncFinished() {
        syncing = false;
        // Skips navigation when the screen is closing or gone, so a late finish does not open
        // MainActivity unasked; syncing is still cleared first.
        if (destroyed || isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        startActivity(new Intent(ContactSyncActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps its window from outliving the activity; the flag stops
        // the queued onSyncFinished from navigating.
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}

/*
 * Builds the exit prompt once, in the constructor, and keeps it for repeated show() calls. Both
 * buttons dismiss the dialog. Rate records the answer in PreferenceManager and then opens the
 * store page. Exit finishes the activity the dialog was built with.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * The rate-or-exit prompt shown when leaving the app. "Rate" opens the app's store page and
 * remembers that the prompt was answered (PreferenceManager.setAppRated(true)),
 * "Exit" finishes the activity. A dialog needs an activity window, so with any other context
 * dialog stays null and show() does nothing.
 */
public class ExitDialog {

    /**
     * Null whenever the context was not an activity, so any caller reaching the dialog directly
     * must check for null.
     */
    public AlertDialog dialog;
    private final Context context;

    public ExitDialog(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle("Enjoying the app?")
                    .setMessage("If you like it, please take a moment to rate it. Thanks for your support!")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The flag is stored before the store page opens, so it is set even
                            // when no app can handle the link.
                            PreferenceManager.setAppRated(true);
                            openStorePage();
                            d.dismiss();
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The dialog is dismissed before its activity finishes so it does not
                            // outlive its window. The cast below holds because this dialog is only
                            // built for an Activity context.
                            d.dismiss();
                            ((Activity) ExitDialog.this.context).finish();
                        }
                    })
                    .create();
        }
    }

    /** Shows the prompt unless there is no dialog or its activity is finishing. */
    public void show() {
        // The cast cannot fail, because dialog is non-null only for an Activity context and the
        // null check runs first. Showing over a finishing activity can throw a window-token error,
        // hence the second check.
        if (dialog == null || ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /** Opens the app's store page, as MainActivity.rateApp does. */
    private void openStorePage() {
        // The page address is built from the running package name, so it follows the app id
        // without edits here.
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open the store page.", Toast.LENGTH_SHORT).show();
        }
    }
}

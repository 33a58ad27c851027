/*
 * Splash screen that records the screen size, starts the ad module and then routes the user on. If
 * the privacy policy was accepted before, it hides the policy panel and after one second opens
 * MainActivity when contacts are synced, or ContactSyncActivity otherwise. If not, it waits for
 * the get-started button, which records acceptance and takes the same route. Both routes finish
 * the splash so back does not return to it.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admodule.AdModule;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

public class StartupActivity extends Activity {

    // Holds the delayed jump, so leaving the splash before it runs drops it.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_getstarted);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Pixel size of the default display, saved in static PreferenceManager fields.
        PreferenceManager.screenHeight = displaymetrics.heightPixels;
        PreferenceManager.screenWidth = displaymetrics.widthPixels;
        AdModule.getInstance().init(this);
        // Read once here, so the route taken later follows the sync state at creation, even if it
        // changes during the delay.
        final boolean contactSynced = PreferenceManager.isContactSynced();
        LinearLayout privacy_policy_layout = (LinearLayout) findViewById(R.id.privacy_policy_layout);
        if (PreferenceManager.isPrivacyPolicyAccepted()) {
            privacy_policy_layout.setVisibility(View.GONE);
            // Accepted users wait one second and need no button press on this path.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (contactSynced) {
                        // start main activity
                        Intent mainActivityIntent = new Intent(StartupActivity.this, MainActivity.class);
                        startActivity(mainActivityIntent);
                    } else { // start the contact sync screen
                        Intent contactSyncIntent = new Intent(StartupActivity.this, ContactSyncActivity.class);
                        startActivity(contactSyncIntent);
                    }
                    finish();
                }
            }, 1000);
        } else privacy_policy_layout.setVisibility(View.VISIBLE);

        Button btnGetStarted = (Button) findViewById(R.id.btn_get_started);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before leaving, so the next launch takes the timed path and skips the
                // panel.
                PreferenceManager.setPrivacyPolicyAccepted(true);
                if (contactSynced) {
                    // start main activity
                    Intent mainActivityIntent = new Intent(StartupActivity.this, MainActivity.class);
                    startActivity(mainActivityIntent);
                } else { // start the contact sync screen
                    Intent contactSyncIntent = new Intent(StartupActivity.this, ContactSyncActivity.class);
                    startActivity(contactSyncIntent);
                }
                finish();
            }
        });
        TextView check_policy = (TextView) findViewById(R.id.checkPolicy);
        check_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy page opens on every version except KitKat, API 19, where the tap does
                // nothing.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                    Intent moreIntent = new Intent(StartupActivity.this, WebViewActivity.class);
                    startActivity(moreIntent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}

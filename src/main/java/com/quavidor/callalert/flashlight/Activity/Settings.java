/*
 * Shows seven on/off switches for the app's alert options and saves each in PreferenceHelper under
 * its own boolean key. A click on a row or on its switch image reaches onClick, which reads that
 * key, writes the opposite value and then calls refreshToggleIcons to redraw all seven switches
 * from storage. Storage is the only state: no icon is changed directly, so what is shown follows
 * what was saved. A key that was never written reads as true, so each switch starts on. A banner
 * ad is loaded once the views are set up, and leaving by back or by the up arrow returns
 * RESULT_OK.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.ads.AdLoader;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

public class Settings extends AppCompatActivity implements View.OnClickListener {
    ImageView callToggle, smsToggle, notificationToggle, vibrationToggle,
            silentToggle, normalToggle, batteryToggle;
    RelativeLayout callRow, smsRow, notificationRow, vibrationRow,
            silentRow, normalRow, batteryRow;
    private Toolbar toolbar;
    /**
     * Set to this in onCreate before initViews, because refreshToggleIcons and onClick pass it to
     * PreferenceHelper.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_flash_settings);
        context = this;
        setupToolbar();
        initViews();
    }

    private void initViews() {
        callRow = (RelativeLayout) findViewById(R.id.rel_call);
        smsRow = (RelativeLayout) findViewById(R.id.rel_sms);
        notificationRow = (RelativeLayout) findViewById(R.id.rel_noti);
        vibrationRow = (RelativeLayout) findViewById(R.id.rel_vibrant);
        silentRow = (RelativeLayout) findViewById(R.id.rel_silent);
        normalRow = (RelativeLayout) findViewById(R.id.rel_normal);
        batteryRow = (RelativeLayout) findViewById(R.id.rel_battery);

        callToggle = (ImageView) findViewById(R.id.iv_callonoff);
        smsToggle = (ImageView) findViewById(R.id.iv_smsonoff);
        notificationToggle = (ImageView) findViewById(R.id.iv_notionoff);
        vibrationToggle = (ImageView) findViewById(R.id.iv_vibranton);
        silentToggle = (ImageView) findViewById(R.id.iv_silentonoff);
        normalToggle = (ImageView) findViewById(R.id.iv_normalonoff);
        batteryToggle = (ImageView) findViewById(R.id.iv_batteryonoff);

        // Row and switch image share one listener and one case per option, so tapping either flips
        // the same setting exactly once.
        callRow.setOnClickListener(this);
        smsRow.setOnClickListener(this);
        notificationRow.setOnClickListener(this);
        vibrationRow.setOnClickListener(this);
        silentRow.setOnClickListener(this);
        normalRow.setOnClickListener(this);
        batteryRow.setOnClickListener(this);

        callToggle.setOnClickListener(this);
        smsToggle.setOnClickListener(this);
        notificationToggle.setOnClickListener(this);
        vibrationToggle.setOnClickListener(this);
        silentToggle.setOnClickListener(this);
        normalToggle.setOnClickListener(this);
        batteryToggle.setOnClickListener(this);

        // Draws the saved state of every option as soon as the views are found.
        refreshToggleIcons();

        // The AdLoader is not kept; it only loads the banner into the layout's AdView.
        new AdLoader(this).loadBanner((AdView) findViewById(R.id.layout_bannerAds));
    }

    /**
     * Each key defaults to true when it was never written; on first launch all seven icons show
     * switchon, and after one tap on the call row RREF_CALL_ONOFF holds false and its icon shows
     * switchoff.
     */
    private void refreshToggleIcons() {
        boolean isCall = PreferenceHelper.getBoolean(context, "RREF_CALL_ONOFF", true);
        boolean isSMS = PreferenceHelper.getBoolean(context, "RREF_MES_ONOFF", true);
        boolean isNotification = PreferenceHelper.getBoolean(context, "RREF_NOTI_ONOFF", true);
        boolean isVibration = PreferenceHelper.getBoolean(context, "RREF_VIBRATION_ONOFF", true);
        boolean isSilent = PreferenceHelper.getBoolean(context, "RREF_SILENT_ONOFF", true);
        boolean isNormal = PreferenceHelper.getBoolean(context, "RREF_NORMAL_ONOFF", true);
        boolean isBattery = PreferenceHelper.getBoolean(context, "RREF_BATTERY_ONOFF", true);
        if (isCall) callToggle.setImageResource(R.drawable.switchon);
        else
            callToggle.setImageResource(R.drawable.switchoff);

        if (isSMS) smsToggle.setImageResource(R.drawable.switchon);
        else
            smsToggle.setImageResource(R.drawable.switchoff);

        if (isNotification) notificationToggle.setImageResource(R.drawable.switchon);
        else
            notificationToggle.setImageResource(R.drawable.switchoff);

        if (isVibration) vibrationToggle.setImageResource(R.drawable.switchon);
        else
            vibrationToggle.setImageResource(R.drawable.switchoff);

        if (isSilent) silentToggle.setImageResource(R.drawable.switchon);
        else
            silentToggle.setImageResource(R.drawable.switchoff);

        if (isNormal) normalToggle.setImageResource(R.drawable.switchon);
        else
            normalToggle.setImageResource(R.drawable.switchoff);

        if (isBattery) batteryToggle.setImageResource(R.drawable.switchon);
        else
            batteryToggle.setImageResource(R.drawable.switchoff);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls below, which would find no action bar
        // without it.
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home press is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Gives the same result as the back button, so the caller sees RESULT_OK either way.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // A view id that matches no case leaves storage unchanged, but the icons are still
        // refreshed below.
        switch (v.getId()) {
            case R.id.rel_call:
            case R.id.iv_callonoff:
                // Read and write use the same key and the same default, so an unset option, read
                // as true, is saved as false on its first tap.
                boolean callOn = PreferenceHelper.getBoolean(context, "RREF_CALL_ONOFF", true);
                if (callOn) PreferenceHelper.putBoolean(context, "RREF_CALL_ONOFF", false);
                else
                PreferenceHelper.putBoolean(context, "RREF_CALL_ONOFF", true);
                break;
            case R.id.rel_sms:
            case R.id.iv_smsonoff:
                boolean smsOn = PreferenceHelper.getBoolean(context, "RREF_MES_ONOFF", true);
                if (smsOn) PreferenceHelper.putBoolean(context, "RREF_MES_ONOFF", false);
                else
                PreferenceHelper.putBoolean(context, "RREF_MES_ONOFF", true);
                break;
            case R.id.rel_noti:
            case R.id.iv_notionoff:
                boolean notificationOn = PreferenceHelper.getBoolean(context, "RREF_NOTI_ONOFF", true);
                if (notificationOn) PreferenceHelper.putBoolean(context, "RREF_NOTI_ONOFF", false);
                else
                PreferenceHelper.putBoolean(context, "RREF_NOTI_ONOFF", true);
                break;
            case R.id.rel_vibrant:
            case R.id.iv_vibranton:
                boolean vibrationOn = PreferenceHelper.getBoolean(context, "RREF_VIBRATION_ONOFF", true);
                if (vibrationOn) PreferenceHelper.putBoolean(context, "RREF_VIBRATION_ONOFF", false);
                else
                PreferenceHelper.putBoolean(context, "RREF_VIBRATION_ONOFF", true);
                break;

            case R.id.rel_silent:
            case R.id.iv_silentonoff:
                boolean silentOn = PreferenceHelper.getBoolean(context, "RREF_SILENT_ONOFF", true);
                if (silentOn) PreferenceHelper.putBoolean(context, "RREF_SILENT_ONOFF", false);
                else
                PreferenceHelper.putBoolean(context, "RREF_SILENT_ONOFF", true);
                break;

            case R.id.rel_normal:
            case R.id.iv_normalonoff:
                boolean normalOn = PreferenceHelper.getBoolean(context, "RREF_NORMAL_ONOFF", true);
                if (normalOn) PreferenceHelper.putBoolean(context, "RREF_NORMAL_ONOFF", false);
                else
                PreferenceHelper.putBoolean(context, "RREF_NORMAL_ONOFF", true);
                break;

            case R.id.rel_battery:
            case R.id.iv_batteryonoff:
                boolean batteryOn = PreferenceHelper.getBoolean(context, "RREF_BATTERY_ONOFF", true);
                if (batteryOn) PreferenceHelper.putBoolean(context, "RREF_BATTERY_ONOFF", false);
                else
                PreferenceHelper.putBoolean(context, "RREF_BATTERY_ONOFF", true);
                break;

        }
        // Redrawing every switch after any click keeps all seven icons in step with storage
        // although at most one key changed.
        refreshToggleIcons();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before finish, which hands it to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}

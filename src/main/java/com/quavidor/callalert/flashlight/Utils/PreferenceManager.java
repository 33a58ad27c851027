/*
 * Application subclass that, at process start, sets up crash reporting, push notifications, fonts
 * and a shared incoming call dialog in static fields. Its static getters and setters read and
 * write one private SharedPreferences file, "callerDatas". All of these accessors use callerPrefs
 * and prefsEditor, which are null until onCreate has run. Each setter commits its value at once
 * through the shared editor. Getters return false or "" for keys never written.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.overlay.IncomingCallDialog;
import com.onesignal.OneSignal;

import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class PreferenceManager extends Application {
    /**
     * Both are assigned only in onCreate; every static accessor below depends on them.
     */
    static SharedPreferences callerPrefs;
    static SharedPreferences.Editor prefsEditor;
    public static IncomingCallDialog incomingCallDialog;
    public static Context appContext;
    static Gson gson = new Gson();
    public static Typeface montserratLight;
    public static Typeface montserratRegular;
    public static Typeface montserratRegularAlt;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes from secondary
        // dex files can load during app start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        Fabric.with(this, new Crashlytics());
        appContext = this;
        // The dialog is built with the application context and kept in a static field for use
        // across the app.
        incomingCallDialog = new IncomingCallDialog(appContext);
        // The first chain sets in-focus notifications to display nothing; the second registers
        // NotificationHandler for opened notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None).init();
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationHandler()).init();

        // Each font is loaded from the assets "fonts" folder; Locale.US keeps the formatted path
        // independent of the device locale.
        montserratLight = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_light.otf"));
        montserratRegular = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_regular.otf"));
        montserratRegularAlt = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_regular.otf"));
        // One editor is shared by every setter, and each commit() writes to disk synchronously
        // before it returns.
        callerPrefs = getSharedPreferences("callerDatas", Context.MODE_PRIVATE);
        prefsEditor = callerPrefs.edit();
    }


    /**
     * The value is stored under "pref_other_location"; the context argument is not used for the
     * write.
     */
    public static void setOtherLocation(Context ctx, String value) {
        prefsEditor.putString("pref_other_location", value).commit();
    }

    public static boolean isPrivacyPolicyAccepted() {
        return callerPrefs.getBoolean("privacy_policy_accepted", false);
    }

    public static void setPrivacyPolicyAccepted(Boolean value) {
        prefsEditor.putBoolean("privacy_policy_accepted", value).commit();
    }

    public static boolean isContactSynced() {
        return callerPrefs.getBoolean("check_contactsynced",false);
    }

    public static void setContactSynced(Boolean value) {
        prefsEditor.putBoolean("check_contactsynced",value).commit();
    }

    public static String getContactListData() {
        // Returns "" when no contact list data has been saved.
        return callerPrefs.getString("pref_contact_list_data","");
    }

    public static void setContactListData(String value) {
        prefsEditor.putString("pref_contact_list_data",value).commit();
    }

    public static String getBlockedContacts() {
        return callerPrefs.getString("blocked_contacts", "");
    }

    public static void setBlockedContacts( String value) {
        prefsEditor.putString("blocked_contacts",value).commit();
    }



    /**
     * Whether the user chose to rate the app; stored as a boolean that defaults to false.
     */
    public static boolean isAppRated(){
        return callerPrefs.getBoolean("lastrateusdialogopendate", false);
    }
    /**
     * Writes the same key that isAppRated reads.
     */
    public static void setAppRated( boolean rated){
        prefsEditor.putBoolean("lastrateusdialogopendate",rated).commit();
    }

    public static void setAppInPurchase( boolean b){
        prefsEditor.putBoolean("appinpurchase", b).commit();
    }

    public static boolean isAppInPurchase(){
        return callerPrefs.getBoolean("appinpurchase", false);
    }

    /**
     * Stored under "rewardearned" and committed at once.
     */
    public static void setRewardEarned( boolean b){
        prefsEditor.putBoolean("rewardearned", b).commit();
    }

    /**
     * Returns "" when no country code has been stored.
     */
    public static String getDefaultCountryCode(){
        return callerPrefs.getString("default_countryCode","");
    }
}

package com.quavidor.callalert.flashlight.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Utils.ExitDialog;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import java.util.Random;

/**
 * Loads banner ads and shows the rating prompt. The ad-free flag is read once from
 * PreferenceManager here, so a later purchase only takes effect in a new AdLoader.
 */
public class AdLoader {
    private Context context;
    ExitDialog ratingPrompt;
    MainActivity activity;
    private boolean adsRemoved = false;

    public AdLoader(Context context) {
        this.context = context;
        ratingPrompt = new ExitDialog(context);
        adsRemoved = PreferenceManager.isAppInPurchase();

    }

    public AdLoader(MainActivity activity) {
        this.context = activity;
        this.activity = activity;
        ratingPrompt = new ExitDialog(activity);
        adsRemoved = PreferenceManager.isAppInPurchase();

    }


    /**
     * limit must be positive or Random.nextInt throws; the random value is only logged. The prompt
     * shows whenever isAppRated returns false.
     */
    public void showRandomRating(int limit) {
        Log.d("LoadsAds", "ratingDialogRandom: " + new Random().nextInt(limit));

        if (PreferenceManager.isAppRated() == false) {
            ratingPrompt.show();
        }
    }

    public void loadBanner(final AdView adView) {
        if(!adsRemoved) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            // The banner stays hidden until the listener's onAdLoaded() callback makes it visible.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

            });
        }

    }

    /**
     * Asks the ad module for the interstitial of the given screen, unless ads are removed.
     */
    public void showInterstitial(int screen) {
        if (!adsRemoved) {
            com.admodule.ads.AdManager.showAd(screen);
        }
    }
}

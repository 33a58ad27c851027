// Stand-in for Google Mobile Ads' MobileAds: hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Entry point for the rewarded video ad, which in this stand-in never loads.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /** Returns a rewarded video ad for the context; it is never loaded. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Returns a new object on every call, unlike the library, which returns one shared
        // instance.
        return new RewardedVideoAd();
    }
}

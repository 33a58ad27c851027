// Stand-in for Google Mobile Ads' MobileAds (obfuscated as g): hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b_2;

/**
 * Entry point for the rewarded video ad, which in this stand-in never loads.
 */
public final class g {

    private g() {
    }

    /** Returns a rewarded video ad for the context; it is never loaded. */
    public static b_2 a(Context context) {
        return new b_2();
    }
}

// Stand-in for Google Mobile Ads' RewardItem (obfuscated as reward.a_2).
package com.google.android.gms.ads.reward;

/**
 * The reward passed to {@link c#a(a_2)}. The app reads nothing from it, and the stand-in never
 * grants one.
 */
public interface a_2 {
}

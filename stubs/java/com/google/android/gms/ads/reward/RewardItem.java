// Stand-in for Google Mobile Ads' RewardItem.
package com.google.android.gms.ads.reward;

/**
 * The reward passed to {@link RewardedVideoAdListener#onRewarded(RewardItem)}. The app reads
 * nothing from it, and the stand-in never grants one.
 */
public interface RewardItem {
}

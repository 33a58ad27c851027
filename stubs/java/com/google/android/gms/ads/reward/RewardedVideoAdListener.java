// Stand-in for Google Mobile Ads' RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

/**
 * Rewarded video events, which MainActivity implements. The stand-in ad never loads, so none of
 * these is ever called.
 */
public interface RewardedVideoAdListener {

    /** The ad has loaded. */
    void onRewardedVideoAdLoaded();

    /** The ad has opened. */
    void onRewardedVideoAdOpened();

    /** The video has started. */
    void onRewardedVideoStarted();

    /** The ad has closed. */
    void onRewardedVideoAdClosed();

    /** The user earned the reward. */
    void onRewarded(RewardItem rewardItem);

    /** The user left the app from the ad. */
    void onRewardedVideoAdLeftApplication();

    /** The ad failed to load, with an error code. */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** The video has completed. */
    void onRewardedVideoCompleted();
}

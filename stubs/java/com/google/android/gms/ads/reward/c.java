// Stand-in for Google Mobile Ads' RewardedVideoAdListener (obfuscated as reward.c).
package com.google.android.gms.ads.reward;

/**
 * Rewarded video events, under the names MainActivity implements. The stand-in ad never loads,
 * so none of these is ever called.
 */
public interface c {

    /** The ad has loaded. */
    void a();

    /** The ad has opened. */
    void b();

    /** The video has started. */
    void c();

    /** The ad has closed. */
    void d();

    /** The user left the app from the ad. */
    void e();

    /** The user earned the reward. */
    void a(a_2 rewardItem);

    /** The ad failed to load, with an error code. */
    void a(int errorCode);

    /** The video has completed. */
    void f();
}

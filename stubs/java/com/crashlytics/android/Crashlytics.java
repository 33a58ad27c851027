// Stand-in for Crashlytics: the crash reporting kit given to Fabric; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit. No reporting service is served, so crashes go only to the system log as
 * usual.
 */
public class Crashlytics extends Kit {
}

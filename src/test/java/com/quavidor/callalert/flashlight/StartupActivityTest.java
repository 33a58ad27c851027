/*
 * Launches StartupActivity with PreferenceManager flags preset and checks which screen it starts
 * next. With nothing stored, the policy panel shows, and get started records acceptance and opens
 * ContactSyncActivity; once contacts are synced, it opens MainActivity instead. With both flags
 * set, the panel is hidden and the move happens only after main-looper time passes, after which
 * the activity finishes. The policy-link test follows the started intent into WebViewActivity and
 * opens the asset that was loaded to confirm it exists.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.quavidor.callalert.flashlight.Activity.ContactSyncActivity;
import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Activity.StartupActivity;
import com.quavidor.callalert.flashlight.Activity.WebViewActivity;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;

/** The launch screen: policy panel on first run, acceptance, the delayed move on and the policy link. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private Activity launch() {
        return Robolectric.buildActivity(StartupActivity.class, new Intent()).setup().get();
    }

    @Test
    public void firstRunShowsPolicyAndGetStartedAcceptsAndOpensContactSync() {
        Activity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.privacy_policy_layout).getVisibility());

        activity.findViewById(R.id.btn_get_started).performClick();

        assertTrue(PreferenceManager.isPrivacyPolicyAccepted());
        assertEquals(ContactSyncActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getStartedOpensMainScreenOnceContactsAreSynced() {
        PreferenceManager.setContactSynced(true);
        Activity activity = launch();

        activity.findViewById(R.id.btn_get_started).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptedSyncedLaunchHidesPolicyAndMovesOnAfterItsDelay() {
        PreferenceManager.setPrivacyPolicyAccepted(true);
        PreferenceManager.setContactSynced(true);
        Activity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_policy_layout).getVisibility());
        // Nothing is started at launch itself; the move waits for a delayed task.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing 1000 ms of fake looper time runs the delayed move, which shows its delay is at
        // most one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyLinkOpensThePrivacyPage() throws Exception {
        Activity activity = launch();

        activity.findViewById(R.id.checkPolicy).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the web screen gets the same extras the link passed.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.ivWebview)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        // The URL must point into the packaged assets.
        assertTrue(url, url.startsWith(prefix));
        // Stripping the prefix gives the asset path. open throws if the file is missing, and a
        // non-negative first read shows it is not empty.
        InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(url.substring(prefix.length()));
        assertTrue(asset.read() >= 0);
        asset.close();
    }
}

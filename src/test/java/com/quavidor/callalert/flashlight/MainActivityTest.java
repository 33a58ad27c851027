/*
 * Checks MainActivity's navigation by launching it under Robolectric, clicking views and reading
 * the intent each click started. clickNav is the shared helper: it clicks and then calls
 * getNextStartedActivity, which removes that intent from the queue, so successive calls each see
 * their own click's intent. Each tab selection is followed by idling the main looper so the dialer
 * button's visibility can update. The back-press test relaunches up to 40 times because the exit
 * dialog does not show on every back press. Once the dialog shows, it confirms that the dialog's
 * rate button stores the rated flag and opens the store page.
 */
package com.quavidor.callalert.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Activity.BlockListActivity;
import com.quavidor.callalert.flashlight.Activity.ContactSearchActivity;
import com.quavidor.callalert.flashlight.Activity.EmojiDialerActivity;
import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.Activity.Settings;
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.Tools.BackupContacts;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: tabs, dialer and search buttons, drawer items, block count, back press and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same store page is expected both in the share text and as the rate intent's data.
     */
    private static final String STORE_PAGE =
            "https://play.google.com/store/apps/details?id=com.quavidor.callalert.flashlight";

    @Before
    public void setUp() {
        TestProvider.install();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @Test
    public void flashTabIsSelectedFirstWithDialerHiddenAndOtherTabsShowItAndItOpensTheDialer() {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        View dialer = activity.findViewById(R.id.fab_dialer);
        assertEquals(3, tabs.getTabCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Titles come from the title view inside each tab's custom view, in tab order.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString());
        }
        assertEquals("[CallHistory, Flash, Contacts]", titles.toString());
        // Position 1 is the Flash tab, and the dialer button is gone there.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.GONE, dialer.getVisibility());

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialer.getVisibility());
        // Once shown, the dialer button must sit below the bottom edge of the search button.
        assertTrue(dialer.getTop() > activity.findViewById(R.id.nav_search_menu).getBottom());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialer.getVisibility());

        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialer.getVisibility());
        assertEquals(EmojiDialerActivity.class.getName(), clickNav(activity, R.id.fab_dialer).getComponent().getClassName());
    }

    @Test
    public void searchAndDrawerItemsOpenTheirScreensAndIntents() {
        MainActivity activity = launch();

        assertEquals(ContactSearchActivity.class.getName(), clickNav(activity, R.id.nav_search_menu).getComponent().getClassName());
        assertEquals(BlockListActivity.class.getName(), clickNav(activity, R.id.nav_blocklist).getComponent().getClassName());
        assertEquals(BackupContacts.class.getName(), clickNav(activity, R.id.nav_backup).getComponent().getClassName());
        assertEquals(Settings.class.getName(), clickNav(activity, R.id.nav_setting).getComponent().getClassName());

        // Share is wrapped in a chooser, whose EXTRA_INTENT is the plain ACTION_SEND carrying the
        // store page as text.
        Intent share = clickNav(activity, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(STORE_PAGE, shared.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = clickNav(activity, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());

        Intent help = clickNav(activity, R.id.nav_help);
        assertEquals(Intent.ACTION_SEND, help.getAction());
        assertEquals("message/rfc822", help.getType());
        // Exactly one recipient is expected; its address is not checked.
        assertEquals(1, help.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void drawerShowsTheStoredBlockCount() {
        BlockData first = new BlockData();
        first.setNumber("5550101");
        BlockData second = new BlockData();
        second.setNumber("5550202");
        // Two blocked numbers are stored as a Gson JSON array before launch, so the drawer count
        // must read "( 2 )".
        PreferenceManager.setBlockedContacts(new Gson().toJson(Arrays.asList(first, second)));

        TextView count = (TextView) launch().findViewById(R.id.nav_count_block);

        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("( 2 )", count.getText().toString());
    }

    @Test
    public void backPressFinishesAtOnceOrAfterTheExitDialogWhoseRateOpensTheStorePage() {
        AlertDialog exitDialog = null;
        // Each pass launches a fresh activity, and the loop ends at the first launch that shows a
        // dialog or after 40 launches.
        for (int i = 0; i < 40 && exitDialog == null; i++) {
            MainActivity activity = launch();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()) {
                exitDialog = (AlertDialog) latest;
                // While the dialog shows, the activity is not yet finishing; the positive click is
                // what ends it.
                assertFalse(activity.isFinishing());
                exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(PreferenceManager.isAppRated());
                Intent store = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals(STORE_PAGE, store.getDataString());
            }
            // Every launch must end finishing, whether it closed at once or through the dialog.
            assertTrue(activity.isFinishing());
        }
        assertNotNull(exitDialog);
    }

    private static Intent clickNav(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}

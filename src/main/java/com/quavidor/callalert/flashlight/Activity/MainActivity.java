/*
 * Runs the app's main screen: a three-tab pager for call history, flash and contacts, with a
 * toolbar, a left navigation drawer, a dialer button and a banner ad. onCreate sets up the
 * toolbar, then the drawer, then the pager, so fields such as fabDialer, appBarLayout and
 * blockCountText exist before the listeners and onResume use them. Drawer rows all route through
 * the activity's own onClick, which either switches tabs through selectTab or starts other
 * activities and share intents. A rewarded video listener shows the ad as soon as it loads and
 * records the reward in PreferenceManager. Back presses show an interstitial and sometimes an exit
 * dialog before finishing.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admodule.ads.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.Fragments.CallHistoryFragment;
import com.quavidor.callalert.flashlight.Fragments.ContactsFragment;
import com.quavidor.callalert.flashlight.Fragments.FlashFragmentNew2;
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.Model.EmojiSelection;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Tools.BackupContacts;
import com.quavidor.callalert.flashlight.Utils.ExitDialog;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.Widgets.CustomViewPager;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.ads.AdLoader;
import com.quavidor.callalert.flashlight.notification.NotificationSetup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Shared with the listener set in initToolbar, which checks isLoaded and calls show on this
     * same instance.
     */
    RewardedVideoAd rewardedAd;
    private Toolbar toolbar;
    private FloatingActionButton fabDialer;
    private CustomViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private ImageView drawerMenuButton, searchMenuButton;
    private AppBarLayout appBarLayout;
    private LetterTileProvider letterTileProvider;
    private int letterTileSize;
    private TypedArray letterTileColors;
    /**
     * Gson needs these type tokens because a plain List class would lose the element type, and
     * fromJson could not build the model objects.
     */
    Type emojiSelectionType = new TypeToken<List<EmojiSelection>>() {
    }.getType();
    Type blockDataType = new TypeToken<List<BlockData>>() {
    }.getType();
    /**
     * Both point into the drawer and are assigned in initNavigationDrawer; blockCountText is
     * filled again on every onResume.
     */
    public TextView contactCountText, blockCountText;
    /**
     * Dismissed by the rewarded-ad callbacks once a video starts or fails to load, with a null
     * check before each dismiss.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initToolbar must run first: it creates fabDialer and appBarLayout, which the drawer's
        // search listener and the pager's page listener read later.
        initToolbar();
        initNavigationDrawer();
        initViewPager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationSetup(MainActivity.this).setup();
        }

        new AdLoader(MainActivity.this).loadBanner((AdView) findViewById(R.id.layout_bannerAds));

        AdManager.init(1);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);

        // Slide exists from API 21. Excluding the system bars and the app bar keeps them in place
        // while the rest of the content slides out downward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            slide.excludeTarget(R.id.appbarlayout, true);
            getWindow().setExitTransition(slide);
        }

        letterTileProvider = new LetterTileProvider(this);
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // The TypedArray holds a shared resource; onDestroy recycles it, so it must not be read
        // after that.
        letterTileColors = (getResources().obtainTypedArray(R.array.letter_tile_colors));

        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows the video the moment it finishes loading, so loading and display look like
                // one step to the user.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("log", "onRewardedVideoStarted: Started");
                // Any exception from dismiss, for example after the window is gone, is swallowed
                // so an ad callback cannot crash the activity.
                try {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

                // Only this callback sets the reward flag; a video closed before the reward is
                // granted leaves the stored flag unchanged.
                PreferenceManager.setRewardEarned(true);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                try {
                    // On a failed load the waiting dialog is closed and the user gets a toast
                    // instead of an endless wait.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    Toast.makeText(MainActivity.this, "Failed to load ads, please restart the app.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        fabDialer = (FloatingActionButton) findViewById(R.id.fab_dialer);
        // Starts hidden because the pager opens on tab 1, and selectTab(1) runs before the page
        // listener is attached, so onPageSelected never hides it for the first tab.
        fabDialer.setVisibility(View.GONE);
        fabDialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, EmojiDialerActivity.class);
                // The string is the shared-element transition name; the dialer activity's matching
                // view needs the same name for the animation to pair them.
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(MainActivity.this, fabDialer, "fabdialer");
                // The options bundle overload of startActivity needs API 16; older devices get a
                // plain start with no animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, activityOptionsCompat.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    private void initNavigationDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerMenuButton = (ImageView) findViewById(R.id.nav_drawer_menu);
        searchMenuButton = (ImageView) findViewById(R.id.nav_search_menu);

        drawerMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check avoids calling openDrawer again while the drawer is already open.
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        searchMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ContactSearchActivity.class);
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(MainActivity.this, appBarLayout, "appbarlayout");
                // If the animated start throws, the same intent is started again without options
                // so the search screen still opens.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(intent, activityOptionsCompat.toBundle());
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    startActivity(intent);
                }
            }
        });

        contactCountText = (TextView) findViewById(R.id.nav_count_contact);
        blockCountText = (TextView) findViewById(R.id.nav_count_block);

        LinearLayout nav_contacts = (LinearLayout) findViewById(R.id.nav_contacts);
        LinearLayout nav_callhistory = (LinearLayout) findViewById(R.id.nav_callhistory);
        LinearLayout nav_favorites = (LinearLayout) findViewById(R.id.nav_favorites);
        LinearLayout nav_backup = (LinearLayout) findViewById(R.id.nav_backup);
        LinearLayout nav_blocklist = (LinearLayout) findViewById(R.id.nav_blocklist);
        LinearLayout nav_setting = (LinearLayout) findViewById(R.id.nav_setting);
        LinearLayout nav_share = (LinearLayout) findViewById(R.id.nav_share);
        LinearLayout nav_rate = (LinearLayout) findViewById(R.id.nav_rate);
        LinearLayout nav_invite_friends = (LinearLayout) findViewById(R.id.nav_invite_friends);
        LinearLayout nav_help = (LinearLayout) findViewById(R.id.nav_help);

        // All ten rows use this activity as their listener, and onClick tells them apart by view
        // id.
        nav_contacts.setOnClickListener(this);
        nav_callhistory.setOnClickListener(this);
        nav_favorites.setOnClickListener(this);
        nav_blocklist.setOnClickListener(this);
        nav_backup.setOnClickListener(this);
        nav_setting.setOnClickListener(this);
        nav_share.setOnClickListener(this);
        nav_rate.setOnClickListener(this);
        nav_invite_friends.setOnClickListener(this);
        nav_help.setOnClickListener(this);

        ImageView nav_img_contact = (ImageView) findViewById(R.id.nav_img_contact);
        ImageView nav_img_callhistory = (ImageView) findViewById(R.id.nav_img_callhistory);
        ImageView nav_img_favorites = (ImageView) findViewById(R.id.nav_img_favorites);
        ImageView nav_img_backup = (ImageView) findViewById(R.id.nav_img_backup);
        ImageView nav_img_block = (ImageView) findViewById(R.id.nav_img_block);
        ImageView nav_img_setting = (ImageView) findViewById(R.id.nav_img_setting);
        ImageView nav_img_share = (ImageView) findViewById(R.id.nav_img_share);
        ImageView nav_img_rate = (ImageView) findViewById(R.id.nav_img_rate);
        ImageView nav_img_invite = (ImageView) findViewById(R.id.nav_img_invite);
        ImageView nav_img_help = (ImageView) findViewById(R.id.nav_img_help);

    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // With paging off, tabs change through the tab strip or selectTab rather than through
        // swiping.
        viewPager.setPagingEnabled(false);
        viewPager.setPageMargin(20);
        // A limit of 5 is above the three pages, so all three fragments stay alive and keep their
        // state when the tab changes.
        viewPager.setOffscreenPageLimit(5);
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(tabAdapter);
        }
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(tabAdapter.createTabView(i));
            }
            // Opens on the flash tab. This runs before the page listener is added below, so that
            // listener does not see this first selection.
            selectTab(1);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                Log.e("TAG", "onPageSelected:>>>> " + position);
                // The dialer button is hidden on the flash tab
                if (position == 1) {
                    fabDialer.setVisibility(View.GONE);
                } else {
                    fabDialer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Position must be 0 to 2 and initViewPager must have run; otherwise getTabAt or tabLayout is
     * null and this throws.
     */
    public void selectTab(int position) {
        tabLayout.getTabAt(position).select();
    }

    /**
     * Index i of titles, tabIcons and the getItem switch must describe the same tab: 0 call
     * history, 1 flash, 2 contacts.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"CallHistory", "Flash", "Contacts"};
        /**
         * Derived from the titles array, so it is 3, and getCount reports it to the pager.
         */
        public final int tabCount = titles.length;
        private int[] tabIcons = {
                R.drawable.callhistory_selector,
                R.drawable.flash_selector,
                R.drawable.contact_selector
        };

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        public View createTabView(final int position) {
            // Inflated with no parent. TabLayout attaches the view itself once it is set as the
            // tab's custom view.
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_custom_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(titles[position]);
            ImageView img = (ImageView) view.findViewById(R.id.icon);
            img.setImageResource(tabIcons[position]);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CallHistoryFragment();
                case 1:
                    return new FlashFragmentNew2();
                case 2:
                    return new ContactsFragment();
                // Any position outside 0 to 2 falls through to return null; getCount keeps the
                // pager within that range.
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The drawer closes first for every row, and an error here is swallowed so the click
            // is still handled.
            drawerLayout.closeDrawer(Gravity.LEFT);
        } catch (Exception e) {
        }
        switch (v.getId()) {
            case R.id.nav_callhistory:
                selectTab(0);
                break;

            // Favorites has no page of its own; like call history it opens tab 0.
            case R.id.nav_favorites:
                selectTab(0);
                break;

            case R.id.nav_blocklist:

                startActivity(new Intent(MainActivity.this, BlockListActivity.class));
                break;

            case R.id.nav_backup:
                startActivity(new Intent(MainActivity.this, BackupContacts.class));
                break;

            case R.id.nav_contacts:
                selectTab(2);
                break;

            case R.id.nav_setting:
                startActivity(new Intent(this, Settings.class));
                break;

            case R.id.nav_rate:
                rateApp();
                break;

            case R.id.nav_share:
                shareApp();
                break;

            // Invite shares the same store link as the share row.
            case R.id.nav_invite_friends:
                shareApp();
                break;

            case R.id.nav_help:
                // A mail intent tied to one package; if that app is missing, startActivity throws
                // and the catch swallows it, so the tap does nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    i.setType("message/rfc822");
                    i.setPackage("com.google.android.gm");
                    startActivity(i);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    public void rateApp() {
        // Built from the running package name. For package com.quavidor.callalert.flashlight this
        // gives "...details?id=com.quavidor.callalert.flashlight". Nothing catches the error if no
        // app can open the link.
        final String RATE_THIS_APP = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(RATE_THIS_APP));
        startActivity(i);
    }

    private void shareApp() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // With this flag, resetting the task from the launcher drops the share screen, and the
        // user comes back to this app.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String shareUrl = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(shareIntent, "Share link!"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show the number of blocked entries in the drawer
        ArrayList<BlockData> blocks;
        try {
            // An empty string means nothing is stored, which gives an empty list. A parse error or
            // any other exception while reading also gives an empty list. A stored JSON array of
            // three entries would show "( 3 )".
            if (!PreferenceManager.getBlockedContacts().equals(""))
                blocks = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockDataType);
            else
                blocks = new ArrayList<>();
        } catch (Exception e) {
            blocks = new ArrayList<>();
        }

        // The count is hidden when there are no blocked entries, not shown as zero.
        if (blocks.size() > 0) {
            blockCountText.setVisibility(View.VISIBLE);
            blockCountText.setText("( " + blocks.size() + " )");
        } else {
            blockCountText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the array obtained in initToolbar.
        letterTileColors.recycle();
    }

    @Override
    public void onBackPressed() {

        // The interstitial is requested on every back press, whatever the exit path below.
        new AdLoader(getApplicationContext()).showInterstitial(1);

        // On roughly one back press in three the exit dialog is shown before closing
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2 with equal chance, and only 1 leads to the dialog branch.
        int randomInt = random.nextInt(3);

        if (randomInt == 1) {
            if (!PreferenceManager.isAppRated()) {
                ExitDialog exitDialog = new ExitDialog(this);
                exitDialog.show();
                // The listener is attached after show; dismissing the dialog by any means finishes
                // the activity, so back always ends in finish.
                exitDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                // A user who has already rated the app skips the dialog and exits at once.
                finish();
            }
        } else {
            finish();
        }
    }
}

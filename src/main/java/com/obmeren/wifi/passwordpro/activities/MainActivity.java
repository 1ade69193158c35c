/*
 * Runs the app's main screen: a toolbar, a bottom navigation bar that swaps one of four fragments
 * into a single container, a shared loading spinner, and banner and interstitial ads. onCreate
 * initialises the ad SDKs, binds the views, loads IP data through NetworkUtils, creates the
 * fragments once and shows the scan fragment before any tab is tapped. currentTab records which
 * tab is shown, so tapping that tab again commits no transaction. The static instance and the
 * public interstitialAd field let PasswordActivity show the AdMob interstitial loaded here. The
 * public enableProgress and disableProgress methods show or hide the spinner.
 */
package com.obmeren.wifi.passwordpro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.adsplatform.AdsPlatform;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.obmeren.wifi.passwordpro.R;
import com.obmeren.wifi.passwordpro.data.SharedState;
import com.obmeren.wifi.passwordpro.fragments.DeviceListFragment;
import com.obmeren.wifi.passwordpro.fragments.SettingsFragment;
import com.obmeren.wifi.passwordpro.fragments.SpeedTestFragment;
import com.obmeren.wifi.passwordpro.fragments.WifiScanFragment;
import com.obmeren.wifi.passwordpro.utils.NetworkUtils;
import com.obmeren.wifi.passwordpro.utils.NetworkUtils.NavItem;
import com.victor.loading.rotate.RotateLoading;

public class MainActivity extends AppCompatActivity {
    //region Variables

    public static  MainActivity instance;
    /**
     * Tab whose fragment is in the container. The navigation listener compares against it so that
     * a fragment is never replaced with itself.
     */
    private NavItem currentTab;
    /**
     * Public so PasswordActivity can show it when its own Facebook interstitial fails. It is
     * reassigned to a fresh instance each time an ad opens.
     */
    public  InterstitialAd interstitialAd;
    /**
     * The four fragments are created once in initFragments, so each tab switch reuses the same
     * instance.
     */
    private WifiScanFragment scanFragment;
    private DeviceListFragment deviceListFragment;
    /**
     * Hidden in initViews and toggled only through enableProgress and disableProgress.
     */
    private RotateLoading progressView;
    private AdView adView;
    /**
     * Holds the Facebook banner and is hidden when that banner reports an error.
     */
    private LinearLayout bannerContainer;
    private SpeedTestFragment speedTestFragment;
    private Toolbar toolbar;
    private SettingsFragment settingsFragment;
     private BottomNavigationView navigationView;
    //endregion

    //region Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three ad SDKs are initialised before loadBannerAd and loadInterstitialAd create any
        // ad further down.
        AudienceNetworkAds.initialize(this);
        AdsPlatform.init(this, "YOUR_ADSPLATFORM_APP_ID");
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        setContentView(R.layout.activity_main);
        // The latest MainActivity is kept here, so a recreated one replaces the destroyed one.
        // PasswordActivity's interstitial fallback dereferences this field without a null check.
        instance = this;
        // Must run before anything below touches navigationView, bannerContainer, the toolbar or
        // the spinner.
        initViews();
        NetworkUtils.loadIpAllData(this);
        // The fragments must exist before the first transaction adds scanFragment.
        initFragments();
        // SCAN is set first to match the fragment added next, so the listener treats the scan tab
        // as already shown.
        currentTab = NavItem.SCAN;
        navigationView.setSelectedItemId(0);
        // The first fragment is added with add. Later switches in navigationListener use replace.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, scanFragment)
                .commit();
        loadBannerAd();
        loadInterstitialAd();
        // The rate prompt shows on each launch where checkRate returns false. The OK button in
        // showRateDialog calls NetworkUtils.savedRateShared.
        if (!NetworkUtils.checkRate(this)) showRateDialog();
    }

    /**
     * Creates an AdMob interstitial and starts loading it. The method calls itself from
     * onAdOpened, so a new ad starts loading as soon as the current one is shown.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Each opened AdMob interstitial counts toward SharedState.interstitialCount.
                // PasswordActivity stops loading its own interstitial once the count reaches 2.
                SharedState.interstitialCount++;
                // The opened instance is dropped, and the recursive call below assigns a new one
                // and starts its load.
                interstitialAd = null;
                loadInterstitialAd();
            }

        });
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Later only closes the dialog, so the prompt can come back on a later launch. OK tries to
     * open this app's store page.
     */
    private void showRateDialog() {
        new SweetAlertDialog(this)
                .setTitleText(getString(R.string.rate_dialog_title))
                .setContentText(getString(R.string.rate_dialog_desc))
                .setCancelText(getString(R.string.later))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .setConfirmText(getString(R.string.dialog_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The package name gives this app's id, so the market link points at its
                        // own listing.
                        String link = "market://details?id=" + getApplication().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The rating is recorded once OK is pressed, whether or not a store app
                        // opened the page and the user actually rates.
                        NetworkUtils.savedRateShared(MainActivity.this);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

    /**
     * Shows a Facebook banner of 90 height in bannerContainer. On error, the container is hidden
     * and the AdMob banner from the layout is tried instead.
     */
    private void loadBannerAd() {
        adView = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        bannerContainer.addView(adView);
        adView.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                bannerContainer.setVisibility(View.GONE);
                loadAdMobBanner();
            }
        });
        adView.loadAd();
    }

    /**
     * Loads the AdMob banner declared in the layout. Its visibility follows the result: it is
     * shown on load and hidden on failure.
     */
    private void loadAdMobBanner() {
        final com.google.android.gms.ads.AdView adMobView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adMobView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobView.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Facebook banner is destroyed only if loadBannerAd created it.
        if (adView != null) adView.destroy();
        // The AdMob banner of the layout, loaded when the Facebook one failed.
        ((com.google.android.gms.ads.AdView) findViewById(R.id.adView)).destroy();
     }
    //endregion

    //region Private Methods
    private void initFragments() {
        // Created once here and held in fields, so switching tabs never builds new fragments.
        scanFragment = new WifiScanFragment();
        speedTestFragment = new SpeedTestFragment();
        deviceListFragment = new DeviceListFragment();
        settingsFragment = new SettingsFragment();
    }
    /**
     * Binds the toolbar, navigation bar, banner container and spinner, hides the spinner, and
     * attaches the tab listener.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scan);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.bottom_navigation);
        bannerContainer = findViewById(R.id.banner_container);
        progressView = findViewById(R.id.devices_progress);
        progressView.setVisibility(View.GONE);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);

    }
    /**
     * Shows and starts the rotating spinner. disableProgress undoes both steps in reverse order.
     */
    public void enableProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
    }
    public void disableProgress() {
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    //region BottomNavigationItemSelected
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each branch swaps in its fragment and toolbar title only when the tab differs from
            // currentTab. Example: tapping the speed test item while SCAN is shown replaces
            // scanFragment with speedTestFragment, sets the speed test title and stores
            // SPEED_TEST.
            switch (item.getItemId()) {
                case R.id.navigation_setting:
                    if (currentTab != NavItem.SETTINGS) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container, settingsFragment)
                                .commit();
                        toolbar.setTitle(getString(R.string.settings_title));
                        currentTab = NavItem.SETTINGS;
                    }
                    break;
                case R.id.navigation_speed_test_scan:
                    if (currentTab != NavItem.SPEED_TEST) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container, speedTestFragment)
                                .commit();
                        toolbar.setTitle(getString(R.string.speed_test_title));
                        currentTab = NavItem.SPEED_TEST;
                    }
                    break;
                case R.id.navigation_wifi_scan:
                    if (currentTab != NavItem.SCAN) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container, scanFragment)
                                .commit();
                        toolbar.setTitle(getString(R.string.scan));
                        currentTab = NavItem.SCAN;
                    }
                    break;
                // The cleaner item shows deviceListFragment under the who_is title and is tracked
                // as CLEANER.
                case R.id.navigation_cleaner:
                    if (currentTab != NavItem.CLEANER) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container, deviceListFragment)
                                .commit();
                        toolbar.setTitle(getString(R.string.who_is));
                        currentTab = NavItem.CLEANER;
                    }
                    break;
            }

            // Returning true for every item lets the bar mark the tapped item as selected.
            return true;
        }
    };
    //endregion

    //endregion

    @Override
    public void onBackPressed() {
        // Back does not finish at once. It asks AdsPlatform for an interstitial and finishes only
        // when the onClose callback runs.
        AdsPlatform.showInterstitial(new AdsPlatform.CallbackResponse() {
            @Override
            public void onClose(boolean isShowFB) {
                finish();
            }
        });

    }
}

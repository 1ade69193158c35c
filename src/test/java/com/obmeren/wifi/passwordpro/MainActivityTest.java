/*
 * Drives MainActivity through its bottom-bar tabs, rate prompt, settings links, ad containers and
 * back button, reading the fragment in R.id.fragment_container and the toolbar title. The
 * rate-prompt test launches the activity several times in a row. Whether a prompt appears depends
 * on the shared preferences file named passwordpro, which the test clears to start over.
 */
package com.obmeren.wifi.passwordpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.fragments.DeviceListFragment;
import com.obmeren.wifi.passwordpro.fragments.SettingsFragment;
import com.obmeren.wifi.passwordpro.fragments.SpeedTestFragment;
import com.obmeren.wifi.passwordpro.fragments.WifiScanFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MainActivityTest extends AppTestBase {

    private static Fragment shown(MainActivity activity) {
        // Tab switches commit fragments asynchronously, so pending ones are run before the
        // container is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startShowsScanTabWithFourItems() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // a recreated activity, after rotation, is the one the password screen reaches
        controller.recreate();
        MainActivity activity = controller.get();
        // MainActivity.instance must follow the newest activity, not the one destroyed by
        // recreate.
        assertSame(activity, MainActivity.instance);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.scan), toolbar.getTitle().toString());
        assertEquals(4, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().size());
        assertTrue(shown(activity) instanceof WifiScanFragment);
    }

    @Test
    public void tabsSwitchFragmentAndTitle() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The three arrays run in parallel: each tab id is paired with the fragment class and
        // title it must show, and the sequence ends back on the scan tab.
        int[] items = {R.id.navigation_speed_test_scan, R.id.navigation_cleaner, R.id.navigation_setting, R.id.navigation_wifi_scan};
        Class<?>[] fragments = {SpeedTestFragment.class, DeviceListFragment.class, SettingsFragment.class, WifiScanFragment.class};
        int[] titles = {R.string.speed_test_title, R.string.who_is, R.string.settings_title, R.string.scan};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            assertEquals(fragments[i], shown(activity).getClass());
            assertEquals(activity.getString(titles[i]), toolbar.getTitle().toString());
        }
        // reselecting the shown tab commits nothing
        navigation.setSelectedItemId(R.id.navigation_wifi_scan);
        // False from executePendingTransactions means the repeated selection queued no
        // transaction.
        assertFalse(activity.getSupportFragmentManager().executePendingTransactions());
    }

    @Test
    public void ratePromptReturnsAfterLaterAndNotAfterOk() {
        Robolectric.setupActivity(MainActivity.class);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining leaves the rated flag unset, so the next launch must show a new prompt.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // Confirming must open the store page for this package and record the rating.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.obmeren.wifi.passwordpro", store.getDataString());

        // The number of dialogs shown so far is compared across a third launch: with the rating
        // recorded, no prompt is added.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // with no store app, OK still closes the prompt and records the rating
        activity.getSharedPreferences("passwordpro", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // nothing can handle, as on a device without a store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        Robolectric.setupActivity(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shown = ShadowDialog.getShownDialogs().size();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void settingsShowsTheVersionAndOpensItsPages() {
        MainActivity activity = startOnTab(R.id.navigation_setting);
        assertEquals("1.0", text(activity.getWindow().getDecorView(), R.id.version_text));
        activity.findViewById(R.id.privacy_card).performClick();
        // Each card starts a view intent; only the intent's data is checked, not what would open
        // it.
        assertEquals("https://blog.example/2019/03/privacy-policy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.voting_card).performClick();
        assertEquals("market://details?id=com.obmeren.wifi.passwordpro", shadowOf(activity).getNextStartedActivity().getDataString());
        // with no store app the rate card opens nothing and the app goes on
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.voting_card).performClick();
        // The click must not throw, and the settings fragment must still be shown.
        assertTrue(shown(activity) instanceof SettingsFragment);
    }

    @Test
    public void unfilledBannersAreHiddenAndBackFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Running the main looper lets the ad loaders report back; with no ad served, both
        // containers must be GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        activity.onBackPressed();
        // Back on the first screen must finish the activity.
        assertTrue(activity.isFinishing());
    }
}

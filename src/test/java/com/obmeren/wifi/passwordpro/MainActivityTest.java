package com.obmeren.wifi.passwordpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.fragments.DeviceListFragment;
import com.obmeren.wifi.passwordpro.fragments.SettingsFragment;
import com.obmeren.wifi.passwordpro.fragments.SpeedTestFragment;
import com.obmeren.wifi.passwordpro.fragments.WifiScanFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    private static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startShowsScanTabWithFourItems() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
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
        assertFalse(activity.getSupportFragmentManager().executePendingTransactions());
    }
}

/*
 * Drives MainActivity and PasswordActivity under Robolectric on a simulated Wi-Fi device. Before
 * each test, device() saves two networks, joins the first, grants coarse location and supplies
 * five scan results. The list tests count and read the rows the RecyclerView binds. open() taps
 * one row, checks that the started intent targets PasswordActivity and that
 * SharedState.currentNetwork names the tapped network, then builds that screen from the same
 * intent. The password, Forget and Connect tests press its buttons and read back labels, the
 * clipboard, the shadow WifiManager and the latest dialog. SharedState is static and outlives each
 * activity, so what one screen leaves there is seen by the next screen a test opens.
 */
package com.obmeren.wifi.passwordpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.IWifiManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.activities.PasswordActivity;
import com.obmeren.wifi.passwordpro.data.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Jobs 4 to 8: the Wi-Fi list, opening a network, the password screen, Forget and Connect. */
public class WifiJobsTest extends AppTestBase {
    private Application app;
    private WifiManager wifiManager;
    /**
     * Ids the shadow WifiManager returned when Home and Office were saved; the Forget and Connect
     * tests compare configurations and enabled networks against them.
     */
    private int homeId;
    private int officeId;

    /**
     * Runs before every test, so each test starts with Wi-Fi on, Home and Office saved, the device
     * joined to Home and the same five scan results.
     */
    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // gpsOffShowsItsPanelAndWifiOffIsSwitchedOn turns Wi-Fi off itself, so every other test
        // starts with it on.
        wifiManager.setWifiEnabled(true);
        homeId = wifiManager.addNetwork(config("Home"));
        officeId = wifiManager.addNetwork(config("Office"));
        // Joins Home with the same BSSID as the Home scan result below; scanResultsBecomeRows
        // expects only that first row to be marked connected.
        joined(homeId, "aa:bb:cc:00:00:01");
        // a device hands out a copy of its results, which the app clears before each scan
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                scanResult("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50),
                scanResult("Cafe", "aa:bb:cc:00:00:02", "[WEP]", -70),
                scanResult("Free", "aa:bb:cc:00:00:03", "", -85),
                scanResult("Office", "aa:bb:cc:00:00:04", "[WPA-PSK-TKIP]", -60),
                scanResult("Park", "aa:bb:cc:00:00:05", "[ESS]", -90))) {
            @Override
            public void clear() {
            }
        });
        // missingPermissionIsAskedForOnceAndItsGrantRescans denies this permission again and sees
        // an empty list, so the grant here is what lets the other tests see rows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Android keeps a text SSID in double quotes, so config("Home") saves the SSID with its
     * quotes, while the ScanResult SSIDs below are unquoted.
     */
    private static WifiConfiguration config(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    /**
     * Every result gets the same frequency; only SSID, BSSID, capabilities and level differ.
     * Cafe's level of -70 is the one passwordScreenMakesAndCopiesPasswords expects to show as the
     * good signal label.
     */
    private static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    /** The device reports itself on the network with this id, Wi-Fi connected. */
    private void joined(int networkId, String bssid) throws Exception {
        // Sets both WifiManager's connection info and ConnectivityManager's Wi-Fi and active
        // network, so both services report the device connected. The connect test calls this again
        // mid-test to make a join happen after the button press.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setBSSID(bssid);
        // forgetRemovesTheConnectedNetwork expects this address in the ip_title view.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifiManager).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /**
     * Idles the main looper first, so work the activity posted, such as handing scan results to
     * the adapter, has run before the list is laid out and read.
     */
    private static RecyclerView rows(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.wifi_recycler);
        layOut(recycler);
        return recycler;
    }

    /** Taps the row of a network in the list and opens the screen it starts. */
    private ActivityController<PasswordActivity> open(String ssid) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitForIpData();
        RecyclerView recycler = rows(main);
        // Clicks every row whose SSID matches. If none matches, nothing starts,
        // getNextStartedActivity returns null and the class-name assertion below fails with a
        // NullPointerException.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (text(recycler.getChildAt(i), R.id.wifi_ssid).equals(ssid)) recycler.getChildAt(i).performClick();
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ssid, SharedState.currentNetwork.getSsid());
        // Builds the screen from the very intent MainActivity started, so whatever it put there
        // reaches PasswordActivity; setup drives it through resume.
        return Robolectric.buildActivity(PasswordActivity.class, started).setup();
    }

    @Test
    public void scanResultsBecomeRows() {
        RecyclerView recycler = rows(Robolectric.setupActivity(MainActivity.class));
        assertEquals(5, recycler.getChildCount());
        // Capabilities map to labels as follows: WPA2-PSK and WPA-PSK both show as [WPA], [WEP] as
        // [WEP], and an empty string or a bare [ESS] as Open. Rows keep the scan order rather than
        // sorting by level (-50, -70, -85, -60, -90).
        String[][] expected = {{"Home", "[WPA]"}, {"Cafe", "[WEP]"}, {"Free", "Open"}, {"Office", "[WPA]"}, {"Park", "Open"}};
        for (int i = 0; i < expected.length; i++) {
            View row = recycler.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.wifi_ssid));
            assertEquals(expected[i][1], text(row, R.id.wifi_security));
            // Only row 0, Home, shows the connected mark, matching the network device() joined.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.wifi_connected).getVisibility());
        }
    }

    @Test
    public void missingPermissionIsAskedForOnceAndItsGrantRescans() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With the permission denied, no rows appear and the activity asks for exactly this
        // permission.
        assertEquals(0, rows(controller.get()).getChildCount());
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // denied: the dialog closes and the screen resumes without asking again
        controller.pause().resume();
        // assertSame proves the pause and resume made no new request; a second request would be a
        // new object.
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());

        // the permission dialog pauses the screen; after the grant it resumes
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        // All five rows appear after this resume, so resuming with the permission granted is what
        // starts the scan again.
        assertEquals(5, rows(controller.get()).getChildCount());
    }

    @Test
    public void gpsOffShowsItsPanelAndWifiOffIsSwitchedOn() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the linear_gps panel shows and its button opens the location
        // source settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_gps).getVisibility());
        activity.findViewById(R.id.btn_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A fresh MainActivity created with Wi-Fi off switches it back on and shows the
        // linear_refresh panel.
        wifiManager.setWifiEnabled(false);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_refresh).getVisibility());
    }

    @Test
    public void passwordScreenMakesAndCopiesPasswords() throws Exception {
        PasswordActivity activity = open("Cafe").get();
        View screen = activity.getWindow().getDecorView();
        assertEquals("Cafe", text(screen, R.id.ssid_text_view));
        assertEquals("aa:bb:cc:00:00:02", text(screen, R.id.mac_address));
        // Cafe's level of -70 gives the good label, and Cafe is not the joined network, so it
        // reads not connected.
        assertEquals(activity.getString(R.string.good), text(screen, R.id.text_signal));
        assertEquals(activity.getString(R.string.not_connected), text(screen, R.id.connected_text_view));
        TextView password = activity.findViewById(R.id.text_password);
        // The password starts at 7 characters, the length at index 0 of lengths below.
        assertEquals(7, password.length());

        MaterialSpinner spinner = activity.findViewById(R.id.spinner);
        // The expected length is looked up from the index the spinner reports, not from the
        // position clicked; index 5, for example, gives 24 characters.
        spinner.getListView().performItemClick(null, 5, 5);
        int[] lengths = {7, 11, 15, 19, 22, 24, 26};
        assertEquals(lengths[spinner.getSelectedIndex()], password.length());
        String first = password.getText().toString();
        // Cafe was never saved in device(), so the bottom button regenerates instead of connecting
        // or forgetting: the length stays the same and the text changes.
        activity.findViewById(R.id.bottom_btn).performClick();
        assertEquals(first.length(), password.length());
        assertNotEquals(first, password.getText().toString());

        // Copy puts the shown password on the clipboard, shows the password_copy toast and starts
        // the Wi-Fi settings screen.
        activity.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.password_copy), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // no ad is filled: the native-ad container hides and no AdMob interstitial opens
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.native_banner_ad_container).getVisibility());
        assertEquals(0, SharedState.interstitialCount);

        // with Wi-Fi off there is no list of saved networks; the screen opens and generates
        IWifiManager service = (IWifiManager) Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
                new Class<?>[]{IWifiManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, new WifiManager(app, service, Looper.getMainLooper()) {
            @Override
            public List<WifiConfiguration> getConfiguredNetworks() {
                return null;
            }
        });
        // Started with no intent after the service swap, the screen still comes up and labels its
        // button generate; the final click passes as long as generating does not throw.
        activity = Robolectric.setupActivity(PasswordActivity.class);
        assertEquals(activity.getString(R.string.generate), ((TextView) activity.findViewById(R.id.bottom_btn)).getText().toString());
        activity.findViewById(R.id.bottom_btn).performClick();
    }

    @Test
    public void forgetRemovesTheConnectedNetwork() throws Exception {
        PasswordActivity activity = open("Home").get();
        View screen = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.connected), text(screen, R.id.connected_text_view));
        assertEquals("192.168.1.23", text(screen, R.id.ip_title));
        assertEquals("127.0.0.1", text(screen, R.id.external_ip));
        assertEquals("localhost", text(screen, R.id.host_name));

        // Home is saved and connected, so the bottom button asks in a SweetAlertDialog to forget
        // it. Confirming removes Home's configuration, and the same dialog turns into a success
        // alert.
        activity.findViewById(R.id.bottom_btn).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Passes when no saved configuration still carries Home's id, so a list holding only
        // Office passes, and so does an empty one.
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks())
            assertNotEquals(homeId, config.networkId);
        assertEquals(activity.getString(R.string.not_connected), text(screen, R.id.connected_text_view));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlerType());
    }

    @Test
    public void connectJoinsTheSavedNetwork() throws Exception {
        PasswordActivity activity = open("Office").get();
        View screen = activity.getWindow().getDecorView();
        // Office is saved but not joined, so the bottom button reads connect.
        assertEquals(activity.getString(R.string.connect), ((TextView) activity.findViewById(R.id.bottom_btn)).getText().toString());
        activity.findViewById(R.id.bottom_btn).performClick();
        // The first element of getLastEnabledNetwork is the network id that was passed to
        // enableNetwork.
        assertEquals(officeId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);

        // Clears localDevice and reports the device joined to Office, then advances one second of
        // looper time so the screen's polling can see the new connection.
        SharedState.localDevice = null;
        joined(officeId, "aa:bb:cc:00:00:04");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.connected), text(screen, R.id.connected_text_view));
        // The latest dialog, the one opened while connecting, must be closed once the device is
        // connected.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitForIpData();

        // a screen closed while connecting stops polling
        joined(homeId, "aa:bb:cc:00:00:01");
        // The device is set back to Home so that Office opens unconnected. After destroy, joining
        // Office and two seconds of looper time must not update the destroyed screen, which still
        // reads not_connected.
        ActivityController<PasswordActivity> closed = open("Office");
        closed.get().findViewById(R.id.bottom_btn).performClick();
        closed.pause().stop().destroy();
        joined(officeId, "aa:bb:cc:00:00:04");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.not_connected), text(closed.get().getWindow().getDecorView(), R.id.connected_text_view));
    }
}

/*
 * Exercises three network paths of the app end to end against LocalServers: the public IP fetch
 * into SharedState.localDevice, the device list built from a neighbour table file, and the speed
 * test screen. Robolectric shadows replace the system services. network(boolean) sets or clears
 * the active network that NetworkUtils.isNetworkAvailable reads, and WifiManager shadows supply
 * the connection's address and the DHCP gateway. System properties point the app at a test URL or
 * file and are restored or cleared afterwards, so later tests see the defaults.
 */
package com.obmeren.wifi.passwordpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.data.SharedState;
import com.obmeren.wifi.passwordpro.e.IpInfo;
import com.obmeren.wifi.passwordpro.fragments.SpeedTestFragment;
import com.obmeren.wifi.passwordpro.utils.NetworkUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Jobs 9 to 11 against the stand-ins on this machine: IP data, who is on the network, the speed test. */
public class NetworkJobsTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes isNetworkAvailable true; null makes it false, as with no
        // active network.
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void ipDataIsLoadedAndABadBodyLeavesItEmpty() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // loadIpAllData reads this address from the Wi-Fi connection info and stores it as the
        // internal IP.
        shadowOf(info).setInetAddress(InetAddress.getByName("10.1.2.3"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // With this property set to DE, the reported country name must be Germany.
        System.setProperty("standin.ipinfo.country", "DE");
        NetworkUtils.loadIpAllData(app);
        waitForIpData();
        IpInfo ip = SharedState.localDevice;
        assertEquals("127.0.0.1", ip.getExternallIP());
        assertEquals("localhost", ip.getHostName());
        assertEquals("Germany", ip.getCountryName());
        assertEquals("10.1.2.3", ip.getInternalIP());

        // A fresh WifiInfo has address 0, so the second load must leave the internal IP null.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        String url = System.getProperty("passwordpro.ipinfo.url");
        // The request goes to a URL built from the passwordpro.macvendor.api property, whose
        // answer does not hold IP data. The parser must still yield an IpInfo, but with every
        // field null.
        System.setProperty("passwordpro.ipinfo.url", System.getProperty("passwordpro.macvendor.api") + "json");
        try {
            // Cleared first, so waitForIpData waits for this second load rather than returning on
            // the first result.
            SharedState.localDevice = null;
            NetworkUtils.loadIpAllData(app);
            waitForIpData();
        } finally {
            // Restored in finally so that a failed wait does not leave later tests using the
            // redirected URL.
            System.setProperty("passwordpro.ipinfo.url", url);
            System.clearProperty("standin.ipinfo.country");
        }
        ip = SharedState.localDevice;
        assertNull(ip.getExternallIP());
        assertNull(ip.getHostName());
        assertNull(ip.getCountryName());
        assertNull(ip.getIsp());
        assertNull(ip.getInternalIP());
    }

    @Test
    public void whoIsListsTheNeighboursWithTheirVendors() throws Exception {
        File table = File.createTempFile("arp", ".txt");
        table.deleteOnExit();
        // The third entry has flags 0x0 and must not become a row, since the list is awaited at
        // exactly two rows.
        Files.write(table.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.1      0x1         0x2         b8:27:eb:12:34:56     *        wlan0\n"
                + "192.168.1.40     0x1         0x2         02:00:00:aa:bb:cc     *        wlan0\n"
                + "192.168.1.41     0x1         0x0         00:00:00:00:00:00     *        wlan0\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("passwordpro.neighbour.table", table.getPath());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 192 | 168 << 8 | 1 << 16 | 1 << 24; // 192.168.1.1, first octet in the low byte
        // The gateway from DhcpInfo is what marks the first entry as the router.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        network(false);
        final MainActivity activity = startOnTab(R.id.navigation_cleaner);
        // While offline, the tab must show its no-connection panel instead of scanning.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_connection_linear).getVisibility());

        network(true);
        activity.findViewById(R.id.btn_connection_refresh).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.no_connection_linear).getVisibility());
        // Right after refresh the scan is running, so the progress bar shows before any rows
        // appear.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devices_progress).getVisibility());
        final RecyclerView recycler = activity.findViewById(R.id.device_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Layout runs on each poll because rows exist as child views only after the list
                // is laid out.
                layOut(recycler);
                return recycler.getChildCount() == 2 && activity.findViewById(R.id.devices_progress).getVisibility() == View.GONE;
            }
        });
        System.clearProperty("passwordpro.neighbour.table");
        for (int i = 0; i < 2; i++) {
            View row = recycler.getChildAt(i);
            // Row order is not assumed; each row is identified by its IP.
            boolean router = text(row, R.id.device_ip).equals("192.168.1.1");
            assertEquals(router ? "b8:27:eb:12:34:56" : "02:00:00:aa:bb:cc", text(row, R.id.device_mac));
            // The router's MAC prefix must resolve to a vendor name, while the other prefix yields
            // the not_found string.
            assertEquals(router ? "Raspberry Pi Foundation" : activity.getString(R.string.not_found), text(row, R.id.device_vendor));
            assertEquals(router ? View.VISIBLE : View.GONE, row.findViewById(R.id.device_router).getVisibility());
        }
    }

    @Test
    public void speedTestWithoutNetworkShowsItsPanel() {
        network(false);
        MainActivity activity = startOnTab(R.id.navigation_speed_test_scan);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_start).getVisibility());
    }

    @Test
    public void speedTestPingsDownloadsAndUploads() throws Exception {
        final MainActivity activity = startOnTab(R.id.navigation_speed_test_scan);
        Callable<Boolean> finished = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The restart panel appearing is taken as the sign that the whole run has
                // finished.
                return activity.findViewById(R.id.restart_relative).getVisibility() == View.VISIBLE;
            }
        };
        activity.findViewById(R.id.btn_start_test).performClick();
        waitFor(finished);
        View screen = activity.getWindow().getDecorView();
        // The first run's ping text ends in " Ms" and the restarted run's ends in " ms"; each
        // check expects the spelling of its own run.
        assertTrue(text(screen, R.id.ping_text).endsWith(" Ms"));
        assertTrue(text(screen, R.id.download_text).endsWith(" mbps"));
        assertTrue(text(screen, R.id.upload_text).endsWith(" mbps"));

        activity.findViewById(R.id.btn_restart).performClick();
        // the shell ping runs off the UI thread, so the click returns before its answer
        assertEquals("", text(screen, R.id.ping_text));
        assertEquals("", text(screen, R.id.download_text));
        waitFor(finished);
        assertTrue(text(screen, R.id.ping_text).endsWith(" ms"));
        assertTrue(text(screen, R.id.download_text).endsWith(" mbps"));
        assertTrue(text(screen, R.id.upload_text).endsWith(" mbps"));

        // after leaving the tab and coming back, Start runs a whole test again
        selectTab(activity, R.id.navigation_setting);
        selectTab(activity, R.id.navigation_speed_test_scan);
        // Start must again run through to the restart panel.
        activity.findViewById(R.id.btn_start_test).performClick();
        waitFor(finished);

        // 1310720 bytes make 10 Mbps: 1310720 × 8 / 1048576 = 10.
        assertEquals(10.0f, new SpeedTestFragment().getMbps(new BigDecimal(1310720)), 0f);
        // a comma-decimal locale and a value above 1000 read the same
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 161808384 × 8 / 1048576 = 1234.5 exactly, and the delta of 0 demands that exact
            // float.
            assertEquals(1234.5f, new SpeedTestFragment().getMbps(new BigDecimal(161808384)), 0f);
        } finally {
            // Restored in finally because the default locale is JVM-wide and would leak into later
            // tests.
            Locale.setDefault(locale);
        }
    }
}

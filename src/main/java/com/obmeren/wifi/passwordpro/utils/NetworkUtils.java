/*
 * Static helpers used by the app's screens: a one-shot fetch of public IP data into
 * SharedState.localDevice, and a stored flag for whether the user has rated the app. They also
 * cover connectivity and permission checks, plus Wi-Fi arithmetic that turns frequency and signal
 * readings into a channel, a level or an estimated distance. MainActivityTest clears the
 * preferences file holding the rating flag so that the rate prompt comes back.
 */
package com.obmeren.wifi.passwordpro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmeren.wifi.passwordpro.d.IpInfoParser;
import com.obmeren.wifi.passwordpro.data.SharedState;
import com.obmeren.wifi.passwordpro.e.IpInfo;
import com.obmeren.wifi.passwordpro.network.FormStringRequest;

public class NetworkUtils {
    private static final String PREFERENCES = "passwordpro";
    private static final String RATED = "rated";

    public enum NavItem {
        SCAN, SPEED_TEST, CLEANER, SETTINGS
    }

    /**
     * Fetches the public address data of this connection and stores it, with the Wi-Fi address,
     * in SharedState.localDevice.
     */
    public static void loadIpAllData(final Context context) {
        // A system property can redirect the request, and the tests change it to send the request
        // elsewhere; otherwise the built-in default is used.
        String url = System.getProperty("passwordpro.ipinfo.url", "https://wtfismyip.com/json");
        // Volley delivers both callbacks on the main thread. On failure SharedState.localDevice
        // keeps its old value, which is null after a test reset.
        new FormStringRequest(context, Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                IpInfo ipInfo = IpInfoParser.parseJsonIpModel(response);
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // An address of 0 means the Wi-Fi interface has none, so the internal IP is left
                // unset rather than shown as all zeros.
                if (wifiInfo != null && wifiInfo.getIpAddress() != 0)
                    ipInfo.setInternalIP(Formatter.formatIpAddress(wifiInfo.getIpAddress()));
                SharedState.localDevice = ipInfo;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IpInfo", "IP data not loaded", error);
            }
        });
    }

    public static boolean checkRate(Context context) {
        // Returns false until savedRateShared has run once; nothing in the code shown here sets it
        // back.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(RATED, false);
    }

    public static void savedRateShared(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(RATED, true).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Every permission must be granted; with none passed, the loop is skipped and the answer
        // is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean checkWifiConnection(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Distance in metres to an access point, from the free-space path loss of its signal. */
    public static double calculateDistance(double signalLevelInDb, double freqInMHz) {
        // Free-space path loss solved for distance. At -60 dBm and 2437 MHz, 20·log10(2437) ≈
        // 67.74, so the exponent is (27.55 − 67.74 + 60) / 20 ≈ 0.99 and the result is about 9.8
        // m. The sign of the level is dropped, so +60 and −60 give the same distance.
        double exp = (27.55 - (20 * Math.log10(freqInMHz)) + Math.abs(signalLevelInDb)) / 20.0;
        return Math.pow(10.0, exp);
    }

    /** The Wi-Fi channel of a frequency in MHz, or -1 outside the 2.4 and 5 GHz bands. */
    public static int convertFrequencyToChannel(int freq) {
        if (freq == 2484) return 14;
        // Channels lie 5 MHz apart, starting with channel 1 at 2412, so 2437 gives 25 / 5 + 1 = 6.
        // 2484 is handled first because channel 14 breaks that spacing.
        if (freq >= 2412 && freq < 2484) return (freq - 2412) / 5 + 1;
        // The 5 GHz band counts from channel 34 at 5170, so 5180 gives 10 / 5 + 34 = 36. Integer
        // division maps a frequency between channels to the lower one.
        if (freq >= 5170 && freq <= 5825) return (freq - 5170) / 5 + 34;
        return -1;
    }

    /** The signal level from 0 to numLevels - 1: -100 dBm and below is 0, -55 dBm and above the top. */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= -100) return 0;
        if (rssi >= -55) return numLevels - 1;
        // The 45 dB span between the two limits is split evenly by integer division: −70 dBm with
        // 5 levels gives 30 × 4 / 45 = 2.
        return (rssi + 100) * (numLevels - 1) / 45;
    }
}

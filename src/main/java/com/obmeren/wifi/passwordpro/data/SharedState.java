/*
 * Holds static state shared across screens: the scanned device list, the Wi-Fi connection info,
 * the local device record, the current network and an interstitial counter.
 */
package com.obmeren.wifi.passwordpro.data;

import android.net.wifi.WifiInfo;

import com.obmeren.wifi.passwordpro.e.DeviceInfo;
import com.obmeren.wifi.passwordpro.e.IpInfo;
import com.obmeren.wifi.passwordpro.e.WifiInfo2;

import java.util.ArrayList;

public class SharedState {
    public static ArrayList<DeviceInfo> deviceList;
    public static WifiInfo connectionInfo;
    public static IpInfo localDevice;
    public static WifiInfo2 currentNetwork;
    public static int interstitialCount;

    public SharedState() {
    }
}

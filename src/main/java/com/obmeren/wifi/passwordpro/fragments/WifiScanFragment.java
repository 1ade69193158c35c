/*
 * Lists nearby Wi-Fi access points from the system's stored scan results. onViewCreated sets up
 * the adapter around wifiList and calls startScan, which either reads results, shows the GPS
 * prompt, switches Wi-Fi on and shows the refresh prompt, or asks for the coarse location
 * permission. scanWifi turns each ScanResult into a WifiInfo2, marked connected when its BSSID
 * equals the current connection's, and mergeResults hands the entries to the adapter. The
 * permission callback and onResume both go back through startScan, so granting the permission or
 * returning from location settings leads to a new attempt.
 */
package com.obmeren.wifi.passwordpro.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmeren.wifi.passwordpro.R;
import com.obmeren.wifi.passwordpro.adapters.WifiAdapter;
import com.obmeren.wifi.passwordpro.data.SharedState;
import com.obmeren.wifi.passwordpro.e.WifiInfo2;
import com.obmeren.wifi.passwordpro.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists nearby access points from the system's scan results. This needs the coarse location
 * permission and, from Android M on, the GPS provider enabled.
 */
public class WifiScanFragment extends Fragment {

    private ArrayList<WifiInfo2> wifiList;
    /**
     * mergeResults appends each scan's entries here and shows this list when the adapter already
     * held entries.
     */
    private ArrayList<WifiInfo2> mergedList;
    private WifiManager wifiManager;
    private GridLayoutManager layoutManager;
    /**
     * Holds the last list from WifiManager.getScanResults; scanWifi clears it before reading a new
     * one.
     */
    private List<ScanResult> scanResults;
    private WifiAdapter wifiAdapter;
    private LocationManager locationManager;
    private LinearLayout gpsLayout;
    private LinearLayout refreshLayout;
    private Button gpsButton;
    private Button refreshButton;
    /**
     * Once true, every onResume with the location permission granted reruns startScan. This
     * picks up changes made in the location settings screen opened by gpsButton.
     */
    private boolean gpsRequested = false;

    public WifiScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.linear_refresh);
        gpsLayout = view.findViewById(R.id.linear_gps);
        RecyclerView wifiRecycler = view.findViewById(R.id.wifi_recycler);
        gpsButton = view.findViewById(R.id.btn_gps);
        refreshButton = view.findViewById(R.id.btn_refresh);


        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Created before the adapter and before startScan, because scanWifi clears and fills them.
        scanResults = new ArrayList<>();
        wifiList = new ArrayList<>();
        mergedList = new ArrayList<>();

        wifiAdapter = new WifiAdapter(getActivity(), wifiList);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        wifiRecycler.setLayoutManager(layoutManager);
        wifiRecycler.setAdapter(wifiAdapter);

        // First attempt; what it does depends on permission, Wi-Fi and GPS state at this moment.
        startScan();

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                gpsRequested = true;
                // Hidden right away; startScan shows it again if GPS is still off when it next
                // runs.
                gpsLayout.setVisibility(View.GONE);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads results straight away, without the permission and GPS checks of startScan.
                refreshLayout.setVisibility(View.GONE);
                scanWifi(false);
            }
        });

    }


    /**
     * Checks run in order: permission, then Wi-Fi connection, then GPS. Example: permission
     * granted and Wi-Fi connected but GPS off on Android M or later shows only the GPS prompt and
     * reads no results.
     */
    public void startScan() {

        // startScan always leaves this true, so every resume after the first start with the
        // permission granted triggers a rescan.
        if (!gpsRequested)
            gpsRequested = true;

        if (NetworkUtils.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {

            // When checkWifiConnection fails, Wi-Fi is switched on and the refresh prompt shown;
            // the user then reads results with the refresh button.
            if (NetworkUtils.checkWifiConnection(wifiManager)) {
                if (checkGps()) {
                    scanWifi(false);

                    gpsLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                } else
                    gpsLayout.setVisibility(View.VISIBLE);
            } else {
                if (wifiManager != null) {
                    wifiManager.setWifiEnabled(true);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

        } else {

            // Without the permission no results are read; the prompts are set from the GPS state
            // and then the permission is requested.
            if (!checkGps()) {
                gpsLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                gpsLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }

            requestLocationPermission(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});

        }
    }

    /**
     * Empties the shown list, reads the stored results and fills wifiList; if Wi-Fi is off it only
     * switches it on, and the list stays empty.
     */
    public void scanWifi(boolean refresh) {

        ConnectivityManager connectivityMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        String connectedBSSID = "";

        // When Wi-Fi is not connected, connectedBSSID stays empty, so no entry is marked
        // connected.
        if (mWifi.isConnected()) {
            SharedState.connectionInfo = wifiManager.getConnectionInfo();
            connectedBSSID = SharedState.connectionInfo.getBSSID();
        }


        if (scanResults != null) {
            scanResults.clear();
            // The adapter's list is emptied and wifiList given back to it before any new entries
            // are added.
            if (wifiList != null) {
                wifiList.clear();
                wifiAdapter.getWifiModelArrayList().clear();
                wifiAdapter.setWifiModelArrayList(wifiList);
            }
        }

        if (wifiManager != null) {

            if (wifiManager.isWifiEnabled()) {


                // Returns what the system last found; no new scan is started here.
                scanResults = wifiManager.getScanResults();

                // With no results the adapter keeps the emptied list and mergeResults is not
                // called.
                if (scanResults != null && !scanResults.isEmpty()) {

                    for (ScanResult scanResult : scanResults) {

                        final String ssid = scanResult.SSID;
                        final String bssid = scanResult.BSSID;
                        final String capabilities = scanResult.capabilities;

                        NetworkUtils.calculateDistance(scanResult.level, scanResult.frequency);
                        int channel = NetworkUtils.convertFrequencyToChannel(scanResult.frequency);

                        // One is added to the helper's level on a 5-level scale, so a level of 0
                        // is stored as 1.
                        int level = NetworkUtils.calculateSignalLevel(scanResult.level, 5) + 1;

                        WifiInfo2 wifiModel = new WifiInfo2();


                        wifiModel.setMacAddress(bssid);

                        // WPA is tested first, so "[WPA2-PSK-CCMP][ESS]" counts as WPA. A string
                        // with nothing but the ESS flag, such as an open network's "[ESS]", is
                        // open; any other string with neither WPA nor WEP leaves the type unset.
                        if (capabilities.contains("WPA")) {
                            wifiModel.setSecurityType("[WPA]");
                        } else if (capabilities.contains("WEP")) {
                            wifiModel.setSecurityType("[WEP]");
                        } else if (capabilities.replace("[ESS]", "").isEmpty()) {
                            wifiModel.setSecurityType(getString(R.string.open));
                        }


                        // Matched by BSSID, not SSID, so other access points with the same name
                        // stay unconnected.
                        if (wifiModel.getMacAddress().equals(connectedBSSID)) {
                            wifiModel.setConnected(true);
                        } else {
                            wifiModel.setConnected(false);
                        }

                        wifiModel.setSignalStrength(level);
                        wifiModel.setSsid(ssid);
                        wifiModel.setChannel(String.valueOf(channel));
                        // dBm, MHz and channel are stored as strings, so a level of -60 becomes
                        // "-60".
                        wifiModel.setDbm(String.valueOf(scanResult.level));
                        wifiModel.setMhz(String.valueOf(scanResult.frequency));

                        wifiList.add(wifiModel);

                    }

                    mergeResults();

                }

            } else
                wifiManager.setWifiEnabled(true);

        }
    }

    /**
     * If the adapter's list already has entries, wifiList is appended to mergedList, the adapter's
     * list is cleared and mergedList becomes its data; an empty adapter list gets wifiList
     * directly, and a null one leaves the adapter as it is.
     */
    private void mergeResults() {

        if (wifiAdapter.getWifiModelArrayList() != null) {

            if (!wifiAdapter.getWifiModelArrayList().isEmpty()) {
                mergedList.addAll(wifiList);
                wifiAdapter.getWifiModelArrayList().clear();
                wifiAdapter.notifyDataSetChanged();
                wifiAdapter.setWifiModelArrayList(mergedList);
            } else
                wifiAdapter.setWifiModelArrayList(wifiList);
        }
    }

    public boolean checkGps() {

        // getting GPS status
        boolean gpsEnabled = false;


        // Before Android M, GPS is treated as enabled and the location check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the GPS provider is checked; other location providers do not count.
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else
            gpsEnabled = true;


        return gpsEnabled;
    }

    public void requestLocationPermission(Activity activity, String[] permissions) {
        // Asked through the fragment, so that its onRequestPermissionsResult gets the answer.
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made in requestLocationPermission.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first entry is checked, since just coarse location is requested.
                    if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        startScan();

                    // On a grant this toast shows after startScan has already run.
                    Toast.makeText(getActivity(), getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), getString(R.string.permission_no_granted), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Without the permission startScan would ask again each time its dialog closes.
        if (gpsRequested && NetworkUtils.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))
            startScan();
    }

}

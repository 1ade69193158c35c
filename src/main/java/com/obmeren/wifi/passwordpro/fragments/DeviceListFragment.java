/*
 * Lists devices on the local network in a one-column list backed by the static
 * SharedState.deviceList. After reading the DHCP gateway, refreshDeviceList starts a
 * DeviceScanTask only when a network is available and the shared list is empty. Each scanned
 * device is flagged as the router when its IP equals the gateway, then handed to fetchVendorInfo,
 * which adds it to the shared list once the vendor reply parses. MainActivity's progress indicator
 * runs from the start of the scan until the scan finishes or the fragment is destroyed.
 */
package com.obmeren.wifi.passwordpro.fragments;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmeren.wifi.passwordpro.R;
import com.obmeren.wifi.passwordpro.activities.MainActivity;
import com.obmeren.wifi.passwordpro.adapters.DeviceAdapter;
import com.obmeren.wifi.passwordpro.data.SharedState;
import com.obmeren.wifi.passwordpro.e.DeviceInfo;
import com.obmeren.wifi.passwordpro.network.FormStringRequest;
import com.obmeren.wifi.passwordpro.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceListFragment extends Fragment {

    private RecyclerView deviceRecycler;
    private GridLayoutManager layoutManager;
    private View rootView;
    private DeviceAdapter deviceAdapter;
    /**
     * Empty when DHCP info is missing; DeviceScanTask compares it with each found device's IP to
     * pick out the router.
     */
    public String gatewayIp;
    /**
     * Copied from SharedState.localDevice when it is set; stays empty when that device or its
     * internal IP is null.
     */
    private String internalIp = "";
    DhcpInfo dhcpInfo;
    WifiManager wifiManager;
    private LinearLayout noConnectionLayout;

    public DeviceListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cleaner, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        dhcpInfo = wifiManager.getDhcpInfo();


        if (dhcpInfo != null) {
            // DhcpInfo stores the gateway as an int with the first octet in the low byte.
            gatewayIp = intToIp(dhcpInfo.gateway);
        } else {
            // With an empty gateway, DeviceScanTask marks every found device as not the router.
            gatewayIp = "";
        }


        // Created once and then kept in static state, so devices from an earlier scan outlive this
        // fragment; the adapter and fetchVendorInfo both work on this same list object.
        if (SharedState.deviceList == null)
            SharedState.deviceList = new ArrayList<>();

        deviceAdapter = new DeviceAdapter(getActivity(), SharedState.deviceList);
        deviceRecycler = view.findViewById(R.id.device_recycler);
        noConnectionLayout = view.findViewById(R.id.no_connection_linear);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        deviceRecycler.setLayoutManager(layoutManager);
        deviceRecycler.setAdapter(deviceAdapter);

        if (SharedState.localDevice != null) {
            if (SharedState.localDevice.getInternalIP() != null)
                internalIp = SharedState.localDevice.getInternalIP();
            else
                internalIp = "";
        }

        refreshDeviceList();

        view.findViewById(R.id.btn_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshDeviceList();
            }
        });

    }

    /**
     * A non-empty shared list makes this do nothing beyond hiding the no-connection view, so the
     * refresh button does not rescan once any device has been added; with no network it only shows
     * that view.
     */
    private void refreshDeviceList() {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            noConnectionLayout.setVisibility(View.GONE);

            if (SharedState.deviceList.isEmpty()) {
                // MainActivity.instance must already be set; the indicator stays on until
                // DeviceScanTask reports finishing or onDestroy runs.
                MainActivity.instance.enableProgress();

                final Handler handler = new Handler();

                // The Handler is bound to the main thread that runs this method, so execute is
                // called there 100 ms later, as AsyncTask requires.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new DeviceScanTask().execute();
                        handler.removeCallbacks(this);

                    }
                }, 100);

            }
        } else
            noConnectionLayout.setVisibility(View.VISIBLE);


    }

    // Converts an address stored with its first octet in the low byte to dotted notation
    public String intToIp(int ip) {
        // Shifts bind tighter than &, so each term is 0xFF & (ip >> n), and the mask also drops
        // sign bits from >> 24. Example: 0x0101A8C0 gives 0xC0, 0xA8, 0x01, 0x01, that is
        // 192.168.1.1.
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
                + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turns the indicator off even when the scan has not reported finishing, so it does not
        // stay on after this fragment is gone.
        MainActivity.instance.disableProgress();
    }

    // Looks up the vendor of the device's MAC address and adds the device to the list once answered
    private void fetchVendorInfo(final DeviceInfo device) {

        // The base URL can be replaced through a system property; otherwise the built-in default
        // is used.
        String api = System.getProperty("passwordpro.macvendor.api", "https://macvendors.co/api/");
        String url = api + "json";

        // With a MAC the URL is base + MAC + /json; without one the request goes to base + json
        // with no address in it.
        if (device.getDeviceMAC() != null)
            url = api + device.getDeviceMAC() + "/json";


        FormStringRequest stringRequest = new FormStringRequest(getActivity(), Request.Method.POST,
                url, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject deviceInfo = new JSONObject(response);
                            // getJSONObject throws when result is missing, so such a reply skips
                            // the add below and only reaches the catch.
                            JSONObject result = deviceInfo.getJSONObject("result");

                            if (result.has("company")) {
                                final String company = result.getString("company");
                                device.setDeviceCompany(company);
                            } else
                                device.setDeviceCompany(getString(R.string.not_found));


                            if (result.has("address")) {
                                final String address = result.getString("address");
                                device.setDeviceCountryAddress(address);

                            } else
                                device.setDeviceCountryAddress(getString(R.string.not_found));


                            if (result.has("country")) {
                                final String country = result.getString("country");

                                // The country value is used as a region code with no language, and
                                // getDisplayCountry names it in the default locale, for example US
                                // becomes United States in an English locale.
                                Locale locale = new Locale("", country);

                                String countryName = locale.getDisplayCountry();
                                device.setDeviceManufactureCountry(countryName);
                            } else
                                device.setDeviceManufactureCountry(getString(R.string.not_found));


                            // The only place devices join the list, so one whose lookup fails or
                            // whose reply lacks result never shows; the order follows reply
                            // arrival, not scan order.
                            SharedState.deviceList.add(device);
                            deviceAdapter.setDeviceModelArrayList(SharedState.deviceList);


                        } catch (Exception e) {
                            if (e.getMessage() != null)
                                Log.e("Error", e.getMessage());

                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.getMessage() != null)
                    Log.e("Error", error.getMessage());

                error.printStackTrace();
            }
        });


    }


    /**
     * Raw AsyncTask whose background step passes a listener to the scanner call and returns null;
     * devices reach the fragment only through that listener.
     */
    class DeviceScanTask extends AsyncTask {
        private boolean started = false;
        private boolean finished = false;
        int progress = 0;

        @Override
        protected Object doInBackground(Object[] args) {

            com.a.a.d_2.fromLocalAddress().findDevices(new com.a.a.d_2.a_2() {

                @Override
                public void onDeviceFound(com.a.a.b.a_2 device) {

                    final DeviceInfo deviceInfo = new DeviceInfo();

                    deviceInfo.setDeviceIP(device.a);
                    deviceInfo.setDeviceMAC(device.c);
                    deviceInfo.setDeviceName(device.b);

                    progress += 5;

                    // The device answering at the gateway address is the router
                    if (!gatewayIp.isEmpty()) {
                        // When the gateway is known but the IP differs, setRouterDevice is not
                        // called and the DeviceInfo keeps its default flag.
                        if (gatewayIp.equals(deviceInfo.getDeviceIP()))
                            deviceInfo.setRouterDevice(true);
                    } else
                        deviceInfo.setRouterDevice(false);


                    // Each device fires its own lookup request.
                    fetchVendorInfo(deviceInfo);

                }

                @Override
                public void onFinished(ArrayList<com.a.a.b.a_2> devicesFound) {
                    finished = true;
                    // publishProgress moves control to onProgressUpdate on the main thread, where
                    // the finished flag switches the indicator off.
                    publishProgress((Object[]) null);
                }

            });

            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);

            if (finished)
                MainActivity.instance.disableProgress();
        }

    }


}

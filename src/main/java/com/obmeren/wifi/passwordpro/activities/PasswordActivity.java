/*
 * Shows the details of the Wi-Fi network held in SharedState.currentNetwork and offers one button
 * whose action depends on state. If the network is connected, the button forgets it; if it is
 * saved, it connects; otherwise it generates a random password. onCreate binds the views, sets the
 * signal icon, fills the spinner and calls updateConnectionUi. When not connected,
 * updateConnectionUi also refreshes the networkId that connectToNetwork uses. The copy button puts
 * the generated password on the clipboard and opens the system Wi-Fi settings. A connect attempt
 * starts a one-second Handler poll that updates SharedState and the UI once the device joins.
 */
package com.obmeren.wifi.passwordpro.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.obmeren.wifi.passwordpro.R;
import com.obmeren.wifi.passwordpro.data.SharedState;
import com.obmeren.wifi.passwordpro.e.WifiInfo2;
import com.obmeren.wifi.passwordpro.utils.NativeBannerAdHelper;
import com.obmeren.wifi.passwordpro.utils.NetworkUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PasswordActivity extends AppCompatActivity {

    //region Variables
    private static final String PASSWORD_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM;,.-_\u00b4{}+*][^!\u00b7$%/()=?\u00bf'\u00a1><|@#{";
    /**
     * Spinner positions 0 to 6 map to password lengths 7, 11, 15, 19, 22, 24 and 26, both in
     * setupSpinnerListener and in generatePasswordForSelection.
     */
    private MaterialSpinner spinner;
    private ImageView signalImage;
    private LinearLayout connectionLayout;
    private LinearLayout generatorLayout;
    /**
     * Labels shown in the spinner, filled by populateSecurityTypes before the spinner receives
     * them.
     */
    private List<String> securityTypes;
    /**
     * Read from SharedState.currentNetwork in onCreate and used at once, so it must be set before
     * this activity starts.
     */
    private WifiInfo2 connection;
    private TextView passwordText;
    private WifiManager wifiManager;
    private TextView signalText;
    private TextView ssidText;
    private TextView macAddressText;
    private TextView connectedText;
    private TextView hostNameText;
    private TextView ipTitleText;
    private TextView externalIpText;
    private TextView countryText;
    private TextView ispText;
    private Button actionButton;
    private Bitmap fullSignalBitmap;
    private Bitmap goodSignalBitmap;
    private Bitmap normalSignalBitmap;
    private Bitmap lowSignalBitmap;
    /**
     * Written by isNetworkSaved: the configured id of the matching network, or -1 when none
     * matches. Read by connectToNetwork and its poller.
     */
    private int networkId;
    /**
     * Created only in connectToNetwork, so it stays null until the first connect attempt, which
     * onDestroy checks for.
     */
    private Handler handler;
    private Runnable connectionChecker;
    private Toolbar toolbar;
    /**
     * Last generated password, which the copy button uses. onCreate fills it with a 7-character
     * one.
     */
    private String password = "";
    /**
     * Stays null when onCreate skips loadInterstitialAd because the count has already reached two.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    private NativeAdLayout nativeAdContainer;

    //endregion

    //region Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        connection = SharedState.currentNetwork;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        securityTypes = new ArrayList<>();
        bindViews();
        // The bitmaps must be decoded before updateSignalIcon picks one.
        loadSignalBitmaps();
        updateSignalIcon();
        populateSecurityTypes();
        // populateSecurityTypes has filled the list by now, so the spinner gets all seven labels.
        spinner.setItems(securityTypes);
        setupSpinnerListener();
        toolbar.setTitle(connection.getSsid());
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_arrow_back_icon));

        ssidText.setText(connection.getSsid());
        macAddressText.setText(connection.getMacAddress());
        // Must follow bindViews, since it sets texts, visibilities and the button label on bound
        // views.
        updateConnectionUi();
        setupActionButton();
        // Selecting index 0 and generating gives a 7-character password on open, so copy has
        // something to copy even if the user picks nothing.
        spinner.setSelectedIndex(0);
        generatePasswordForSelection();
        NativeBannerAdHelper.loadNativeBannerAd(nativeAdContainer, this);


        findViewById(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before Honeycomb only android.text.ClipboardManager exists. Newer devices
                    // use ClipData on the content clipboard.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboardManager = (ClipboardManager) PasswordActivity.this.getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setText(password);
                    } else {
                        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) PasswordActivity.this.getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(PasswordActivity.this.getResources().getString(R.string.message), password);
                        clipboardManager.setPrimaryClip(clipData);
                    }
                    Toast.makeText(PasswordActivity.this, getString(R.string.password_copy), Toast.LENGTH_SHORT).show();
                    // After copying, the system Wi-Fi settings open so the password can be pasted
                    // there.
                    PasswordActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception e) {
                    // A failure anywhere in the block is only logged. If it happens after the
                    // toast, the toast has already shown.
                    e.printStackTrace();
                }

            }
        });

        // This loads only while fewer than two interstitials have been counted. Displays here and
        // AdMob openings in MainActivity both raise interstitialCount.
        if (SharedState.interstitialCount < 2) loadInterstitialAd();
    }

    /**
     * Loads a Facebook interstitial and shows it as soon as it loads, with no user action. On
     * error, it shows MainActivity's AdMob interstitial if that one has loaded.
     */
    private void loadInterstitialAd() {
        interstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                // fall back to the AdMob interstitial preloaded by MainActivity
                if (MainActivity.instance.interstitialAd.isLoaded()) {
                    MainActivity.instance.interstitialAd.show();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                super.onInterstitialDisplayed(ad);
                // The count rises on display, not on load, so a load that errors does not use up
                // one of the two.
                SharedState.interstitialCount++;
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) interstitialAd.destroy();
        // A connect that never finished would otherwise keep polling this closed screen.
        if (handler != null) handler.removeCallbacks(connectionChecker);
    }

    //endregion

    //region Private Methods
    private void setupSpinnerListener() {
        // Each pick regenerates the password at once. Example: position 3 gives a 19-character
        // password.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                switch (position) {
                    case 0:
                        generatePassword(7);
                        break;
                    case 1:
                        generatePassword(11);
                        break;
                    case 2:
                        generatePassword(15);
                        break;
                    case 3:
                        generatePassword(19);
                        break;
                    case 4:
                        generatePassword(22);
                        break;
                    case 5:
                        generatePassword(24);
                        break;
                    case 6:
                        generatePassword(26);
                        break;
                }
            }
        });
    }

    /**
     * Picks one of three states. Connected shows the connection details and a Forget button. Not
     * connected but saved hides both panels and shows Connect. Otherwise the generator appears
     * with a Generate button. The button's click handler checks the same conditions in the same
     * order, so the label always matches the action.
     */
    private void updateConnectionUi() {

        if (connection.isConnected()) {
            connectedText.setText(R.string.connected);
            connectedText.setTextColor(getResources().getColor(R.color.green));
            connectionLayout.setVisibility(View.VISIBLE);
            generatorLayout.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.forget));
            actionButton.setBackgroundResource(R.drawable.red_button_rounded_corner);
        } else {
            connectedText.setText(R.string.not_connected);
            connectedText.setTextColor(getResources().getColor(R.color.red));
            connectionLayout.setVisibility(View.GONE);
            // Also stores the matching networkId, which connectToNetwork later uses.
            if (isNetworkSaved()) {
                actionButton.setText(getString(R.string.connect));
                actionButton.setBackgroundResource(R.drawable.green_button_rounded_corners);
                generatorLayout.setVisibility(View.GONE);
            } else {
                actionButton.setText(getString(R.string.generate));
                actionButton.setBackgroundResource(R.drawable.green_button_rounded_corners);

                generatorLayout.setVisibility(View.VISIBLE);
            }
        }
        // IP, country, host and ISP come from SharedState.localDevice, and each null value shows
        // not_found. The fields keep their previous text when connectionInfo or localDevice is
        // null, or when the network is not connected.
        if (SharedState.connectionInfo != null) {
            if (connection.isConnected() && SharedState.localDevice != null) {
                if (SharedState.localDevice.getInternalIP() != null)
                    ipTitleText.setText(SharedState.localDevice.getInternalIP());
                else ipTitleText.setText(getString(R.string.not_found));
                if (SharedState.localDevice.getExternallIP() != null)
                    externalIpText.setText(SharedState.localDevice.getExternallIP());
                else externalIpText.setText(getString(R.string.not_found));
                if (SharedState.localDevice.getCountryName() != null)
                    countryText.setText(SharedState.localDevice.getCountryName());
                else countryText.setText(getString(R.string.not_found));
                if (SharedState.localDevice.getHostName() != null)
                    hostNameText.setText(SharedState.localDevice.getHostName());
                else hostNameText.setText(getString(R.string.not_found));
                if (SharedState.localDevice.getIsp() != null)
                    ispText.setText(SharedState.localDevice.getIsp());
                else ispText.setText(getString(R.string.not_found));
            }

        }

    }

    /**
     * A connected network needs confirmation before it is forgotten, a saved one is joined through
     * connectToNetwork, and otherwise a new password is generated.
     */
    private void setupActionButton() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connection.isConnected()) {
                    new SweetAlertDialog(PasswordActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.forget_warning))
                            .setContentText(getString(R.string.forget_content))
                            .setConfirmText(getString(R.string.forget_confirm))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The id removed comes from SharedState.connectionInfo rather
                                    // than networkId. connected is then cleared locally so
                                    // updateConnectionUi switches to the not-connected layout.
                                    wifiManager.removeNetwork(SharedState.connectionInfo.getNetworkId());
                                    connection.setConnected(false);
                                    // Called for its effect of refreshing networkId after the
                                    // removal; the result is ignored.
                                    isNetworkSaved();
                                    updateConnectionUi();
                                    // The same dialog is reused as a success message. With the
                                    // confirm listener cleared, OK no longer repeats the removal.
                                    sDialog.setTitleText(getString(R.string.done))
                                            .setContentText(getString(R.string.forget_confirm_content))
                                            .setConfirmText(getString(R.string.dialog_ok))
                                            .setConfirmClickListener(null)
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                }
                            })
                            .show();
                } else if (isNetworkSaved()) {
                    connectToNetwork();
                } else {
                    generatePasswordForSelection();
                }
            }
        });
    }

    /**
     * Uses the spinner's current index with the same length table as the listener. Example: index
     * 5 gives 24 characters.
     */
    private void generatePasswordForSelection() {
        switch (spinner.getSelectedIndex()) {
            case 0:
                generatePassword(7);
                break;
            case 1:
                generatePassword(11);
                break;
            case 2:
                generatePassword(15);
                break;
            case 3:
                generatePassword(19);
                break;
            case 4:
                generatePassword(22);
                break;
            case 5:
                generatePassword(24);
                break;
            case 6:
                generatePassword(26);
                break;
        }
    }

    /**
     * Appends length characters, each drawn from PASSWORD_CHARACTERS at a SecureRandom index below
     * the set's size, so characters can repeat. password is reassigned after each append and ends
     * as the full string before it is shown. A length of 0 would leave password unchanged and show
     * it again.
     */
    private void generatePassword(int length) {
        Random random = new SecureRandom();

        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            char c = PASSWORD_CHARACTERS.charAt(random.nextInt(PASSWORD_CHARACTERS.length()));
            sb.append(c);
            password = sb.toString();

        }
        passwordText.setText(password);
    }

    /**
     * Disconnects, enables networkId with the other networks disabled, and reconnects. The results
     * of these calls are not checked; only the poller below decides success.
     */
    private void connectToNetwork() {
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        final SweetAlertDialog progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText(getString(R.string.network_connecting) + " " + connection.getSsid() + " " + getString(R.string.please_wait));
        // The dialog cannot be cancelled. It closes only when the poller sees the target network,
        // so it stays open if the device never joins, until the screen is closed.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A new Handler is made on each call. It posts to the looper of the calling thread, here
        // the UI thread.
        handler = new Handler();
        // polls every second until the device has joined the chosen network
        connectionChecker = new Runnable() {
            @Override
            @SuppressLint("LongLogTag")
            public void run() {
                // The runnable reposts itself before checking, so it keeps polling until
                // removeCallbacks cancels that pending post, on success or in onDestroy.
                handler.postDelayed(this, 1000);
                // Success needs three things: a non-null WifiInfo, a connected Wi-Fi NetworkInfo,
                // and a network id equal to networkId. Example: being connected to another saved
                // network only logs and keeps polling.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.isConnected()) {
                        if (wifiInfo.getNetworkId() == networkId) {
                            progressDialog.dismissWithAnimation();
                            // The new WifiInfo is stored, so a later forget removes this network's
                            // id.
                            SharedState.connectionInfo = wifiInfo;
                            connection.setConnected(true);
                            // Starts reloading IP data for the new connection, then redraws the
                            // screen in the connected state.
                            NetworkUtils.loadIpAllData(getApplicationContext());
                            updateConnectionUi();
                            // Removes the post queued at the top of this run, which ends the loop.
                            handler.removeCallbacks(connectionChecker);
                        } else
                            Log.e("Wifi is not connected", "");
                    } else Log.e("Right now it is not connected", "");
                } else Log.e("Wifi info is null", "");
            }
        };
        // The first check runs one second after the join request.
        handler.postDelayed(connectionChecker, 1000);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like Back, which finishes this activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Must run before any method that reads these fields. Each id has to exist in
     * activity_password.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        signalImage = findViewById(R.id.image_signal);
        signalText = findViewById(R.id.text_signal);
        ssidText = findViewById(R.id.ssid_text_view);
        macAddressText = findViewById(R.id.mac_address);
        connectedText = findViewById(R.id.connected_text_view);
        ipTitleText = findViewById(R.id.ip_title);
        externalIpText = findViewById(R.id.external_ip);
        countryText = findViewById(R.id.country);
        hostNameText = findViewById(R.id.host_name);
        ispText = findViewById(R.id.service_provider);
        connectionLayout = findViewById(R.id.connection_linear);
        actionButton = findViewById(R.id.bottom_btn);
        spinner = findViewById(R.id.spinner);
        passwordText = findViewById(R.id.text_password);
        generatorLayout = findViewById(R.id.linear_generator);
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);

    }

    /**
     * Maps signal strength 1 to 5 to a bitmap, tint and label. Levels 1 and 2 share the low bitmap
     * with different tints. Any other value leaves the image and text as the layout set them.
     */
    private void updateSignalIcon() {
        switch (connection.getSignalStrength()) {
            case 1: {
                signalImage.setColorFilter(getResources().getColor(R.color.poor_signal));
                signalImage.setImageBitmap(lowSignalBitmap);
                signalText.setText(R.string.very_poor);
                break;
            }

            case 2: {
                signalImage.setColorFilter(getResources().getColor(R.color.low_signal));
                signalImage.setImageBitmap(lowSignalBitmap);
                signalText.setText(R.string.poor);
                break;
            }
            case 3: {
                signalImage.setColorFilter(getResources().getColor(R.color.normal_signal));
                signalImage.setImageBitmap(normalSignalBitmap);
                signalText.setText(R.string.good);
                break;
            }

            case 4: {
                signalImage.setColorFilter(getResources().getColor(R.color.good_signal));
                signalImage.setImageBitmap(goodSignalBitmap);
                signalText.setText(R.string.very_good);
                break;
            }
            case 5: {
                signalImage.setColorFilter(getResources().getColor(R.color.full_signal));
                signalImage.setImageBitmap(fullSignalBitmap);
                signalText.setText(R.string.excelent);
                break;
            }

        }
    }

    private void loadSignalBitmaps() {
        fullSignalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.full_signal);
        goodSignalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.good_signal);
        normalSignalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.normal_signal);
        lowSignalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.low_signal);

    }

    // configured SSIDs are stored wrapped in quotes
    private boolean isNetworkSaved() {
        // The first configured entry whose SSID matches wins, and its id goes into networkId for
        // connectToNetwork.
        // The list is null while Wi-Fi is switched off, and then no network counts as saved.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) for (WifiConfiguration config : configs) {
            // Example: a network named Home matches a configured entry whose SSID is "Home" with
            // the quotes included.
            if (config.SSID != null && config.SSID.equals("\"" + connection.getSsid() + "\"")) {
                networkId = config.networkId;
                return true;
            }
        }
        // -1 marks no match. The button only connects after a true result.
        networkId = -1;
        return false;
    }

    /**
     * Seven labels, one for each spinner position 0 to 6 that selects a password length.
     */
    private void populateSecurityTypes() {
        securityTypes.add("WEP 128bit");
        securityTypes.add("WEP 152bit");
        securityTypes.add("WEP 256bit");
        securityTypes.add("WPA 64bit");
        securityTypes.add("WPA 160bit");
        securityTypes.add("WPA 256bit");
        securityTypes.add("WPA 540bit");
    }

    //endregion

    @Override
    public void onBackPressed() {
        // Only delegates to the default handler, which finishes the activity.
        super.onBackPressed();
    }
}

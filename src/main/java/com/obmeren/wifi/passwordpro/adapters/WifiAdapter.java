/*
 * Shows scanned Wi-Fi networks as rows with SSID, security type, a signal icon tinted by strength
 * and a connected mark. Binding clamps each network's signal strength into the 1 to 5 range and
 * uses it as an index into two parallel tables of icons and colours. A tap hands the chosen
 * network to the next screen through the static SharedState.currentNetwork, which must be set
 * before PasswordActivity starts because the intent carries nothing.
 */
package com.obmeren.wifi.passwordpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeren.wifi.passwordpro.R;
import com.obmeren.wifi.passwordpro.activities.PasswordActivity;
import com.obmeren.wifi.passwordpro.data.SharedState;
import com.obmeren.wifi.passwordpro.e.WifiInfo2;

import java.util.ArrayList;

/**
 * One row a scanned network. Tapping a row makes its network SharedState.currentNetwork and opens
 * PasswordActivity for it.
 */
public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.ViewHolder> {
    // signal levels 1 to 5, as PasswordActivity shows them
    private static final int[] SIGNAL_ICONS = {R.drawable.low_signal, R.drawable.low_signal,
            R.drawable.normal_signal, R.drawable.good_signal, R.drawable.full_signal};
    /**
     * Parallel to SIGNAL_ICONS and indexed the same way, so levels 1 and 2 share an icon but
     * differ in colour.
     */
    private static final int[] SIGNAL_COLORS = {R.color.poor_signal, R.color.low_signal,
            R.color.normal_signal, R.color.good_signal, R.color.full_signal};

    private final Context context;
    private ArrayList<WifiInfo2> wifiModelArrayList;

    public WifiAdapter(Context context, ArrayList<WifiInfo2> wifiModelArrayList) {
        this.context = context;
        this.wifiModelArrayList = wifiModelArrayList;
    }

    public ArrayList<WifiInfo2> getWifiModelArrayList() {
        // Returns the live list, so edits made through it change what the adapter shows once it is
        // notified.
        return wifiModelArrayList;
    }

    public void setWifiModelArrayList(ArrayList<WifiInfo2> wifiModelArrayList) {
        this.wifiModelArrayList = wifiModelArrayList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WifiInfo2 wifi = wifiModelArrayList.get(position);
        holder.ssidText.setText(wifi.getSsid());
        holder.securityText.setText(wifi.getSecurityType());
        // Clamping keeps the index inside both five-entry tables: a strength of 0 becomes index 0,
        // 3 becomes 2, and 7 becomes 4.
        int level = Math.max(1, Math.min(5, wifi.getSignalStrength())) - 1;
        holder.signalImage.setImageResource(SIGNAL_ICONS[level]);
        holder.signalImage.setColorFilter(ContextCompat.getColor(context, SIGNAL_COLORS[level]));
        holder.connectedText.setVisibility(wifi.isConnected() ? View.VISIBLE : View.GONE);
        // The listener is set anew on each bind and captures this position's network, so a
        // recycled row opens the network it now shows, not the one it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedState.currentNetwork = wifi;
                context.startActivity(new Intent(context, PasswordActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any scan finishes.
        return wifiModelArrayList == null ? 0 : wifiModelArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ssidText;
        final TextView securityText;
        final ImageView signalImage;
        final TextView connectedText;

        ViewHolder(View itemView) {
            super(itemView);
            ssidText = itemView.findViewById(R.id.wifi_ssid);
            securityText = itemView.findViewById(R.id.wifi_security);
            signalImage = itemView.findViewById(R.id.wifi_signal_image);
            connectedText = itemView.findViewById(R.id.wifi_connected);
        }
    }
}

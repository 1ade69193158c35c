/*
 * Binds a list of DeviceInfo records to RecyclerView rows inflated from R.layout.item_device, one
 * row per entry. The list is held by reference and replaced whole through setDeviceModelArrayList,
 * which redraws every row. A null list shows nothing. Each ViewHolder looks up its five text views
 * once, so binding only copies fields into them.
 */
package com.obmeren.wifi.passwordpro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeren.wifi.passwordpro.R;
import com.obmeren.wifi.passwordpro.e.DeviceInfo;

import java.util.ArrayList;

/** One row a device of the local network: name, IP, MAC, vendor, and a mark on the router. */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<DeviceInfo> deviceModelArrayList;

    public DeviceAdapter(Context context, ArrayList<DeviceInfo> deviceModelArrayList) {
        this.context = context;
        // The list is kept as given, not copied, so changes made to it elsewhere appear only after
        // a notify call.
        this.deviceModelArrayList = deviceModelArrayList;
    }

    public void setDeviceModelArrayList(ArrayList<DeviceInfo> deviceModelArrayList) {
        this.deviceModelArrayList = deviceModelArrayList;
        // Replacing the list invalidates every position, so all rows rebind rather than animating
        // single changes.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceInfo device = deviceModelArrayList.get(position);
        holder.nameText.setText(device.getDeviceName());
        holder.ipText.setText(device.getDeviceIP());
        holder.macText.setText(device.getDeviceMAC());
        holder.vendorText.setText(device.getDeviceCompany());
        // Visibility is set both ways on every bind because holders are reused: a row that showed
        // the router mark must lose it when it is rebound to another device.
        holder.routerText.setVisibility(device.isRouterDevice() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any device data
        // arrives.
        return deviceModelArrayList == null ? 0 : deviceModelArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView ipText;
        final TextView macText;
        final TextView vendorText;
        final TextView routerText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.device_name);
            ipText = itemView.findViewById(R.id.device_ip);
            macText = itemView.findViewById(R.id.device_mac);
            vendorText = itemView.findViewById(R.id.device_vendor);
            routerText = itemView.findViewById(R.id.device_router);
        }
    }
}

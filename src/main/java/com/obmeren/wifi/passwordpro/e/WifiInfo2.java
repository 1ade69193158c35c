/*
 * Holds what is known about one Wi-Fi network: SSID, MAC, security type, a connected flag, signal
 * as dBm text and as an int, channel and MHz text. It is Serializable, so all its fields, strings,
 * an int and a boolean, can be written with Java serialization.
 */
package com.obmeren.wifi.passwordpro.e;

import java.io.Serializable;

public class WifiInfo2 implements Serializable {
    private String ssid;
    private String macAddress;
    private String securityType;
    private boolean connected;
    /**
     * Kept as text apart from the int signalStrength; the two are set separately and nothing here
     * keeps them in step.
     */
    private String dbm;
    private int signalStrength;
    private String channel;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDbm(String dbm) {
        this.dbm = dbm;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMhz(String mhz) {
        this.mhz = mhz;
    }

    private String mhz;
}

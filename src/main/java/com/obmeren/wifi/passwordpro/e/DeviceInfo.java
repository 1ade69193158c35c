/*
 * Holds one network device's name, MAC, IP, company, two country texts and a router flag, as plain
 * values with no checks.
 */
package com.obmeren.wifi.passwordpro.e;

public class DeviceInfo {
    private String deviceName;
    private String deviceMac;
    private String deviceIp;
    private String deviceCompany;
    private String manufactureCountry;
    private String countryAddress;

    public boolean isRouterDevice() {
        return isRouterDevice;
    }

    public void setRouterDevice(boolean routerDevice) {
        isRouterDevice = routerDevice;
    }

    /**
     * Defaults to false, so a device counts as not the router until setRouterDevice(true) is
     * called; it sits below its accessors but is an ordinary field.
     */
    private boolean isRouterDevice;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The MAC and IP accessors use upper-case suffixes while the fields are deviceMac and
     * deviceIp; the strings are stored exactly as given.
     */
    public String getDeviceMAC() {
        return deviceMac;
    }

    public void setDeviceMAC(String DeviceMAC) {
        this.deviceMac = DeviceMAC;
    }

    public String getDeviceIP() {
        return deviceIp;
    }

    public void setDeviceIP(String DeviceIP) {
        this.deviceIp = DeviceIP;
    }

    public String getDeviceCompany() {
        return deviceCompany;
    }

    public void setDeviceCompany(String deviceCompany) {
        this.deviceCompany = deviceCompany;
    }

    public void setDeviceManufactureCountry(String manufactureCountry) {
        this.manufactureCountry = manufactureCountry;
    }

    public void setDeviceCountryAddress(String countryAddress) {
        this.countryAddress = countryAddress;
    }
}

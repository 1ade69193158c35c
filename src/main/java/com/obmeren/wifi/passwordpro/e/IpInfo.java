/*
 * Carries an internal and an external IP address with the country, location, ISP and host name
 * that go with them; IpInfoParser fills every field except internalIp.
 */
package com.obmeren.wifi.passwordpro.e;

public class IpInfo {
    /**
     * Set only through setInternalIP; IpInfoParser never writes it, so a parsed IpInfo has it null
     * until a caller sets it.
     */
    private String internalIp;
    private String externalIp;
    private String countryCode;
    private String countryName;
    private String location;
    private String isp;
    private String hostName;

    public String getInternalIP() {
        return internalIp;
    }

    public void setInternalIP(String internalIP) {
        this.internalIp = internalIP;
    }

    /**
     * Spelled with a double l, as is its setter, and callers must use that spelling.
     */
    public String getExternallIP() {
        return externalIp;
    }

    public void setExternallIP(String externalIP) {
       this.externalIp = externalIP;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}

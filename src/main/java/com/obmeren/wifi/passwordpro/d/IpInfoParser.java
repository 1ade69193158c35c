/*
 * Parses a JSON object text into an IpInfo with the external IP, country code, location, host name
 * and ISP, plus a country name derived from the code.
 */
package com.obmeren.wifi.passwordpro.d;

import com.obmeren.wifi.passwordpro.e.IpInfo;

import java.util.Locale;

import org.json.JSONObject;

public class IpInfoParser {
    public static IpInfo parseJsonIpModel(String jsonString) {
        IpInfo ipInfo = new IpInfo();
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            String ip = jsonObject.getString("YourFuckingIPAddress");
            String countryCode = jsonObject.getString("YourFuckingCountryCode");

            // A locale with only the country set yields that country's name in the default locale,
            // e.g. "FR" gives "France" under English.
            Locale locale = new Locale("", countryCode);
            String countryName = locale.getDisplayCountry();

            String location = jsonObject.getString("YourFuckingLocation");
            String hostName = jsonObject.getString("YourFuckingHostname");
            String isp = jsonObject.getString("YourFuckingISP");

            ipInfo.setExternallIP(ip);
            ipInfo.setCountryCode(countryCode);
            ipInfo.setCountryName(countryName);
            ipInfo.setLocation(location);
            ipInfo.setHostName(hostName);
            ipInfo.setIsp(isp);

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return ipInfo;
    }
}

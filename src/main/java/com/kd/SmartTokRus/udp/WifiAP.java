package com.kd.SmartTokRus.udp;

import android.net.wifi.ScanResult;

/**
 * One access point offered for the module set-up. rssi is a signal level 0..3 (3 = strongest) and
 * security 0 means an open network.
 */
public class WifiAP {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    public String ssid;
    public String bssid;
    public int rssi;
    public String auth;
    public int security;
    public ScanResult info;

    /**
     * @param auth ScanResult.capabilities, e.g. "[WPA2-PSK-CCMP][ESS]"
     */
    public int getSecurity(String auth) {
        if (auth == null) {
            return SECURITY_NONE;
        }
        if (auth.contains("WEP")) {
            return SECURITY_WEP;
        }
        if (auth.contains("PSK") || auth.contains("SAE")) {
            return SECURITY_PSK;
        }
        if (auth.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
}

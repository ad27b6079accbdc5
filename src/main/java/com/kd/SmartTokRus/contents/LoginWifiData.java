package com.kd.SmartTokRus.contents;

/**
 * One Wi-Fi row: the network name and its signal level in dBm, which picks the bar icon.
 */
public class LoginWifiData {
    private String name;
    private int rssi;

    public LoginWifiData(String name, int rssi) {
        this.name = name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }
}

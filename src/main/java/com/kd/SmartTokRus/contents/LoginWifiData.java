package com.kd.SmartTokRus.contents;

/**
 * One Wi-Fi row: the network name and its signal level in dBm, which picks the bar icon.
 */
public class LoginWifiData {
    private String name;
    private int imgId;

    public LoginWifiData(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public String getName() {
        return name;
    }

    public int getImgId() {
        return imgId;
    }
}

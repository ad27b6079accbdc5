/*
 * Stand-in for the BluFi provisioning client library the app was built against: not served by Maven
 * Central. Only the members this app calls, written from its callers and the public BluFi frame format.
 */
package blufi.espressif.response;

/**
 * One access point seen by the module. The client never requests a scan.
 */
public class BlufiScanResult {
    String ssid;
    int rssi;

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "ssid: " + ssid + ", rssi: " + rssi;
    }
}

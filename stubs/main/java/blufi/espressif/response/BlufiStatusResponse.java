/*
 * Stand-in for the BluFi provisioning client library the app was built against: not served by Maven
 * Central. Only the members this app calls, written from its callers and the public BluFi frame format.
 */
package blufi.espressif.response;

/**
 * The module's Wi-Fi station state. The client never requests it.
 */
public class BlufiStatusResponse {
    String staSSID;
    /** 0 = connected. */
    int staConnectionStatus;

    public String getStaSSID() {
        return staSSID;
    }

    public int getStaConnectionStatus() {
        return staConnectionStatus;
    }

    public String generateValidInfo() {
        return "sta ssid: " + staSSID + ", sta connection status: " + staConnectionStatus;
    }
}

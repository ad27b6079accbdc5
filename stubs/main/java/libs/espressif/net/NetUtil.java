/*
 * Stand-in for the Android helper library of the BLE module's maker that the app was built
 * against: not served by Maven Central. Only the members this app calls, written from its callers.
 */
package libs.espressif.net;

public class NetUtil {
    /**
     * @param frequency a Wi-Fi channel frequency in MHz
     */
    public static boolean is24GHz(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }
}

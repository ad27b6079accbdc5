/*
 * Stand-in for what the phone's own radios report to the app, through Robolectric's WifiManager
 * and LocationManager shadows: the access points its Wi-Fi scan sees (the module's "NR" + 7
 * characters access point, home networks), the network it is joined to, and location (GPS) on
 * with the app allowed to use it. Call inside a Robolectric test.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class PhoneWifi {

    private PhoneWifi() {
    }

    /** An access point on 2.4 GHz; capabilities as Android gives them, e.g. "[WPA2-PSK-CCMP][ESS]" or "[ESS]". */
    public static ScanResult ap(String ssid, String bssid, int rssi, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.level = rssi;
        r.capabilities = capabilities;
        r.frequency = 2437;
        return r;
    }

    /** What the phone's next Wi-Fi scans find. */
    public static void sees(ScanResult... aps) {
        shadowOf(wifi()).setScanResults(Arrays.asList(aps));
    }

    /** The network the phone is joined to (WifiInfo reports it quoted). */
    public static void joined(ScanResult ap) {
        shadowOf(wifi()).setConnectionInfo(new WifiInfo.Builder()
                .setSsid(ap.SSID.getBytes(StandardCharsets.UTF_8)).setBssid(ap.BSSID).setRssi(ap.level).setNetworkId(1).build());
    }

    public static void locationOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static WifiManager wifi() {
        return RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    }
}

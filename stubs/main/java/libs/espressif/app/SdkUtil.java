/*
 * Stand-in for the Android helper library of the BLE module's maker that the app was built
 * against: not served by Maven Central. Only the members this app calls, written from its callers.
 */
package libs.espressif.app;

import android.os.Build;

public class SdkUtil {
    public static boolean isAtLeastL_21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isAtLeastM_23() {
        return Build.VERSION.SDK_INT >= 23;
    }
}

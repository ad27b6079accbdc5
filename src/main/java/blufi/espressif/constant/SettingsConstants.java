/*
 * Holds string constants naming one shared-preferences file and two keys stored in it.
 */
package blufi.espressif.constant;

public class SettingsConstants {
    public static final String PREF_SETTINGS_NAME = "esp_settings";
    public static final String PREF_SETTINGS_KEY_BLE_PREFIX = "esp_settings_ble_prefix";
    public static final String PREF_SETTINGS_KEY_MTU_LENGTH = "esp_settings_mtu_length";
}

/*
 * Stand-in for the BluFi provisioning client library the app was built against: not served by Maven
 * Central. Only the members this app calls, written from its callers and the public BluFi frame format.
 */
package blufi.espressif.constant;

import java.util.UUID;

public class BlufiConstants {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    /** Phone to device. */
    public static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    /** Device to phone. */
    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
}

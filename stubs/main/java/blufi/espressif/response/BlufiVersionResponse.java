/*
 * Stand-in for the BluFi provisioning client library the app was built against: not served by Maven
 * Central. Only the members this app calls, written from its callers and the public BluFi frame format.
 */
package blufi.espressif.response;

/**
 * The module's protocol version. The client never requests it.
 */
public class BlufiVersionResponse {
    int major;
    int minor;

    public String getVersionString() {
        return major + "." + minor;
    }
}

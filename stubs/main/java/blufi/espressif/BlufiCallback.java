/*
 * Stand-in for the BluFi provisioning client library the app was built against: not served by Maven
 * Central. Only the members this app calls, written from its callers and the public BluFi frame format.
 */
package blufi.espressif;

import java.util.List;

import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

/**
 * Events of a BlufiClient. The client fires onGattNotification, onReceiveCustomData,
 * onPostCustomDataResult, onError and onGattClose; the others are declared for the app's overrides.
 */
public abstract class BlufiCallback {

    public void onNegotiateSecurityResult(BlufiClient client, int status) {
    }

    public void onConfigureResult(BlufiClient client, int status) {
    }

    public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
    }

    public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
    }

    public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
    }

    /**
     * Called first for every complete notification; returning true stops further dispatch.
     */
    public boolean onGattNotification(BlufiClient client, int pkgType, int subType, byte[] data) {
        return false;
    }

    /**
     * @param data the payload given to postCustomData; status 0 when every frame was written
     */
    public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
    }

    public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
    }

    public void onError(BlufiClient client, int errCode) {
    }

    public void onGattClose(BlufiClient client) {
    }
}

/*
 * Stand-in for the renamed BluFi provisioning client library the app was built against: not served by Maven
 * Central. Only the members this app calls, written from its callers and the public BluFi frame format.
 */
package selsaria.espressif;

import java.util.List;

import selsaria.espressif.response.SelsariaScanResult;
import selsaria.espressif.response.SelsariaStatusResponse;
import selsaria.espressif.response.SelsariaVersionResponse;

/**
 * Events of a SelsariaClient. The client fires onGattNotification, onReceiveCustomData,
 * onPostCustomDataResult, onError and onGattClose; the others are declared for the app's overrides.
 */
public abstract class SelsariaCallback {

    public void onNegotiateSecurityResult(SelsariaClient client, int status) {
    }

    public void onConfigureResult(SelsariaClient client, int status) {
    }

    public void onDeviceStatusResponse(SelsariaClient client, int status, SelsariaStatusResponse response) {
    }

    public void onDeviceScanResult(SelsariaClient client, int status, List<SelsariaScanResult> results) {
    }

    public void onDeviceVersionResponse(SelsariaClient client, int status, SelsariaVersionResponse response) {
    }

    /**
     * Called first for every complete notification; returning true stops further dispatch.
     */
    public boolean onGattNotification(SelsariaClient client, int pkgType, int subType, byte[] data) {
        return false;
    }

    /**
     * @param data the payload given to postCustomData; status 0 when every frame was written
     */
    public void onPostCustomDataResult(SelsariaClient client, int status, byte[] data) {
    }

    public void onReceiveCustomData(SelsariaClient client, int status, byte[] data) {
    }

    public void onError(SelsariaClient client, int errCode) {
    }

    public void onGattClose(SelsariaClient client) {
    }
}

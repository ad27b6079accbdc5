/*
 * Wraps a BLE scan for one activity. scanBLE(true) starts the LE scanner and arms the delayed
 * scanEnd; scanBLE(false) stops it and is reached from that timer, from the timeout broadcast or
 * from the caller. Scan results pass through onFound, which filters them by name prefix. Found
 * devices, errors and scan-state reports go through post so they land on the main thread.
 * isScanning and scanner are the shared state that keep start and stop paired.
 * registerbluetoothReceiver must come before a scan for the broadcast to be able to end it, and
 * unRegisterbluetoothReceiver tears down both the scan and the receiver.
 */
package com.kd.SmartTokRus.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Scans for BLE devices whose name starts with a prefix. Found devices and the scan state
 * (STATE_SCAN_START, STATE_SCAN_END) reach the listener on the main thread. The scan ends by itself
 * after SCAN_PERIOD, or when the callers' timeout broadcast ACTION_SEARCH_TIME_OUT arrives.
 */
public class KDBlueToothManager {

    public interface BluetoothListener {
        void onNoModule();

        void onBluetoothState(int state);

        void onFindDevices(BluetoothDevice device);

        void onReceiveData(byte[] value);

        void onError(int state);
    }

    /**
     * Values passed to onBluetoothState; onError instead receives the ScanCallback failure code.
     */
    public static final int STATE_SCAN_START = 6;
    public static final int STATE_SCAN_END = 7;

    public static final int REQUEST_ACTIVE_BLUETOOTH_DEVICE = 1002;

    public static final String ACTION_SEARCH_TIME_OUT = "airone.permission.BLE_SEARCH_TIME_OUT";

    /**
     * Ten seconds, in milliseconds, before scanEnd stops a scan started by scanBLE(true).
     */
    private static final long SCAN_PERIOD = 10000;

    private final Activity activity;
    private final String namePrefix;
    private final BluetoothListener listener;
    private final BluetoothAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BluetoothLeScanner scanner;
    private boolean isScanning = false;
    private boolean isRegistered = false;

    /**
     * The filter holds only this action, so the check guards against nothing else reaching
     * onReceive.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SEARCH_TIME_OUT.equals(intent.getAction())) {
                scanBLE(false);
            }
        }
    };

    /**
     * Kept as a single instance so scanBLE can cancel a pending stop with removeCallbacks before
     * arming a new one.
     */
    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            scanBLE(false);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onFound(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onFound(result);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            post(new Runnable() {
                @Override
                public void run() {
                    // A failed start leaves nothing to stop, so only the flag is cleared before
                    // the error and the end state are reported.
                    isScanning = false;
                    listener.onError(errorCode);
                    listener.onBluetoothState(STATE_SCAN_END);
                }
            });
        }
    };

    public KDBlueToothManager(Activity activity, String namePrefix, BluetoothListener listener) {
        this.activity = activity;
        this.namePrefix = namePrefix;
        this.listener = listener;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is missing. A device without
        // Bluetooth leaves adapter null, which isBluetoothActive and setBluetoothEnable test for.
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Reported at once: the caller checks for it right after construction.
            listener.onNoModule();
        }
    }

    public void registerbluetoothReceiver() {
        // Guarded so a second call does not register the same receiver twice.
        if (isRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_SEARCH_TIME_OUT);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        isRegistered = true;
    }

    /**
     * Safe to call twice or without a register. A running scan is stopped without a state report,
     * since its timeout broadcast can no longer be heard.
     */
    public void unRegisterbluetoothReceiver() {
        // scanner is non-null whenever isScanning is true, because the flag is set only after
        // getBluetoothLeScanner returned a scanner.
        if (isScanning) {
            scanner.stopScan(scanCallback);
            isScanning = false;
        }
        if (isRegistered) {
            activity.unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

    public boolean isBluetoothActive() {
        return adapter != null && adapter.isEnabled();
    }

    public void scanBLE(boolean enable) {
        if (enable) {
            // Starting while a scan runs, or with Bluetooth off, does nothing and reports no
            // state.
            if (isScanning || !isBluetoothActive()) {
                return;
            }
            scanner = adapter.getBluetoothLeScanner();
            // With no LE scanner the call returns quietly and isScanning stays false.
            if (scanner == null) {
                return;
            }
            isScanning = true;
            // The start state is reported before startScan, so it reaches the listener ahead of
            // the found devices, which are posted later.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBluetoothState(STATE_SCAN_START);
                }
            });
            scanner.startScan(scanCallback);
            // A stop still pending from an earlier scan, for example one ended by the broadcast,
            // is cancelled so it cannot cut this scan short; the new timer then counts a full
            // SCAN_PERIOD.
            mainHandler.removeCallbacks(scanEnd);
            mainHandler.postDelayed(scanEnd, SCAN_PERIOD);
        } else if (isScanning) {
            scanner.stopScan(scanCallback);
            isScanning = false;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBluetoothState(STATE_SCAN_END);
                }
            });
        }
    }

    /**
     * Asks the user to switch Bluetooth on; the answer returns to the activity with request code
     * REQUEST_ACTIVE_BLUETOOTH_DEVICE. No caller switches it off.
     */
    public void setBluetoothEnable(boolean enable) {
        if (enable && adapter != null && !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ACTIVE_BLUETOOTH_DEVICE);
        }
    }

    private void onFound(ScanResult result) {
        final BluetoothDevice device = result.getDevice();
        // The advertised name from the scan record is preferred, with the device's cached name as
        // the fallback, and nameless devices are dropped. No de-duplication is done, so the same
        // device may be reported once per advertisement received.
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = device.getName();
        }
        if (name != null && name.startsWith(namePrefix)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFindDevices(device);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        // On the main thread the runnable runs at once and keeps its order with the caller's own
        // steps; from a binder thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

/*
 * connect registers a network-state receiver, arms a timeout and enables the saved configuration
 * whose quoted SSID matches the scan result. The listener, the receiver registration and the
 * timeout form one session, which onDestroy tears down. Whichever comes first, a matching
 * connected broadcast or the timeout, calls finish; finish ends the session, then reports success
 * or failure, then onFinished.
 */
package com.kd.SmartTokRus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Joins a network the phone already has a configuration for and reports the outcome on the main
 * thread. A network without one fails at once: the caller then builds its configuration
 * (WiFiListActivity.connectWifi).
 */
public class WiFiConnecter {

    public interface ActionListener {
        void onStarted(String bssid);

        void onSuccess(WifiInfo info);

        void onFailure();

        void onFinished(boolean result);
    }

    private static final long TIMEOUT = 15000L;

    private Context context;
    private WifiManager wifiManager;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ActionListener listener;
    private String ssid;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Android reports the SSID wrapped in double quotes, which is why connect stores ssid
            // quoted. A broadcast for another network, or one that is not yet connected, is
            // ignored and the timer keeps running.
            if (info != null && info.isConnected() && wifiInfo != null && ssid.equals(wifiInfo.getSSID())) {
                finish(wifiInfo);
            }
        }
    };

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public WiFiConnecter(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The password is not used: only saved configurations are joined here.
     */
    public void connect(ScanResult result, String password, ActionListener listener) {
        // Ends any earlier session first, so its receiver and timeout cannot report into this one.
        onDestroy();
        this.listener = listener;
        ssid = "\"" + result.SSID + "\"";
        listener.onStarted(result.BSSID);
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // If no matching connection arrives within the 15 seconds, the timeout makes finish report
        // failure.
        handler.postDelayed(timeout, TIMEOUT);

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration conf : configs) {
                // Only the first saved entry that enableNetwork accepts is used; passing true
                // disables the other networks so the phone moves to this one.
                if (ssid.equals(conf.SSID) && wifiManager.enableNetwork(conf.networkId, true)) {
                    wifiManager.reconnect();
                    return;
                }
            }
        }
        // With no usable configuration, the pending timeout is replaced by an immediate post, so
        // the failure still arrives on the main thread after connect returns.
        handler.removeCallbacks(timeout);
        handler.post(timeout);
    }

    public void onDestroy() {
        // listener doubles as the session-active flag, so a repeated call does not unregister the
        // receiver a second time.
        if (listener != null) {
            listener = null;
            handler.removeCallbacks(timeout);
            context.unregisterReceiver(receiver);
        }
    }

    private void finish(WifiInfo info) {
        // The listener is copied before onDestroy clears it, so teardown happens before the
        // callbacks run, and a late broadcast or timeout finds null and returns.
        ActionListener current = listener;
        onDestroy();
        if (current == null) {
            return;
        }
        if (info != null) {
            current.onSuccess(info);
        } else {
            current.onFailure();
        }
        current.onFinished(info != null);
    }
}

package com.kd.SmartTokRus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Runs one Wi-Fi scan and hands its results to the listener on the main thread.
 */
public class WiFiScanner {

    public interface WiFiScanListener {
        void onFinished(List<ScanResult> results);
    }

    private Context context;
    private WifiManager wifiManager;
    private WiFiScanListener listener;

    // A receiver registered without a handler runs on the main thread.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            deliver();
        }
    };

    public WiFiScanner(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void scan(WiFiScanListener listener) {
        onDestroy();
        this.listener = listener;
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // A refused scan (the system limits how often apps scan) sends no broadcast, so the last
        // results are handed over instead.
        if (!wifiManager.startScan()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
    }

    public void onDestroy() {
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(receiver);
        }
    }

    private void deliver() {
        WiFiScanListener current = listener;
        onDestroy();
        if (current != null) {
            current.onFinished(wifiManager.getScanResults());
        }
    }
}

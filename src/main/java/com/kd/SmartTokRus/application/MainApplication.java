/*
 * Both toast methods funnel into showToast, which posts the toast to a handler bound to the main
 * looper. A worker thread therefore never touches the UI directly, and the toast uses the
 * application context, so it does not depend on any activity being alive.
 */
package com.kd.SmartTokRus.application;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.kd.SmartTokRus.activity.common.ErrorReportingActivity;
import com.kd.SmartTokRus.common.MyGlobals;

/**
 * The app's Application class (the manifest's android:name). It installs the error-report
 * handler and shows toasts for callers on any thread.
 */
public class MainApplication extends MyGlobals {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed in onCreate, which runs before any activity starts, so failures in every
        // screen reach the error-report handler.
        ErrorReportingActivity.SetUncaughtExceptionHandler(this);
    }

    public void showToastShort(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToastLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(final String text, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.this, text, duration).show();
            }
        });
    }
}

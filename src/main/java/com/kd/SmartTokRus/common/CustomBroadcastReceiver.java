/*
 * Wraps a broadcast receiver so it can be registered with either a context passed on each call or
 * one kept from the constructor, and records whether the last call registered or unregistered it.
 * Platform exceptions are caught, so these methods never throw to the caller.
 */
package com.kd.SmartTokRus.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class CustomBroadcastReceiver extends BroadcastReceiver {

    private Context context;
    private boolean isRegister;

    public boolean isRegister() {
        return isRegister;
    }

    public void registerReceiver(Context context, IntentFilter filter) {
        try {
            context.registerReceiver(this, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRegister = false;
    }

    public CustomBroadcastReceiver(Context context) {
        super();
        this.context = context;
    }

    public void registerReceiver(IntentFilter filter) {
        if (this.context != null) {
            registerReceiver(this.context, filter);
        }
    }

    public void unregisterReceiver() {
        if (this.context != null) {
            unregisterReceiver(this.context);
        }
    }

    public CustomBroadcastReceiver() {
        super();
    }

    @Override
    protected void finalize() throws Throwable {
        // Does nothing when the no-argument constructor was used, because no context was kept.
        unregisterReceiver();
        super.finalize();
    }
}

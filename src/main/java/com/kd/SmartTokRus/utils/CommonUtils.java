package com.kd.SmartTokRus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.kd.SmartTokRus.R;

/**
 * One shared progress dialog, toasts and logging for the module set-up screens. Callers run on GATT
 * binder threads and handler threads, so every UI step is posted to the main looper.
 */
public class CommonUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Dialog progressDialog;

    /**
     * Set at once by displayProgress and DismissConnectDialog, so IsRunningProgress answers before
     * the posted UI step has run.
     */
    private static volatile boolean isProgress = false;

    public static void customLog(String tag, String msg, int priority) {
        Log.println(priority, tag, msg);
    }

    public static boolean IsRunningProgress() {
        return isProgress;
    }

    public static void displayProgress(final Activity activity) {
        isProgress = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isProgress || activity.isFinishing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = Utils.getDefaultWaitDialog(activity, null, activity.getString(R.string.popup_msg_processing));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    public static void DismissConnectDialog() {
        isProgress = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    return;
                }
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The activity that showed it is already gone.
                }
                progressDialog = null;
            }
        });
    }

    public static void showToastShort(final Context context, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

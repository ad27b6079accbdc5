/*
 * Checks and requests runtime permissions for the activities that extend this one. onResume
 * schedules checkPermissions until a passive check has happened, and after a short delay that runs
 * hasPermissions with prompting on. That either asks the system for the whole set, or, when a
 * rationale is due, shows a confirm dialog whose positive button opens a settings screen through
 * goSettings. The answer comes back through onRequestPermissionsResult or onActivityResult, and
 * isPassiveChecked decides whether either of them runs checkPermissions again. permissionDialog
 * holds the single confirm dialog so that a second one is not stacked on one already showing.
 */
package com.kd.SmartTokRus.activity.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.utils.Utils;

public class PermissionActivity extends BaseActivity {
    /**
     * Request code shared by the runtime permission request and the settings screens opened by
     * goSettings(String), and both result callbacks match on it.
     */
    public static final int REQUEST_PERMISSIONS = 168;
    /**
     * Used only for the fallback application list, opened when the chosen settings screen cannot
     * be started.
     */
    public static final int REQUEST_APP_SETTINGS = 192;

    /**
     * Becomes true in onRequestPermissionsResult once a denied or cancelled result has triggered a
     * recheck. From then on onResume skips checking and onActivityResult does the rechecks.
     */
    public boolean isPassiveChecked = false;

    /**
     * The confirm dialog currently on screen, if any. hasPermissions will not call goSettings
     * while it is showing, and goSettings dismisses an old one before building a new one.
     */
    private AlertDialog permissionDialog = null;

    /**
     * The default set for checkPermissions() and hasPermissions(). hasPermissions walks it from
     * the top and stops at the first entry that is missing, so the order decides which denial is
     * handled.
     */
    public final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,

            Manifest.permission.READ_PHONE_STATE,

            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Once the flag is set, resuming no longer starts a check, and later checks come only from
        // the result callbacks.
        if (!this.isPassiveChecked) {
            checkPermissions();
        }
        super.onResume();
    }

    public void checkPermissions() {
        checkPermissions(this.requiredPermissions);
    }

    public void checkPermissions(final String[] permissions) {
        // The check runs 250 ms later on the looper of the calling thread, which new Handler()
        // requires, so onResume returns before any prompt is raised. Exceptions are printed and
        // dropped, which leaves the screen unchanged.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    PermissionActivity.this.hasPermissions(permissions, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250);
    }

    /**
     * Silent check of the default set: it is true only when every entry is granted, and it never
     * prompts.
     */
    public boolean hasPermissions() {
        return hasPermissions(this.requiredPermissions, false);
    }

    /**
     * Returns at the first permission that is not granted, so at most one prompt or dialog is
     * raised per call. Below API 23 and for an empty array it returns true. With prompt=false
     * it only reports and never prompts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermissions(String[] permissions, boolean prompt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permissionName : permissions) {
                // 다른 앱 위에 그리기 설정
                if (Manifest.permission.SYSTEM_ALERT_WINDOW == permissionName) {
                    return Settings.canDrawOverlays(this);
                }

                // 시스템 설정 변경
                if (Manifest.permission.WRITE_SETTINGS == permissionName) {
                    return Settings.System.canWrite(this);
                }

                if (checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
                    // A rationale is due once the user has denied without choosing not to be asked
                    // again. At that point the user is steered to settings through the dialog
                    // instead of being asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                        if (!prompt) {
                            return false;
                        }
                        if (permissionDialog == null ||
                                !permissionDialog.isShowing()) {
                            // A null permission makes goSettings(String) open the app details
                            // screen.
                            goSettings(null, true);
                        }
                        return false;
                    }
                    if (prompt) {
                        // Requests the whole array, not just the missing entry.
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Results are 0 (granted) or -1 (denied), so a sum of 0 means both were granted; 0 +
            // -1 = -1 triggers one more check. An empty array, from a cancelled request, also
            // re-checks. After that only a return from a settings screen checks again, so a
            // permission refused for good is not asked for over and over.
            if ((grantResults.length <= 0 || (grantResults[0]+grantResults[1]) != 0)
                    && !this.isPassiveChecked) {
                // The flag is set before rechecking so that the result of the recheck cannot start
                // yet another one.
                this.isPassiveChecked = true;
                checkPermissions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_PERMISSIONS comes from the app-details or special settings screen and
        // REQUEST_APP_SETTINGS from the fallback app list.
        if ((requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_APP_SETTINGS) && this.isPassiveChecked) {
            // This runs only after a passive check, because before that onResume already rechecks
            // when the settings screen returns.
            checkPermissions();
        }
        if (resultCode != RESULT_OK) {
            return;
        }
    }

    /**
     * With needDialog it shows the confirm dialog: the negative button finishes this activity and
     * the positive one opens settings for the given permission. Without it, settings opens
     * straight away.
     */
    private void goSettings(final String permission, boolean needDialog) {
        if (needDialog) {
            // Dismissing and clearing the old dialog first keeps one reference, so a replaced
            // dialog is not left on screen.
            if (this.permissionDialog != null) {
                this.permissionDialog.dismiss();
                this.permissionDialog = null;
            }
            this.permissionDialog = confirm(R.string.popup_msg_permission, R.string.btn_name_exit, R.string.btn_name_move, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PermissionActivity.this.finish();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PermissionActivity.this.goSettings(permission);
                }
            });
            return;
        }
        goSettings(permission);
    }

    @SuppressLint({"InlinedApi"})
    @TargetApi(Build.VERSION_CODES.M)
    private void goSettings(String permission) {
        // Picks the overlay or write-settings screen for those two permissions and the app details
        // screen for any other value. Calling equals on the constant lets a null permission fall
        // through to the details screen.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            } else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            }
            // SINGLE_TOP plus EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent
            // apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, REQUEST_PERMISSIONS);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // If the chosen screen cannot be resolved, the general application list opens instead,
            // under REQUEST_APP_SETTINGS.
            Intent appList = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            appList.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            appList.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(appList, REQUEST_APP_SETTINGS);
        }
    }

    @Override
    public AlertDialog confirm(int resId, int cBtn, int oBtn, DialogInterface.OnClickListener ocl, DialogInterface.OnClickListener okl) {
        AlertDialog.Builder popupBuilder = Utils.getOSDefaultDialog(this);
        popupBuilder.setTitle(R.string.agree_alert);
        popupBuilder.setMessage(resId);
        popupBuilder.setNegativeButton(cBtn, ocl);
        popupBuilder.setPositiveButton(oBtn, okl);
        popupBuilder.setCancelable(false);
        AlertDialog alert = popupBuilder.create();
        alert.show();
        return alert;
    }
}

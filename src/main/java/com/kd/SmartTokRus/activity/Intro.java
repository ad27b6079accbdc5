/*
 * Shows a splash screen and, after a 2 s delay, checks for a network connection and the needed
 * permissions before opening LoginMain. With no network it shows a toast and closes itself;
 * without permissions it reveals a prompt, and a click asks for them again. Permission results and
 * returns from the permission or app-settings screens rerun the same check after 500 ms, so every
 * path leads back to one runnable.
 */
package com.kd.SmartTokRus.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.PermissionActivity;
import com.kd.SmartTokRus.activity.login.LoginMain;
import com.kd.SmartTokRus.server.network.http.SocketDelayTimeNetwork;

public class Intro extends PermissionActivity {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_intro);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        isPassiveChecked = true;


        // The same runnable serves this first 2 s delay and the 500 ms retries after permission
        // results.
        new Handler().postDelayed(runnable, 2000);
        SocketDelayTimeNetwork.getUseFlag();
    }

    /**
     * Any click routed here starts the permission request again.
     */
    public void onClick(View v) {
        checkPermissions();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSIONS) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
            // PERMISSION_GRANTED only when both are granted. For example, granted plus denied
            // gives 0 + -1 = -1, and nothing is scheduled.
            if (grantResults.length > 0
                    && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(runnable, 500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // REQUEST_PERMISSIONS and REQUEST_APP_SETTINGS re-check permissions on return. If they are
        // held, go on after 500 ms; otherwise ask again. Other codes go to the superclass.
        if (requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_APP_SETTINGS) {
            if (hasPermissions()) {
                new Handler().postDelayed(runnable, 500);
            } else {
                checkPermissions();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Goes on only when connected; with no network, checkNetWorkState has already scheduled
     * finish, so nothing else is done here. Without permissions, it shows the prompt text and
     * button instead of moving on.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (checkNetWorkState()) {
                if (hasPermissions()) {
                    Intent intent = new Intent( Intro.this, LoginMain.class);
                    startActivity(intent);
                    // Finishing the splash keeps the back key in LoginMain from returning here.
                    finish();
                } else {
                    findViewById(R.id.txtPmt).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnPmt).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Returns true when either the mobile or the wifi network is connected. Otherwise it shows a
     * toast, closes the activity 2 s later and returns false.
     */
    public boolean checkNetWorkState() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A device without a mobile or wifi radio reports no info for it
        if ((mobile == null || !mobile.isConnected()) && (wifi == null || !wifi.isConnected())) {
            // Uses the application context, so the toast does not depend on this activity, which
            // is about to finish.
            Toast.makeText(MainApp, R.string.network_error_01, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return false;
        }

        return true;
    }




}

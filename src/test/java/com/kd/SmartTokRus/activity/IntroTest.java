package com.kd.SmartTokRus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.login.LoginMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class IntroTest extends AppTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the splash and lets its 2 s pass. */
    private Intro start() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        idle(2000);
        return intro;
    }

    /** Withdraws a permission the splash asks for and taps its prompt button. */
    private Intro tapPrompt() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intro intro = start();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.txtPmt).getVisibility());
        intro.findViewById(R.id.btnPmt).performClick();
        idle(250);
        return intro;
    }

    /** J1: with the network up and the permissions held, the splash goes on to LoginMain after 2 s. */
    @Test
    public void splashGoesOnToLogin() {
        Intro intro = start();
        next(LoginMain.class);
        assertTrue(intro.isFinishing());
    }

    /** J1: with no network the splash shows network_error_01 and closes 2 s later. */
    @Test
    public void noNetworkClosesSplash() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Intro intro = start();
        waitToast(R.string.network_error_01);
        idle(2000);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J2: missing permissions show the prompt; its button asks for them; granted, the app goes on. */
    @Test
    public void grantedPermissionsGoOn() {
        Intro intro = tapPrompt();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(Intro.REQUEST_PERMISSIONS, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle(500);
        next(LoginMain.class);
    }

    /** J2: once refused, the prompt gives the settings dialog; granted there, the app goes on on return. */
    @Test
    public void refusedPermissionsLeadToSettings() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Intro intro = tapPrompt();
        assertNull(shadowOf(intro).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.popup_msg_permission), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(intro).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle(500);
        next(LoginMain.class);
    }
}

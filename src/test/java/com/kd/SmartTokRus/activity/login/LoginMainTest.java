package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.StandIns;

public class LoginMainTest extends AppTest {

    private LoginMain typeAndLogin(String id, String pw) {
        LoginMain login = loginMain(id, pw);
        login.login_click(null);
        return login;
    }

    private AlertDialog waitAlert() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** J3: an account the cloud holds logs in and reaches DeviceState. */
    @Test
    public void logInReachesDeviceState() {
        typeAndLogin(StandIns.USER, StandIns.PASSWORD);
        DeviceState state = next(DeviceState.class);
        assertEquals(StandIns.USER, state.getIntent().getStringExtra("UserID"));
    }

    /** J3: an empty or wrong-length id or password stops the log-in before any request, each with its message. */
    @Test
    public void idAndPasswordChecks() {
        typeAndLogin("", StandIns.PASSWORD);
        waitToast(R.string.loginMain_no_id);
        typeAndLogin("abc", StandIns.PASSWORD);
        waitToast(R.string.register_login_length);
        typeAndLogin(StandIns.USER, "");
        waitToast(R.string.loginMain_no_pw);
        typeAndLogin(StandIns.USER, "abcdefghijklm");
        waitToast(R.string.register_login_pw_length);
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J3: a wrong password (code 1) and an unknown ID (code 2) get their messages, and stay on LoginMain. */
    @Test
    public void wrongPasswordGivesItsMessage() {
        typeAndLogin(StandIns.USER, "wrong123");
        waitToast(R.string.loginMain_error01);
        typeAndLogin("nobody", StandIns.PASSWORD);
        waitToast(R.string.loginMain_error02);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J3: with the cloud out of reach the log-in ends in the loginMain_error_alert dialog. */
    @Test
    public void unreachableCloudGivesAlert() {
        Constants.SOCKET_INFO_URL_MAIN = "http://127.0.0.1:1/mobile_direction.asp";
        Constants.SERVER_URL_MAIN = "http://127.0.0.1:1";
        typeAndLogin(StandIns.USER, StandIns.PASSWORD);
        assertEquals(app.getString(R.string.loginMain_error_alert), shadowOf(waitAlert()).getMessage());
    }

    /** J4: with auto-login ticked, the next start of LoginMain fills the fields and logs in with no tap. */
    @Test
    public void autoLoginOnNextStart() {
        LoginMain login = loginMain(StandIns.USER, StandIns.PASSWORD);
        login.findViewById(R.id.btn_autoLogin).performClick();
        login.login_click(null);
        next(DeviceState.class);

        LoginMain again = Robolectric.buildActivity(LoginMain.class).setup().get();
        assertEquals(StandIns.USER, text(again, R.id.txt_userid));
        assertTrue(again.findViewById(R.id.btn_autoLogin).isSelected());
        next(DeviceState.class);
    }

    /** J4: LoginMain opened with logout_data clears the fields and logs nobody in, auto-login or not. */
    @Test
    public void logoutDataClearsFields() {
        app.getSharedPreferences("setting", 0).edit().putString("ID", StandIns.USER)
                .putString("PW", StandIns.PASSWORD).putBoolean("Auto_Login_enabled", true).commit();
        Intent intent = new Intent(app, LoginMain.class).putExtra("logout_data", "logout_data");
        LoginMain login = Robolectric.buildActivity(LoginMain.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", text(login, R.id.txt_userid));
        assertEquals("", text(login, R.id.txt_password));
        assertFalse(login.findViewById(R.id.btn_autoLogin).isSelected());
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J43: Back shows txt_back_end; Back again within 3 s closes LoginMain, after 3 s it only warns again. */
    @Test
    public void backTwiceExits() {
        LoginMain login = loginMain("", "");
        login.onBackPressed();
        waitToast(R.string.txt_back_end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    /** J44: a log-in the cloud answers with 201 (app too old) gives the update dialog; OK opens the store and closes the app. */
    @Test
    public void oldVersionGivesUpdateDialog() {
        standIns.cloud.minVersion = "9";
        LoginMain login = typeAndLogin(StandIns.USER, StandIns.PASSWORD);
        AlertDialog dialog = waitAlert();
        assertEquals(app.getString(R.string.remotesetting_new_version_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.kd.SmartTok", store.getData().getQueryParameter("id"));
        assertEquals("com.n_SmartTok.appfinish", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(login.isFinishing());
    }

    /** A storage permission refused for good: after the refusal LoginMain asks once more, then no longer. */
    @Test
    public void refusedPermissionIsNotAskedForOverAndOver() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginMain login = loginMain("", "");
        ShadowActivity.PermissionsRequest asked = null;
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
            if (i < 2) {
                assertNotSame(asked, request);
            } else {
                assertSame(asked, request);
            }
            asked = request;
            int[] refused = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(refused, -1);
            login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        }
    }
}

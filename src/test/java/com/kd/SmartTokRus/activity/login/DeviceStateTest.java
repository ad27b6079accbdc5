package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import standin.PushHost;
import standin.StandIns;

public class DeviceStateTest extends AppTest {

    private static final String OFF_USER = "offuser";
    private static final String OFF_DEVICE = "FEDCBA9876543210";

    /** Logs in from LoginMain, auto-login ticked, and waits for DeviceState's first refresh. */
    private DeviceState logIn(String id, String pw, int stateText) {
        MyGlobals.DEVICE_ID = null;
        LoginMain main = loginMain(id, pw);
        main.findViewById(R.id.btn_autoLogin).performClick();
        main.login_click(null);
        DeviceState state = next(DeviceState.class);
        waitUntil(() -> app.getString(stateText).equals(text(state, R.id.text_boiler_status)));
        return state;
    }

    private DeviceState logInOff() {
        standIns.cloud.addAccount(OFF_USER, StandIns.PASSWORD, "Off", "01000000000", "off@example.com", "GMT+03:00", OFF_DEVICE);
        return logIn(OFF_USER, StandIns.PASSWORD, R.string.login_control_no);
    }

    private static boolean shown(DeviceState state, int id) {
        return state.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private AlertDialog waitDialog(int res) {
        String text = app.getString(res);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** J14: a boiler off line shows off with the withdraw area; once on line, refresh shows it on. */
    @Test
    public void refreshShowsTheBoilerOnOrOff() {
        DeviceState state = logInOff();
        assertEquals(OFF_USER, text(state, R.id.device_id_txt));
        assertTrue(shown(state, R.id.txt_device_off1) && shown(state, R.id.lly_login_del));
        assertFalse(shown(state, R.id.btn_boiler_status));
        standIns.gateway.addBoiler(OFF_DEVICE, 2);
        state.findViewById(R.id.btn_right).performClick();
        waitUntil(() -> app.getString(R.string.login_control_yes).equals(text(state, R.id.text_boiler_status)));
        assertTrue(shown(state, R.id.btn_boiler_status));
        assertFalse(shown(state, R.id.txt_device_off1) || shown(state, R.id.lly_login_del));
        assertTrue(standIns.cloud.requests.stream().anyMatch(r -> r.startsWith("/mobile_authentication.asp")));
    }

    /** A first push token is kept as no change, and the log-in registers it for the boiler with the push server. */
    @Test
    public void logInRegistersPushToken() {
        PushHost.newToken("token-1");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("change_reg_id", false));
        logIn(StandIns.USER, StandIns.PASSWORD, R.string.login_control_yes);
        waitUntil(() -> standIns.cloud.pushDevices.getOrDefault(StandIns.DEVICE, Collections.emptySet()).contains("token-1"));
    }

    /** J14: an empty gateway list says so (after a Wi-Fi set-up, in its own words) and shows off. */
    @Test
    public void emptyGatewayListIsReported() {
        DeviceState state = logIn(StandIns.USER, StandIns.PASSWORD, R.string.login_control_yes);
        standIns.cloud.accounts.remove(StandIns.USER);
        MyGlobals.DEVICE_ID = "WiFi setting done.";
        state.findViewById(R.id.btn_right).performClick();
        waitDialog(R.string.popup_msg_wifi_refresh).dismiss();
        assertEquals(app.getString(R.string.login_control_no), text(state, R.id.text_boiler_status));
        state.findViewById(R.id.btn_right).performClick();
        waitDialog(R.string.loginMain_error_alert);
    }

    /** J18: log out returns to an empty LoginMain that no longer logs in by itself. */
    @Test
    public void logOutReturnsToEmptyLogin() {
        DeviceState state = logIn(StandIns.USER, StandIns.PASSWORD, R.string.login_control_yes);
        state.findViewById(R.id.btn_left).performClick();
        LoginMain main = backToLoginMain();
        assertEquals("", text(main, R.id.txt_userid));
        assertTrue(standIns.cloud.requests.contains("/mobile_logout.asp UserID=" + StandIns.USER));
        assertFalse(app.getSharedPreferences("setting", 0).getBoolean("Auto_Login_enabled", true));
    }

    /** J19: withdrawing from the off view deletes the account, unlinks the partner and returns to LoginMain. */
    @Test
    public void withdrawFromOffView() {
        DeviceState state = logInOff();
        ((ViewGroup) state.findViewById(R.id.lly_login_del)).getChildAt(0).performClick();
        AlertDialog confirm = waitDialog(R.string.login_lnfo_drop_content_alertdialog);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginMain main = backToLoginMain();
        waitToast(R.string.join_out_success);
        assertNull(standIns.cloud.accounts.get(OFF_USER));
        assertEquals("", text(main, R.id.txt_userid));
        waitUntil(() -> standIns.cloud.requests.contains("/partnerApprovals/delete {\"userId\":\"" + OFF_USER + "\"}"));
    }

    /** J19: an account the server no longer holds cannot be withdrawn, and the screen stays. */
    @Test
    public void withdrawOfUnknownAccountFails() {
        DeviceState state = logInOff();
        standIns.cloud.accounts.remove(OFF_USER);
        ((ViewGroup) state.findViewById(R.id.lly_login_del)).getChildAt(0).performClick();
        waitDialog(R.string.login_lnfo_drop_content_alertdialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.join_out_failed);
        assertFalse(state.isFinishing());
    }
}

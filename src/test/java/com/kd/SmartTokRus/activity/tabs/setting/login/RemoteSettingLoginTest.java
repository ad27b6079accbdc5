package com.kd.SmartTokRus.activity.tabs.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.login.LoginMain;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.setting.RemoteSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PushHost;
import standin.StandIns;

public class RemoteSettingLoginTest extends AppTest {

    /** Logs in, starts control, opens the settings tab and its "login info" row. */
    private RemoteSettingLogin openLoginInfo() {
        RemoteMains remote = openRemoteMains(boiler(2));
        remote.findViewById(R.id.setting_tab).performClick();
        ListView list = remote.findViewById(R.id.setting_listView);
        int row = 0;
        while (((RemoteSettings.RemoteSettingsData) list.getAdapter().getItem(row)).getMenuIdx() != 1) {
            row++;
        }
        list.performItemClick(null, row, row);
        return next(RemoteSettingLogin.class);
    }

    /** Taps the row and confirms its dialog, whose message is the one given. */
    private void confirmRow(RemoteSettingLogin login, int row, int message) {
        ListView list = login.findViewById(R.id.list);
        list.performItemClick(null, row, row);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** J18: log out from the settings returns to LoginMain with the id and password filled in. */
    @Test
    public void logOutKeepsTheFormFilled() {
        confirmRow(openLoginInfo(), 0, R.string.login_lnfo_id_content_alertdialog);
        LoginMain main = backToLoginMain();
        assertEquals(StandIns.USER, text(main, R.id.txt_userid));
        assertEquals(StandIns.PASSWORD, text(main, R.id.txt_password));
        assertTrue(standIns.cloud.requests.contains("/mobile_logout.asp UserID=" + StandIns.USER));
        assertFalse(app.getSharedPreferences("setting", 0).getBoolean("Auto_Login_enabled", true));
    }

    /** J19: withdrawal drops the push registration, the account and the partner link, and returns to an empty LoginMain. */
    @Test
    public void withdrawDeletesTheAccount() {
        PushHost.newToken("token-1");
        RemoteSettingLogin login = openLoginInfo();
        assertTrue(standIns.cloud.pushDevices.containsKey(StandIns.DEVICE));
        confirmRow(login, 2, R.string.login_lnfo_drop_content_alertdialog);
        LoginMain main = backToLoginMain();
        assertEquals("", text(main, R.id.txt_userid));
        assertNull(standIns.cloud.accounts.get(StandIns.USER));
        assertFalse(standIns.cloud.pushDevices.containsKey(StandIns.DEVICE));
        waitUntil(() -> standIns.cloud.requests.contains("/partnerApprovals/delete {\"userId\":\"" + StandIns.USER + "\"}"));
    }

    /** J19: a device the account no longer holds is refused by the server with its message. */
    @Test
    public void withdrawOfAnotherDeviceIsRefused() {
        RemoteSettingLogin login = openLoginInfo();
        standIns.cloud.accounts.get(StandIns.USER).deviceId = "1A2B3C4D5E6F7081";
        confirmRow(login, 2, R.string.login_lnfo_drop_content_alertdialog);
        waitToast(R.string.register_check_no_pid);
        assertTrue(standIns.cloud.accounts.containsKey(StandIns.USER));
    }
}

/*
 * Drives the change-device flow from LoginMain through the model list to LoginDeviceUpdate and
 * checks the result against the cloud's account records. A valid form moves the account to a new
 * device id, and invalid fields are refused one at a time in a fixed order before any request. A
 * wrong password or a device held by another account is refused with its own message, and the help
 * button opens Help. openChange and send are shared by the tests: openChange reaches the form, and
 * send fills it and confirms.
 */
package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.Help;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

public class LoginDeviceUpdateTest extends AppTest {

    /**
     * Sixteen characters, a length the form accepts, unlike the ten-digit id in
     * formIsCheckedInOrder.
     */
    private static final String NEW_DEVICE = "1A2B3C4D5E6F7081";

    /** LoginMain > change device > model 2, whose device id is typed by hand. */
    private LoginDeviceUpdate openChange() {
        // MyGlobals.DEVICE_ID is static, so it is cleared to keep a value left by an earlier test
        // out of this flow.
        MyGlobals.DEVICE_ID = null;
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        main.findViewById(R.id.btn_device_update).performClick();
        next(LoginModel.class).findViewById(R.id.model2).performClick();
        return next(LoginDeviceUpdate.class);
    }

    /** Fills the form, taps finish and sends from the confirm dialog. */
    private void send(LoginDeviceUpdate form, String pw, String device) {
        type(form, R.id.registerID, StandIns.USER);
        type(form, R.id.registerPW, pw);
        type(form, R.id.registerUname, device);
        form.findViewById(R.id.btn_finish).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.popup_msg_product_change), shadowOf(confirm).getMessage().toString());
        // This dialog sends on its negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }


    /** J13: the account moves to the new device, a dialog says so and the form empties. */
    @Test
    public void changeDeviceMovesTheAccount() {
        LoginDeviceUpdate form = openChange();
        send(form, StandIns.PASSWORD, NEW_DEVICE);
        String done = app.getString(R.string.change_success_alert);
        // The request completes asynchronously, so the test polls for the success dialog.
        waitUntil(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(NEW_DEVICE, standIns.cloud.accounts.get(StandIns.USER).deviceId);
        // The device field is checked as the sign that the form was emptied after success.
        assertEquals("", text(form, R.id.registerUname));
    }

    /** J13: id, password and device id are checked in order before the confirm dialog. */
    @Test
    public void formIsCheckedInOrder() {
        LoginDeviceUpdate form = openChange();
        // Each tap is expected to show the message for the first field still invalid: empty id,
        // then the three-character "abc" (too short), then the password, then the device id.
        tapGives(form, R.id.btn_finish, R.string.register_id);
        type(form, R.id.registerID, "abc");
        tapGives(form, R.id.btn_finish, R.string.register_login_length);
        type(form, R.id.registerID, StandIns.USER);
        tapGives(form, R.id.btn_finish, R.string.register_pw);
        type(form, R.id.registerPW, "abc");
        tapGives(form, R.id.btn_finish, R.string.register_login_pw_length);
        type(form, R.id.registerPW, StandIns.PASSWORD);
        tapGives(form, R.id.btn_finish, R.string.register_did);
        type(form, R.id.registerUname, "0123456789");
        // Ten digits fail the device-id length check, while the sixteen-character NEW_DEVICE
        // passes it.
        tapGives(form, R.id.btn_finish, R.string.product_length);
        // No check reached the confirm dialog, and nothing was sent to the cloud.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J13: a wrong password, or a device another account holds, is refused with its message. */
    @Test
    public void wrongPasswordOrTakenDeviceIsRefused() {
        // This account holds NEW_DEVICE, so the user's second send below is refused as a taken
        // device.
        standIns.cloud.addAccount("other", "pass5678", "Other", "01011112222", "o@example.com", "GMT+03:00", NEW_DEVICE);
        LoginDeviceUpdate form = openChange();
        // The first send fails on the password, before the device is looked at.
        send(form, "wrong123", NEW_DEVICE);
        waitToast(R.string.btn_device_update_finish_num_1);
        send(form, StandIns.PASSWORD, NEW_DEVICE);
        waitToast(R.string.device_update_already_did);
        // After both refusals the account keeps its original device.
        assertEquals(StandIns.DEVICE, standIns.cloud.accounts.get(StandIns.USER).deviceId);
    }

    /** J13, J42: the help button opens Help on the device-id text. */
    @Test
    public void helpExplainsTheDeviceId() {
        // Btn_HelpBox_heat is the button that leads to Help.
        openChange().findViewById(R.id.Btn_HelpBox_heat).performClick();
        Help help = next(Help.class);
        assertEquals(app.getString(R.string.help_login_title), text(help, R.id.txt_title1));
        assertEquals(app.getString(R.string.help_login_content), text(help, R.id.txt_content1));
    }
}

package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

public class LoginFindTest extends AppTest {

    private static final String NAME = "Tester";

    /** LoginMain > find ID/PW > the model button given. */
    private LoginFind openFind(int modelButton) {
        MyGlobals.DEVICE_ID = null;
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        main.findViewById(R.id.btn_idpw_find).performClick();
        next(LoginModel.class).findViewById(modelButton).performClick();
        return next(LoginFind.class);
    }

    private AlertDialog waitDialog(int res) {
        String text = app.getString(res);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills in the find-id form with the name given and the demo device, and taps its button. */
    private static void findId(LoginFind find, String name) {
        type(find, R.id.findName, name);
        type(find, R.id.findDID, StandIns.DEVICE);
        find.findViewById(R.id.btn_find_id).performClick();
    }

    /** Fills in the new-password form (newpass9) for the demo account with the name given, and taps its button. */
    private static void changePassword(LoginFind find, String name) {
        type(find, R.id.changeID, StandIns.USER);
        type(find, R.id.changeName, name);
        type(find, R.id.changeDID, StandIns.DEVICE);
        type(find, R.id.changePW, "newpass9");
        type(find, R.id.changePWOK, "newpass9");
        find.findViewById(R.id.btn_change_pw).performClick();
    }

    /** J11: the name and the typed device id give the user's id in a dialog, and the form empties. */
    @Test
    public void findIdShowsTheId() {
        LoginFind find = openFind(R.id.model2);
        findId(find, NAME);
        AlertDialog d = waitDialog(R.string.login_findid_title_title);
        assertEquals(app.getString(R.string.login_findid_title_title) + " " + StandIns.USER,
                shadowOf(d).getMessage().toString());
        assertEquals("", text(find, R.id.findDID));
    }

    /** J12: id, name and device id set a new password; a dialog says so and the form empties. */
    @Test
    public void resetPasswordSetsTheNewOne() {
        LoginFind find = openFind(R.id.model2);
        changePassword(find, NAME);
        waitDialog(R.string.change_success_alert);
        assertEquals("", text(find, R.id.changePW));
        assertEquals("newpass9", standIns.cloud.accounts.get(StandIns.USER).password);
    }

    /** J11: name and device id are checked before anything is sent. */
    @Test
    public void findIdFormIsChecked() {
        LoginFind find = openFind(R.id.model2);
        tapGives(find, R.id.btn_find_id, R.string.find_id);
        type(find, R.id.findName, new String(new char[51]).replace('\0', 'n'));
        tapGives(find, R.id.btn_find_id, R.string.register_check_name);
        type(find, R.id.findName, NAME);
        tapGives(find, R.id.btn_find_id, R.string.find_did);
        type(find, R.id.findDID, "0123456789");
        tapGives(find, R.id.btn_find_id, R.string.product_length);
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J12 (model 4, whose device id J8 reads into the field): the form is checked in order. */
    @Test
    public void resetFormIsCheckedInOrder() {
        LoginFind find = openFind(R.id.model5);
        tapGives(find, R.id.btn_change_pw, R.string.register_id);
        type(find, R.id.changeID, "abc");
        tapGives(find, R.id.btn_change_pw, R.string.register_login_length);
        type(find, R.id.changeID, StandIns.USER);
        tapGives(find, R.id.btn_change_pw, R.string.register_uname);
        type(find, R.id.changeName, new String(new char[51]).replace('\0', 'n'));
        tapGives(find, R.id.btn_change_pw, R.string.register_check_name);
        type(find, R.id.changeName, NAME);
        tapGives(find, R.id.btn_change_pw, R.string.find_did);
        type(find, R.id.changeDID, "0123456789");
        tapGives(find, R.id.btn_change_pw, R.string.product_length);
        type(find, R.id.changeDID, StandIns.DEVICE);
        tapGives(find, R.id.btn_change_pw, R.string.find_pw);
        type(find, R.id.changePW, "abc");
        tapGives(find, R.id.btn_change_pw, R.string.register_login_pw_length);
        type(find, R.id.changePW, "newpass9");
        tapGives(find, R.id.btn_change_pw, R.string.register_pwok);
        type(find, R.id.changePWOK, "newpass8");
        tapGives(find, R.id.btn_change_pw, R.string.register_login_pw_disaccond);
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J11, J12: a name that does not match the device's account is refused by both forms. */
    @Test
    public void wrongNameIsRefused() {
        LoginFind find = openFind(R.id.model2);
        findId(find, "Someone");
        waitToast(R.string.login_find_check_uid);
        ShadowToast.reset();
        changePassword(find, "Someone");
        waitToast(R.string.login_find_check_uid);
        assertEquals(StandIns.PASSWORD, standIns.cloud.accounts.get(StandIns.USER).password);
    }

    /** J11: the help button explains the device id, in the D-type words for model 4. */
    @Test
    public void helpFollowsTheModel() {
        openFind(R.id.model3).findViewById(R.id.id_find_help).performClick();
        waitDialog(R.string.login_find_help);
        openFind(R.id.model5).findViewById(R.id.pw_find_help).performClick();
        waitDialog(R.string.login_find40D_help);
    }
}

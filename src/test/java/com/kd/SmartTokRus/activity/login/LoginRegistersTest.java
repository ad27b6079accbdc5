package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.StandIns;

public class LoginRegistersTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** LoginMain > sign up > model > both boxes ticked > agree: the sign-up form. */
    private LoginRegisters openSignUp() {
        MyGlobals.DEVICE_ID = null;
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        main.findViewById(R.id.btn_member_register).performClick();
        LoginModel model = next(LoginModel.class);
        model.findViewById(R.id.model3).performClick();
        LoginAgree agree = next(LoginAgree.class);
        agree.findViewById(R.id.btnCheckBox01).performClick();
        agree.findViewById(R.id.btnCheckBox02).performClick();
        agree.findViewById(R.id.btn_agree).performClick();
        return next(LoginRegisters.class);
    }

    /** J7: a new user signs up with a typed device id and is logged in at once. */
    @Test
    public void signUpLogsTheNewAccountIn() {
        LoginRegisters form = openSignUp();
        type(form, R.id.registerDID, "1A2B3C4D5E6F7081");
        type(form, R.id.registerID, "newuser");
        type(form, R.id.registerPW, "newpass1");
        type(form, R.id.registerPWOK, "newpass1");
        type(form, R.id.registerUname, "New User");
        type(form, R.id.registerHP, "01099998888");
        type(form, R.id.registerEmail, "new@example.com");
        form.findViewById(R.id.btn_finish).performClick();
        next(LoginMain.class);
        DeviceState state = next(DeviceState.class);
        assertEquals("newuser", state.getIntent().getStringExtra("UserID"));
        CloudStandIn.Account a = standIns.cloud.accounts.get("newuser");
        assertEquals("1A2B3C4D5E6F7081", a.deviceId);
    }

    /** J7: the form is checked field by field, in order, and nothing is sent until all pass. */
    @Test
    public void formIsCheckedInOrder() {
        LoginRegisters form = openSignUp();
        View dim = form.findViewById(R.id.layoutDim);
        assertEquals(View.VISIBLE, dim.getVisibility());
        finishGives(form, R.string.register_did);
        type(form, R.id.registerDID, "1A2B3C4D5E6F7081");
        assertEquals(View.GONE, dim.getVisibility());
        finishGives(form, R.string.register_id);
        type(form, R.id.registerID, "abc");
        finishGives(form, R.string.register_login_length);
        type(form, R.id.registerID, "newuser");
        finishGives(form, R.string.register_pw);
        type(form, R.id.registerPW, "abc");
        finishGives(form, R.string.register_login_pw_length);
        type(form, R.id.registerPW, "newpass1");
        finishGives(form, R.string.register_pwok);
        type(form, R.id.registerPWOK, "newpass2");
        finishGives(form, R.string.register_login_pw_disaccond);
        type(form, R.id.registerPWOK, "newpass1");
        finishGives(form, R.string.register_uname);
        type(form, R.id.registerUname, new String(new char[51]).replace('\0', 'n'));
        finishGives(form, R.string.register_check_name);
        type(form, R.id.registerUname, "New User");
        finishGives(form, R.string.register_hp);
        type(form, R.id.registerHP, "01099998888");
        finishGives(form, R.string.register_no_email);
        type(form, R.id.registerEmail, "new.example.com");
        finishGives(form, R.string.register_no_email);
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J7: an id already taken, or a device already registered, is refused with its message. */
    @Test
    public void takenIdOrDeviceIsRefused() {
        LoginRegisters form = openSignUp();
        type(form, R.id.registerDID, "1A2B3C4D5E6F7081");
        type(form, R.id.registerID, StandIns.USER);
        type(form, R.id.registerPW, "newpass1");
        type(form, R.id.registerPWOK, "newpass1");
        type(form, R.id.registerUname, "New User");
        type(form, R.id.registerHP, "01099998888");
        type(form, R.id.registerEmail, "new@example.com");
        form.findViewById(R.id.btn_finish).performClick();
        waitToast(R.string.btn_register_finish_num_2);
        type(form, R.id.registerID, "newuser");
        type(form, R.id.registerDID, StandIns.DEVICE);
        form.findViewById(R.id.btn_finish).performClick();
        waitToast(R.string.btn_register_finish_num_4);
        assertEquals(1, standIns.cloud.accounts.size());
    }

    private void finishGives(LoginRegisters form, int res) {
        form.findViewById(R.id.btn_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast());
    }
}

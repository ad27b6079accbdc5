/*
 * Robolectric tests of the sign-up form where the device id is typed by hand. signUp fills every
 * field and taps finish. The tests check three things: that the new account is logged in, that the
 * fields are checked one at a time in a fixed order, and that a taken id or device is refused.
 * Each form comes from AppTest's openSignUp with the model3 choice. Results are read through
 * AppTest's helpers next, tapGives and waitToast.
 */
package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;

import org.junit.Test;

import standin.CloudStandIn;
import standin.StandIns;

public class LoginRegistersTest extends AppTest {

    /** Fills in the whole form for the id and device given and taps finish. */
    private static void signUp(LoginRegisters form, String id, String device) {
        // The device id goes in first; formIsCheckedInOrder shows that the dim layer over the form
        // hides once this field has a value.
        type(form, R.id.registerDID, device);
        type(form, R.id.registerID, id);
        type(form, R.id.registerPW, "newpass1");
        type(form, R.id.registerPWOK, "newpass1");
        type(form, R.id.registerUname, "New User");
        type(form, R.id.registerHP, "01099998888");
        type(form, R.id.registerEmail, "new@example.com");
        form.findViewById(R.id.btn_finish).performClick();
    }

    /** J7: a new user signs up with a typed device id and is logged in at once. */
    @Test
    public void signUpLogsTheNewAccountIn() {
        signUp(openSignUp(R.id.model3), "newuser", "1A2B3C4D5E6F7081");
        // Sign-up passes through LoginMain and on to DeviceState. The UserID extra there equals
        // the new id, which proves the account was logged in at once.
        next(LoginMain.class);
        DeviceState state = next(DeviceState.class);
        assertEquals("newuser", state.getIntent().getStringExtra("UserID"));
        CloudStandIn.Account a = standIns.cloud.accounts.get("newuser");
        assertEquals("1A2B3C4D5E6F7081", a.deviceId);
    }

    /** J7: the form is checked field by field, in order, and nothing is sent until all pass. */
    @Test
    public void formIsCheckedInOrder() {
        LoginRegisters form = openSignUp(R.id.model3);
        View dim = form.findViewById(R.id.layoutDim);
        assertEquals(View.VISIBLE, dim.getVisibility());
        // Each tapGives taps finish with one more field filled. The message expected names the
        // first field still failing, so the sequence of messages fixes the order of the checks.
        tapGives(form, R.id.btn_finish, R.string.register_did);
        type(form, R.id.registerDID, "1A2B3C4D5E6F7081");
        assertEquals(View.GONE, dim.getVisibility());
        tapGives(form, R.id.btn_finish, R.string.register_id);
        // "abc" has 3 characters and draws the length message, while "newuser" (7) passes on to
        // the password check.
        type(form, R.id.registerID, "abc");
        tapGives(form, R.id.btn_finish, R.string.register_login_length);
        type(form, R.id.registerID, "newuser");
        tapGives(form, R.id.btn_finish, R.string.register_pw);
        type(form, R.id.registerPW, "abc");
        tapGives(form, R.id.btn_finish, R.string.register_login_pw_length);
        type(form, R.id.registerPW, "newpass1");
        tapGives(form, R.id.btn_finish, R.string.register_pwok);
        type(form, R.id.registerPWOK, "newpass2");
        tapGives(form, R.id.btn_finish, R.string.register_login_pw_disaccond);
        type(form, R.id.registerPWOK, "newpass1");
        tapGives(form, R.id.btn_finish, R.string.register_uname);
        // A 51-character array of '\0' with each replaced by 'n' gives a name that is refused with
        // register_check_name.
        type(form, R.id.registerUname, new String(new char[51]).replace('\0', 'n'));
        tapGives(form, R.id.btn_finish, R.string.register_check_name);
        type(form, R.id.registerUname, "New User");
        tapGives(form, R.id.btn_finish, R.string.register_hp);
        type(form, R.id.registerHP, "01099998888");
        tapGives(form, R.id.btn_finish, R.string.register_no_email);
        // An address without '@' gets the same message as an empty one.
        type(form, R.id.registerEmail, "new.example.com");
        tapGives(form, R.id.btn_finish, R.string.register_no_email);
        // An empty request log shows no failed check reached the cloud.
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J7: an id already taken, or a device already registered, is refused with its message. */
    @Test
    public void takenIdOrDeviceIsRefused() {
        LoginRegisters form = openSignUp(R.id.model3);
        // StandIns.USER already has an account, so the id check refuses it with message num_2.
        signUp(form, StandIns.USER, "1A2B3C4D5E6F7081");
        waitToast(R.string.btn_register_finish_num_2);
        // The same form is reused with a free id but the registered StandIns.DEVICE, which is
        // refused with num_4.
        signUp(form, "newuser", StandIns.DEVICE);
        waitToast(R.string.btn_register_finish_num_4);
        // Only the pre-existing account remains; neither attempt added one.
        assertEquals(1, standIns.cloud.accounts.size());
    }
}

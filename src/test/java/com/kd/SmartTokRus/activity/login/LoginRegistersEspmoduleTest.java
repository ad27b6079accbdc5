package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J9: sign-up for a BLE module, with the device id J10 left in MyGlobals.DEVICE_ID. */
public class LoginRegistersEspmoduleTest extends AppTest {

    private static final String MODULE = "A1B2C3D4E5F60718";

    @Before
    public void modelFive() {
        // commit() writes synchronously, so the activity built later in the test already reads
        // "5".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_MODEL", "5").commit();
    }

    private LoginRegisters_espmodule fill(String passwordAgain) {
        // The form is built without intent extras, so the device id it sends can come only from
        // MyGlobals.DEVICE_ID.
        LoginRegisters_espmodule form = Robolectric.buildActivity(LoginRegisters_espmodule.class).setup().get();
        ((EditText) form.findViewById(R.id.registerID)).setText("newuser");
        ((EditText) form.findViewById(R.id.registerPW)).setText("pass5678");
        ((EditText) form.findViewById(R.id.registerPWOK)).setText(passwordAgain);
        ((EditText) form.findViewById(R.id.registerUname)).setText("New User");
        ((EditText) form.findViewById(R.id.registerHP)).setText("01099998888");
        ((EditText) form.findViewById(R.id.registerEmail)).setText("new@example.com");
        return form;
    }

    /** The account is made with the module's id; a mistyped confirmation is caught first. */
    @Test
    public void signUpWithModuleId() {
        MyGlobals.DEVICE_ID = MODULE;
        // "pass5679" differs from "pass5678" only in its last character, so the confirmation check
        // fails before anything is sent.
        LoginRegisters_espmodule form = fill("pass5679");
        form.btnClick(form.findViewById(R.id.btn_finish));
        waitToast(R.string.register_login_pw_disaccond);

        ((EditText) form.findViewById(R.id.registerPWOK)).setText("pass5678");
        // Only the confirmation is corrected; every other field keeps the value fill gave it.
        form.btnClick(form.findViewById(R.id.btn_finish));
        next(LoginMain.class);
        assertEquals(MODULE, standIns.cloud.accounts.get("newuser").deviceId);
        // Settings file "setting" opened with mode 0: finishing sign-up saves the new id and
        // password and turns auto login on.
        SharedPreferences setting = app.getSharedPreferences("setting", 0);
        assertEquals("newuser", setting.getString("ID", null));
        assertEquals("pass5678", setting.getString("PW", null));
        assertTrue(setting.getBoolean("Auto_Login_enabled", false));
    }

    /** Without a module id from J10 the form asks for it and sends nothing. */
    @Test
    public void noModuleIdIsAskedFor() {
        // Set explicitly, because the static field may still hold a value left by another test.
        MyGlobals.DEVICE_ID = null;
        LoginRegisters_espmodule form = fill("pass5678");
        form.btnClick(form.findViewById(R.id.btn_finish));
        waitToast(R.string.register_did);
        // A null lookup shows no account was created for "newuser".
        assertTrue(standIns.cloud.accounts.get("newuser") == null);
    }
}

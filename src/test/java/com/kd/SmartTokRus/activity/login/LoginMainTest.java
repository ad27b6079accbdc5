package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIns;

public class LoginMainTest extends AppTest {

    private LoginMain typeAndLogin(String id, String pw) {
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_userid)).setText(id);
        ((EditText) login.findViewById(R.id.txt_password)).setText(pw);
        login.login_click(null);
        return login;
    }

    /** J3: an account the cloud holds logs in and reaches DeviceState. */
    @Test
    public void logInReachesDeviceState() {
        typeAndLogin(StandIns.USER, StandIns.PASSWORD);
        DeviceState state = next(DeviceState.class);
        assertEquals(StandIns.USER, state.getIntent().getStringExtra("UserID"));
    }
}

package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginModelTest extends AppTest {

    /** Taps a LoginMain button that opens the model list, then a model button; returns the model list. */
    private LoginModel choose(int loginButton, int modelButton) {
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        login.findViewById(loginButton).performClick();
        LoginModel model = next(LoginModel.class);
        model.findViewById(modelButton).performClick();
        return model;
    }

    /** J5: for sign-up, a model button stores its tag as USER_MODEL and leads to the agreement. */
    @Test
    public void signUpModelLeadsToAgreement() {
        LoginModel model = choose(R.id.btn_member_register, R.id.model3);
        LoginAgree agree = next(LoginAgree.class);
        assertEquals("2", agree.getIntent().getStringExtra("USER_MODEL"));
        assertEquals("2", model.loadString("USER_MODEL"));
    }

    /** J5: for finding the id or password, the model leads to LoginFind. */
    @Test
    public void findModelLeadsToFind() {
        LoginModel model = choose(R.id.btn_idpw_find, R.id.model1);
        next(LoginFind.class);
        assertEquals("0", model.loadString("USER_MODEL"));
    }

    /** J5: for changing the device, the model leads to LoginDeviceUpdate. */
    @Test
    public void deviceChangeModelLeadsToDeviceUpdate() {
        LoginModel model = choose(R.id.btn_device_update, R.id.model2);
        next(LoginDeviceUpdate.class);
        assertEquals("1", model.loadString("USER_MODEL"));
    }
}

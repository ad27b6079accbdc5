package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginAgreeTest extends AppTest {

    /** Goes from LoginMain's sign-up button through the model list to the agreement. */
    private LoginAgree agreeFor(int modelButton) {
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        login.findViewById(R.id.btn_member_register).performClick();
        next(LoginModel.class).findViewById(modelButton).performClick();
        return next(LoginAgree.class);
    }

    /** J6: both boxes ticked, agree takes the BLE module (model 5) to its set-up in mode 1. */
    @Test
    public void bothTickedBleModelGoesToBleSetUp() {
        LoginAgree agree = agreeFor(R.id.model6);
        agree.findViewById(R.id.btnCheckBox01).performClick();
        agree.findViewById(R.id.btnCheckBox02).performClick();
        agree.findViewById(R.id.btn_agree).performClick();
        LoginRegister_espmodule setUp = next(LoginRegister_espmodule.class);
        assertEquals(1, setUp.getIntent().getIntExtra("mode", 0));
        assertEquals("member", setUp.getIntent().getStringExtra("member"));
    }

    /** J6: both boxes ticked, agree takes any other model to LoginRegisters. */
    @Test
    public void bothTickedOtherModelGoesToRegisters() {
        LoginAgree agree = agreeFor(R.id.model3);
        agree.findViewById(R.id.btnCheckBox01).performClick();
        agree.findViewById(R.id.btnCheckBox02).performClick();
        agree.findViewById(R.id.btn_agree).performClick();
        next(LoginRegisters.class);
    }

    /** J6: with one box ticked, agree gives agree_alert_content and goes nowhere. */
    @Test
    public void oneBoxGivesAlert() {
        LoginAgree agree = agreeFor(R.id.model3);
        agree.findViewById(R.id.btnCheckBox02).performClick();
        agree.findViewById(R.id.btn_agree).performClick();
        assertEquals(app.getString(R.string.agree_alert_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J6: disagree closes the agreement. */
    @Test
    public void disagreeCloses() {
        LoginAgree agree = agreeFor(R.id.model3);
        agree.findViewById(R.id.btn_disagree).performClick();
        assertTrue(agree.isFinishing());
    }
}

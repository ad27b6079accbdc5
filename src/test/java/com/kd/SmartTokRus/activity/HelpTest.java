package com.kd.SmartTokRus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingOutside;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends AppTest {

    private void assertHelp(Help help, int title1, int content1, int title2, int content2) {
        assertEquals(app.getString(title1), text(help, R.id.txt_title1));
        assertEquals(app.getString(content1), text(help, R.id.txt_content1));
        assertEquals(title2 == 0 ? "" : app.getString(title2), text(help, R.id.txt_title2));
        assertEquals(content2 == 0 ? "" : app.getString(content2), text(help, R.id.txt_content2));
    }

    /** LoginMain > sign up > the model button given > agree > the help button of the sign-up form. */
    private Help signUpHelp(int modelButton) {
        openSignUp(modelButton).findViewById(R.id.Btn_HelpBox_heat).performClick();
        return next(Help.class);
    }

    /** J42: the sign-up help explains the device id, in the D-type words for model 4; close shuts it. */
    @Test
    public void signUpHelpFollowsTheModel() {
        Help help = signUpHelp(R.id.model3);
        assertHelp(help, R.string.help_login_title, R.string.help_login_content, 0, 0);
        help.findViewById(R.id.help_close).performClick();
        assertTrue(help.isFinishing());
        assertHelp(signUpHelp(R.id.model5), R.string.help_login_title_new, R.string.help_login_content_new, 0, 0);
    }

    /** J42: the heating tab's help shows indoor and floor temperature. */
    @Test
    public void heatingHelp() {
        RemoteMains remote = openRemoteMains(boiler(2));
        remote.findViewById(R.id.btn_HelpBox_heat).performClick();
        assertHelp(next(Help.class), R.string.heat_txt_title1, R.string.heat_txt_content1,
                R.string.heat_txt_title2, R.string.heat_txt_content2);
    }

    /** J42: the outside-temperature screen's help shows display and control. */
    @Test
    public void outsideTemperatureHelp() {
        openRemoteMains(boiler(2));
        RemoteSettingOutside outside = Robolectric.buildActivity(RemoteSettingOutside.class).setup().get();
        outside.findViewById(R.id.btn_HelpBox_heat).performClick();
        assertHelp(next(Help.class), R.string.outside_help_title1, R.string.outside_help_content1,
                R.string.outside_help_title2, R.string.outside_help_content2);
    }
}

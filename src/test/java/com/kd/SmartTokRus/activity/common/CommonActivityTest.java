/*
 * Exercises two CommonActivity helpers on a LoginMain built directly. One is SimpleProgress, whose
 * show and hide pass through the activity's common handler. The other is CustomDialog with the
 * router-password layout, read back through getInputText.
 */
package com.kd.SmartTokRus.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.login.LoginMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CommonActivityTest extends AppTest {

    /** Two progresses shown and hidden before the handler runs: the dialog ends, and a waiting caller hears of the show. */
    @Test
    public void progressesEndAndTellTheirShow() {
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        // Drains what LoginMain queued while starting, so the later idle runs only what the
        // progress calls posted.
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] shown = new boolean[2];
        CommonActivity.SimpleProgress first = new CommonActivity.SimpleProgress(main.getCommonHandler(), null, null, true, false, null);
        CommonActivity.SimpleProgress second = new CommonActivity.SimpleProgress(main.getCommonHandler(), null, null, true, false, null);
        first.show(d -> shown[0] = true);
        second.show(d -> shown[1] = true);
        // Both hides come before the looper runs any show. The checks below therefore require each
        // show listener to fire, and the last dialog to end closed, even in that order.
        first.hide();
        second.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown[0] && shown[1]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The router password dialog hands back what was typed into it. */
    @Test
    public void routerPasswordDialogGivesTheText() {
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        CustomDialog dialog = new CustomDialog(main, R.layout.a_custom_diaglog_router_password, "Router", "Password",
                null, null, null, null, "password");
        dialog.show();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText("homepass1");
        // The text is read back through the dialog rather than the field, so this checks that
        // getInputText reads edit_password.
        assertEquals("homepass1", dialog.getInputText());
    }
}

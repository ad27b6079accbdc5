/*
 * Runs on RobolectricTestRunner directly rather than on AppTest, so no StandIns servers start and
 * no permissions are granted. A push message alone has to open DialogActivity, whose alert is then
 * checked and dismissed.
 */
package com.kd.SmartTokRus.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.kd.SmartTokRus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PushHost;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /** J47: a server's message by push opens DialogActivity, which shows the message until OK is tapped. */
    @Test
    public void showsMessageUntilOk() {
        // The app answers the push by starting an activity. Robolectric only records that intent,
        // so it is fetched here and the activity is built from it by hand.
        PushHost.message("Maintenance tonight");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.agree_alert), shadowOf(dialog).getTitle());
        assertEquals("Maintenance tonight", shadowOf(dialog).getMessage());

        // The button tapped is the dialog's negative one. Idling then runs what the click posted,
        // after which the activity must be finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

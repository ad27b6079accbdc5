/*
 * Checks that an uncaught exception on a background thread makes the app's crash handler try to
 * exit with status 2 and schedule an alarm that starts ErrorReportingActivity. The test then
 * checks that the activity's dialog shows the trace and that its positive button sends the trace
 * in an ACTION_SEND e-mail intent. The security manager must be in place before the thread starts
 * and is removed in a finally block.
 */
package com.kd.SmartTokRus.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** Not an AppTest: that base replaces the crash handler MainApplication installs. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportingActivityTest {

    /** J46: a crash on an app thread ends the process and brings up the report, which e-mails the trace. */
    @Test
    public void crashBringsUpReportToEmail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the handler calls System.exit: a security manager refuses it, so that the test JVM lives on
        final List<Integer> exits = new ArrayList<>();
        // The empty checkPermission overrides let every other permission through, so the test runs
        // normally; only checkExit records the status and throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // Throwing makes System.exit end by exception, so only the crashing thread dies
                // instead of the test JVM.
                throw new SecurityException("exit refused");
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // join returns only after the uncaught-exception handler has run on that thread, so
            // exits is filled before the assertion below.
            thread.join();
        } finally {
            // Reset even if join throws, so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // "[2]" means exit was attempted exactly once, with status 2.
        assertEquals("[2]", exits.toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The report is reached through the scheduled alarm: firing it yields the started-activity
        // intent read on the next line.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ErrorReportingActivity report = Robolectric.buildActivity(ErrorReportingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error Reporting", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("IllegalStateException: boom"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click, so the send intent exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent email = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"error-reports@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
    }
}

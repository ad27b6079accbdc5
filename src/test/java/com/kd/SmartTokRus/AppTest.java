package com.kd.SmartTokRus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * Base of the job tests: starts the stand-ins on 127.0.0.1 for each test, grants the permissions the
 * manifest asks for (as a user who accepted them), and waits for the app's background threads by
 * idling the main looper. An uncaught exception on any of the app's threads fails the test (the
 * app's own crash handler would end the test JVM).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandIns standIns;
    protected Application app;
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        standIns = StandIns.start();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopStandIns() throws InterruptedException {
        // lets replies still in flight land in this test, not in the next one
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        standIns.stop();
        if (!crashes.isEmpty()) {
            throw new AssertionError("uncaught on an app thread", crashes.get(0));
        }
    }

    /** Idles the main looper until the condition holds (the app's network threads post back to it). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the app starts an activity, checks it is of the class given, and starts it as the system would. */
    protected <T extends Activity> T next(Class<T> cls) {
        final Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    /** Waits for a toast with the text of the string resource given. */
    protected void waitToast(int res) {
        String text = app.getString(res);
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(text));
    }
}

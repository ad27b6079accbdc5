package com.kd.SmartTokRus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.login.DeviceState;
import com.kd.SmartTokRus.activity.login.LoginAgree;
import com.kd.SmartTokRus.activity.login.LoginMain;
import com.kd.SmartTokRus.activity.login.LoginModel;
import com.kd.SmartTokRus.activity.login.LoginRegisters;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Boiler;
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
    private ActivityController<LoginMain> loginMainController;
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
        endSession();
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

    /** Waits until the app starts an activity and checks it is of the class given; returns the intent. */
    protected Intent started(Class<?> cls) {
        final Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Waits until the app starts an activity, checks it is of the class given, and starts it as the system would. */
    protected <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Waits for a toast with the text of the string resource given. */
    protected void waitToast(int res) {
        String text = app.getString(res);
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(text));
    }

    /** Like waitUntil, and lets the app's delayed handlers run: the main looper's clock moves 50 ms a turn. */
    protected static void settle(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Drops the session BaseActivity keeps in statics; its thread is detached so that its late disconnect reaches no other test. */
    private static void endSession() {
        if (BaseActivity.receive_thread != null) {
            BaseActivity.receive_thread.setReceivedListener(null);
            BaseActivity.receive_thread.close();
        }
        BaseActivity.receive_thread = null;
        BaseActivity.socket = null;
        BaseActivity.commands1st = null;
        BaseActivity.commands2nd = null;
        BaseActivity.remoteMains = null;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the button and checks the toast it gives at once. */
    protected void tapGives(Activity a, int button, int res) {
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** Presses OK on the confirmation just shown, after checking its title. */
    protected void confirm(int title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(title), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The parent gets the result of the request it made for the screen that the intent asked opens,
     * with that request's code; fails if no such request was made.
     */
    protected static void answer(Activity parent, Intent asked, int resultCode, Intent data) {
        shadowOf(parent).receiveResult(asked, resultCode, data);
    }

    /** The child screen ends: its result goes back to the request that opened it. */
    protected static void returnTo(Activity parent, Activity child) {
        answer(parent, child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A new LoginMain with the id and password typed in; it stays open under the screens it starts. */
    protected LoginMain loginMain(String id, String pw) {
        loginMainController = Robolectric.buildActivity(LoginMain.class).setup();
        LoginMain login = loginMainController.get();
        type(login, R.id.txt_userid, id);
        type(login, R.id.txt_password, pw);
        return login;
    }

    /**
     * The app starts LoginMain with CLEAR_TOP|SINGLE_TOP: as the system does, the intent goes to the
     * LoginMain from loginMain() still open, which comes back to the front.
     */
    protected LoginMain backToLoginMain() {
        return loginMainController.pause().newIntent(started(LoginMain.class)).resume().get();
    }

    /** LoginMain > sign up > the model button given > both boxes ticked > agree: the sign-up form. */
    protected LoginRegisters openSignUp(int modelButton) {
        MyGlobals.DEVICE_ID = null;
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        main.findViewById(R.id.btn_member_register).performClick();
        next(LoginModel.class).findViewById(modelButton).performClick();
        LoginAgree agree = next(LoginAgree.class);
        agree.findViewById(R.id.btnCheckBox01).performClick();
        agree.findViewById(R.id.btnCheckBox02).performClick();
        agree.findViewById(R.id.btn_agree).performClick();
        return next(LoginRegisters.class);
    }

    /** The boiler of an account (kind 1 = 1st gen, 2 = 2nd gen single room: the demo account's, 3 = 2nd gen multi-room). */
    protected Boiler boiler(int kind) {
        if (kind == 2) {
            return standIns.gateway.boiler(StandIns.DEVICE);
        }
        Boiler b = standIns.gateway.addBoiler("0123456789ABCD0" + kind, kind);
        standIns.cloud.addAccount("tester" + kind, StandIns.PASSWORD, "Tester", "01012345678", "t@example.com", "GMT+03:00", b.gatewayId);
        return b;
    }

    /** Logs in to the account of a boiler from boiler(kind) and starts control from DeviceState. */
    protected RemoteMains openRemoteMains(Boiler boiler) {
        endSession();
        loginMain(boiler.kind == 2 ? StandIns.USER : "tester" + boiler.kind, StandIns.PASSWORD).login_click(null);
        return startControl();
    }

    /** Starts control from the DeviceState the log-in opens and waits for RemoteMains to show the boiler's state. */
    protected RemoteMains startControl() {
        RemoteMains main = startControl(next(DeviceState.class));
        settle(() -> main.findViewById(R.id.btn_bottom_icon1).isSelected());
        return main;
    }

    /** Taps the start button of the DeviceState given once it shows the boiler on, and waits for the first packet RemoteMains handles. */
    protected RemoteMains startControl(DeviceState state) {
        String on = app.getString(R.string.login_control_yes);
        settle(() -> on.equals(text(state, R.id.text_boiler_status)));
        long before = packets();
        state.findViewById(R.id.btn_boiler_status).performClick();
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        RemoteMains main = next(RemoteMains.class);
        settle(() -> packets() > before);
        return main;
    }

    /** How many gateway packets RemoteMains has handled (it broadcasts ACTION_DATA_RECEIVED for each). */
    protected static long packets() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> BaseActivity.ACTION_DATA_RECEIVED.equals(i.getAction())).count();
    }
}

package com.kd.SmartTokRus.activity.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.Intro;
import com.kd.SmartTokRus.activity.login.DeviceState;
import com.kd.SmartTokRus.activity.login.LoginMain;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Boiler;
import standin.PushHost;
import standin.StandIns;

public class RemoteMainsTest extends AppTest {

    @Before
    public void clearDelayLog() {
        MyGlobals.useFlag = false;
    }

    /** Taps the view, OK on the dialog it opens, and waits for the boiler's reply to reach the screen. */
    public static void tapOk(View v) {
        v.performClick();
        okAndWait();
    }

    /** Taps OK on the dialog shown and waits for the boiler's reply to reach the screen. */
    public static void okAndWait() {
        long before = packets();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> packets() > before);
    }

    public static View view(RemoteMains mains, int tab, int id) {
        return mains.views.get(tab).findViewById(id);
    }

    public static String tabText(RemoteMains mains, int tab, int id) {
        return ((TextView) view(mains, tab, id)).getText().toString();
    }

    private static String last(Boiler boiler) {
        return boiler.received.get(boiler.received.size() - 1);
    }

    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * J15 and J20's model name: for each generation the start button opens the socket, sends the
     * login line (and for the 2nd generation the capability and status requests) and opens
     * RemoteMains on its heating tab, of four, with the boiler's temperature and model.
     */
    @Test
    public void startOpensSession() {
        String[] models = {"", app.getString(R.string.model_name_NCB_500Serise), app.getString(R.string.heat_tab_room_navien)};
        for (int kind = 1; kind <= 3; kind++) {
            Boiler boiler = boiler(kind);
            RemoteMains mains = openRemoteMains(boiler);
            assertEquals("LOGIN " + (kind == 2 ? StandIns.USER : "tester" + kind) + "$iPhone1.0$" + boiler.gatewayId, boiler.received.get(0));
            assertEquals(kind == 1 ? 1 : 3, boiler.received.size());
            if (kind != 1) {
                assertEquals("CD 00", boiler.received.get(1));
                assertEquals("CF 00", boiler.received.get(2));
            }
            assertEquals(4, mains.views.size());
            assertEquals(0, mains.selectedIdx);
            assertTrue(mains.findViewById(R.id.heat_tab).isSelected());
            assertEquals("21.0", tabText(mains, 0, R.id.insidetemp_heat_text));
            TextView model = (TextView) view(mains, 0, R.id.txt_model_title0);
            assertEquals(kind == 1 ? View.INVISIBLE : View.VISIBLE, model.getVisibility());
            if (kind != 1) assertEquals(models[kind - 1], model.getText().toString());
        }
        // J51's rule: no delay report while the log server has not said USE
        assertTrue(standIns.cloud.requests.stream().noneMatch(r -> r.contains("insertDelayTime")));
    }

    /** J16: when the gateway drops the line, DeviceState says so and its start button reconnects. */
    @Test
    public void disconnectShowsDialogAndReconnects() {
        Boiler boiler = boiler(2);
        openRemoteMains(boiler);
        standIns.gateway.disconnectAll();
        DeviceState state = next(DeviceState.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.agree_alert), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.disconnect_content), dialogMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RemoteMains mains = startControl(state);
        assertEquals(2, boiler.received.stream().filter(r -> r.startsWith("LOGIN")).count());
        assertEquals("21.0", tabText(mains, 0, R.id.insidetemp_heat_text));
    }

    /** J16: ten minutes on, the session check closes the session and DeviceState shows the timeout dialog. */
    @Test
    public void sessionTimesOut() {
        RemoteMains mains = openRemoteMains(boiler(1));
        // the check compares the wall clock, which the looper's clock does not move
        mains.startSessionTimeMillis -= 600000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        next(DeviceState.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.timeout_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.timeout_content), dialogMessage());
    }

    /**
     * The rules behind J16's dialog: a boiler error code closes the session with its number (65533
     * and 65534 with the longer text), and so does a set temperature outside 10 to 40 degrees.
     */
    @Test
    public void boilerErrorsCloseSession() {
        Boiler boiler = boiler(2);
        RemoteMains mains = openRemoteMains(boiler);
        boiler.errorCode = 300;
        view(mains, 0, R.id.btn_refresh).performClick();
        DeviceState state = next(DeviceState.class);
        assertEquals(String.format(app.getString(R.string.socket_error2), 300), dialogMessage());

        boiler.errorCode = 65533;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        startControl(state);
        state = next(DeviceState.class);
        assertEquals(String.format(app.getString(R.string.socket_error2_new), 65533) + "\n"
                + app.getString(R.string.error_code_65543), dialogMessage());

        boiler.errorCode = 0;
        boiler.rooms.get(0).heatSetTemp = 90;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        startControl(state);
        next(DeviceState.class);
        assertEquals(app.getString(R.string.disconnect_content), dialogMessage());
    }

    /** J20: the tab follows the boiler's mode (not on the multi-room boiler), and a tab opened in another tab's mode says so. */
    @Test
    public void tabFollowsMode() {
        Boiler boiler = boiler(2);
        RemoteMains mains = openRemoteMains(boiler);
        Boiler.Room room = boiler.rooms.get(0);
        mains.findViewById(R.id.reserve_tab).performClick();
        assertEquals(1, mains.selectedIdx);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.tab_toast5)));

        int[][] modeToTab = {{5, 1}, {6, 1}, {8, 2}, {4, 0}, {2, 0}};
        for (int[] m : modeToTab) {
            room.currentMode = m[0];
            mains.findViewById(R.id.heat_tab).performClick();
            long before = packets();
            view(mains, 0, R.id.btn_refresh).performClick();
            settle(() -> packets() > before);
            assertEquals("mode " + m[0], m[1], mains.selectedIdx);
        }
        room.currentMode = 5;
        mains.findViewById(R.id.heat_tab).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.tab_toast3)));

        // the multi-room boiler keeps the tab the user is on
        Boiler multiRoom = boiler(3);
        multiRoom.rooms.get(0).currentMode = 5;
        assertEquals(0, openRemoteMains(multiRoom).selectedIdx);
    }

    /** J20: where the boiler has no hot water, the hot-water tab is refused. */
    @Test
    public void hotWaterTabRefusedWithoutHotWater() {
        Boiler boiler = boiler(2);
        boiler.hotwater = false;
        RemoteMains mains = openRemoteMains(boiler);
        mains.findViewById(R.id.hotwater_tab).performClick();
        assertEquals(app.getString(R.string.hotwater_no_use), dialogMessage());
        assertEquals(0, mains.selectedIdx);
    }

    /** J20: hot-water mode on a boiler without hot water is refused, and the tab shown stays the selected one. */
    @Test
    public void hotWaterModeWithoutHotWaterKeepsTheTab() {
        Boiler boiler = boiler(2);
        boiler.hotwater = false;
        RemoteMains mains = openRemoteMains(boiler);
        boiler.rooms.get(0).currentMode = 8;
        long before = packets();
        view(mains, 0, R.id.btn_refresh).performClick();
        settle(() -> packets() > before);
        assertEquals(app.getString(R.string.hotwater_no_use), dialogMessage());
        assertEquals(0, mains.selectedIdx);
    }

    /** J21: the power button turns the boiler off (tabs dimmed) and on again, for each generation. */
    @Test
    public void powerOffAndOn() {
        for (int kind = 1; kind <= 3; kind++) {
            Boiler boiler = boiler(kind);
            RemoteMains mains = openRemoteMains(boiler);
            View power = view(mains, 0, R.id.btn_heat_power);
            assertTrue(power.isSelected());

            tapOk(power);
            assertEquals(kind == 1 ? "83 01 01 00 00 00 00" : "CE 01", last(boiler));
            assertEquals(1, boiler.rooms.get(0).operateMode);
            assertFalse(view(mains, 0, R.id.btn_heat_power).isSelected());
            assertEquals(View.VISIBLE, view(mains, 0, R.id.Layout_hidden_window).getVisibility());
            assertEquals(app.getString(R.string.tab_toast1), ShadowToast.getTextOfLatestToast());
            if (kind == 3) assertEquals(2, boiler.rooms.get(1).operateMode);

            tapOk(power);
            assertEquals(kind == 1 ? "83 02 01 00 00 00 00" : "CE 02", last(boiler));
            assertEquals(3, boiler.rooms.get(0).currentMode);
            assertTrue(view(mains, 0, R.id.btn_heat_power).isSelected());
        }
    }

    /** J22: the away button sets the boiler away (heating dimmed) and back, for each generation. */
    @Test
    public void awayOnAndOff() {
        for (int kind = 1; kind <= 3; kind++) {
            Boiler boiler = boiler(kind);
            RemoteMains mains = openRemoteMains(boiler);
            View away = view(mains, 0, R.id.btn_heat_goOut);
            assertFalse(away.isSelected());

            tapOk(away);
            assertEquals(kind == 1 ? "83 04 01 00 00 00 00" : "CE 04", last(boiler));
            assertEquals(2, boiler.rooms.get(0).currentMode);
            assertTrue(away.isSelected());
            assertEquals(View.VISIBLE, view(mains, 0, R.id.Layout_hidden_window).getVisibility());
            assertEquals(app.getString(R.string.tab_toast2), ShadowToast.getTextOfLatestToast());

            tapOk(away);
            assertEquals(kind == 1 ? "83 03 01 00 00 00 00" : "CE 03", last(boiler));
            assertEquals(3, boiler.rooms.get(0).currentMode);
            assertFalse(away.isSelected());
        }
    }

    /** J23: the refresh button fetches the state the boiler has now, for each generation. */
    @Test
    public void refreshShowsNewState() {
        for (int kind = 1; kind <= 3; kind++) {
            Boiler boiler = boiler(kind);
            RemoteMains mains = openRemoteMains(boiler);
            boiler.rooms.get(0).currentTemp = 50;
            long before = packets();
            view(mains, 0, R.id.btn_refresh).performClick();
            settle(() -> packets() > before);
            assertEquals(kind == 1 ? "83 00 00 00 00 00 00" : "CF 00", last(boiler));
            assertEquals("25.0", tabText(mains, 0, R.id.insidetemp_heat_text));
        }
    }

    /** J45: a changed push token is announced once, on the first state after it changed. */
    @Test
    public void pushIdNotice() {
        PushHost.newToken("token-1");
        PushHost.newToken("token-2");
        openRemoteMains(boiler(2));
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.remotesetting_push_alert), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.change_push_id), dialogMessage());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("change_reg_id", true));
    }

    /** J51: when the log server says USE at start, each reply's delay is reported with its request's code. */
    @Test
    public void delayReport() {
        standIns.cloud.logUse = true;
        Robolectric.buildActivity(Intro.class).setup();
        settle(() -> MyGlobals.useFlag);
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        LoginMain login = next(LoginMain.class);
        type(login, R.id.txt_userid, StandIns.USER);
        type(login, R.id.txt_password, StandIns.PASSWORD);
        login.login_click(null);
        RemoteMains mains = startControl();
        tapOk(view(mains, 0, R.id.btn_heat_power));
        settle(() -> reports("206") > 0);
        assertTrue(reports("207") > 0);
        assertTrue(standIns.cloud.requests.stream().anyMatch(r -> r.contains("insertDelayTime") && r.contains("gid=" + StandIns.DEVICE)
                && r.contains("userId=" + StandIns.USER)));
    }

    private long reports(String status) {
        return standIns.cloud.requests.stream().filter(r -> r.contains("insertDelayTime") && r.contains("status=" + status)).count();
    }
}

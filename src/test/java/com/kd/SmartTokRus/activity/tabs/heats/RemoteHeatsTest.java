/*
 * Exercises the heating tab of RemoteMains for boiler kinds 1 to 3 through clicks, spinner picks
 * and synthetic touch strokes. It then checks both the screen texts and what the Boiler object
 * recorded. Each gesture helper ends with settle, so posted UI work can run before the next
 * assertion. Saves go through btn_heat_save and a confirmation dialog, after which the tests read
 * the Boiler's room fields and the last entry of its received list, which is the frame the save
 * produced.
 */
package com.kd.SmartTokRus.activity.tabs.heats;

import static com.kd.SmartTokRus.activity.tabs.RemoteMainsTest.dialogMessage;
import static com.kd.SmartTokRus.activity.tabs.RemoteMainsTest.okAndWait;
import static com.kd.SmartTokRus.activity.tabs.RemoteMainsTest.tabText;
import static com.kd.SmartTokRus.activity.tabs.RemoteMainsTest.tapOk;
import static com.kd.SmartTokRus.activity.tabs.RemoteMainsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.Help;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.login.DeviceState;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingGas;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Boiler;
import standin.StandIns;

// tall enough for the slider to move
@Config(qualifiers = "h800dp")
public class RemoteHeatsTest extends AppTest {

    /**
     * Clicks a view on page 0 of the tabs, then calls settle with a condition that is already
     * true, so it waits on no particular state.
     */
    private static void tap(RemoteMains mains, int id) {
        view(mains, 0, id).performClick();
        settle(() -> true);
    }

    /** A quick horizontal stroke across the screen. */
    private static void swipe(RemoteMains mains, float fromX, float toX) {
        // All three events share the down time t, as events of one gesture do, and y stays at 300
        // so only x changes; for fromX 50 and toX 300 the move lands at 175 and the up at 300.
        long t = SystemClock.uptimeMillis();
        mains.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        mains.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        mains.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        settle(() -> true);
    }

    /** Drags the slider's ball up to the top of its track. */
    private static void dragToTop(RemoteMains mains) {
        View pad = view(mains, 0, R.id.controlBg);
        View ball = view(mains, 0, R.id.control);
        // The touch starts at the ball's lower edge raised by half the controlLayout height; with
        // the ball at y 500, 40 tall, and a layout 200 tall, it lands at 440.
        float y = ball.getY() + ball.getHeight() - view(mains, 0, R.id.controlLayout).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A 2000-pixel rise is far beyond any track on the 800dp-tall screen set by the class
        // config, so the ball stops at its top limit, which the test reads as 40.0.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - 2000, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - 2000, 0));
        settle(() -> true);
    }

    /**
     * The expected dialog text is the message resource formatted with the value, for example 39.0
     * for a room save; okAndWait then confirms and waits.
     */
    private void save(RemoteMains mains, int message, float value) {
        view(mains, 0, R.id.btn_heat_save).performClick();
        assertEquals(String.format(app.getString(message), value), dialogMessage());
        okAndWait();
    }

    /** J24: the spinner and a swipe pick the room whose state the heating tab shows. */
    @Test
    public void chooseRoom() {
        // With three entries, position 0 is the all-rooms label and the tab opens on position 1,
        // the first real room, showing 21.0.
        RemoteMains mains = openRemoteMains(boiler(3));
        Spinner rooms = (Spinner) view(mains, 0, R.id.spinner1);
        assertEquals(3, rooms.getCount());
        assertEquals(app.getString(R.string.all_room), rooms.getItemAtPosition(0));
        assertEquals(1, rooms.getSelectedItemPosition());
        assertEquals("21.0", tabText(mains, 0, R.id.insidetemp_heat_text));

        rooms.setSelection(2);
        settle(() -> "22.0".equals(tabText(mains, 0, R.id.insidetemp_heat_text)));
        // A left-to-right stroke moves from index 2 back to 1; the two right-to-left strokes that
        // follow take index 1 to 0, which fits a forward step that wraps after the last entry (1,
        // 2, 0).
        swipe(mains, 50, 300);
        assertEquals(1, mains.roomSelectedIdx);
        assertEquals("21.0", tabText(mains, 0, R.id.insidetemp_heat_text));
        swipe(mains, 300, 50);
        swipe(mains, 300, 50);
        assertEquals(0, mains.roomSelectedIdx);
    }

    /** The room mask rule: a save reaches the room chosen, or every room for "all rooms". */
    @Test
    public void saveGoesToChosenRooms() {
        Boiler boiler = boiler(3);
        RemoteMains mains = openRemoteMains(boiler);
        Spinner rooms = (Spinner) view(mains, 0, R.id.spinner1);
        rooms.setSelection(2);
        settle(() -> mains.roomSelectedIdx == 2);
        // With spinner index 2 chosen, only boiler.rooms index 1 takes the raised value, while
        // index 0 keeps 45.
        tap(mains, R.id.btnPlus);
        tapOk(view(mains, 0, R.id.btn_heat_save));
        assertEquals(45, boiler.rooms.get(0).heatSetTemp);
        assertEquals(48, boiler.rooms.get(1).heatSetTemp);

        // Position 0, all rooms, makes the next save reach every room, so both rooms end on the
        // same 44.
        rooms.setSelection(0);
        settle(() -> mains.roomSelectedIdx == 0);
        tap(mains, R.id.btnMinus);
        tapOk(view(mains, 0, R.id.btn_heat_save));
        assertEquals(44, boiler.rooms.get(0).heatSetTemp);
        assertEquals(44, boiler.rooms.get(1).heatSetTemp);
    }

    /**
     * J25: the room temperature set by slider and minus, and the floor temperature by plus, are
     * saved and come back on the screen, for each generation (the multi-room boiler has no floor
     * setting).
     */
    @Test
    public void setHeatingTemperature() {
        for (int kind = 1; kind <= 3; kind++) {
            Boiler boiler = boiler(kind);
            RemoteMains mains = openRemoteMains(boiler);
            tap(mains, R.id.layout_heat_insideTemp);
            dragToTop(mains);
            assertEquals("40.0", tabText(mains, 0, R.id.txtTemp));
            tap(mains, R.id.btnMinus);
            tap(mains, R.id.btnMinus);
            save(mains, R.string.popup_msg_heat_save_inside, 39.0f);
            // The saved 39.0 travels doubled, as 78 or hex 4E, which ends a seven-byte frame for
            // kind 1 and a three-byte frame for kinds 2 and 3.
            assertEquals(kind == 1 ? "83 05 01 00 00 00 4E" : "CE 05 4E", boiler.received.get(boiler.received.size() - 1));
            assertEquals(78, boiler.rooms.get(0).heatSetTemp);
            assertEquals("39.0", tabText(mains, 0, R.id.txtControlTemp));

            View floor = view(mains, 0, R.id.layout_heat_ondolTemp);
            // Kind 3 stops here because its floor row is invisible and its floor control disabled.
            if (kind == 3) {
                assertEquals(View.INVISIBLE, view(mains, 0, R.id.lly_remote_heats1).getVisibility());
                assertFalse(floor.isEnabled());
                continue;
            }
            tap(mains, R.id.layout_heat_ondolTemp);
            assertEquals("45.0", tabText(mains, 0, R.id.txtControlTemp));
            tap(mains, R.id.btnPlus);
            // One plus from 45.0 gives 45.5, which is stored doubled as 91; afterwards the mode
            // reads 4 and the title turns to the floor one.
            save(mains, R.string.popup_msg_heat_save_ondol, 45.5f);
            assertEquals(91, boiler.rooms.get(0).ondolSetTemp);
            assertEquals(4, boiler.rooms.get(0).currentMode);
            assertEquals(app.getString(R.string.temp_title_ondol), tabText(mains, 0, R.id.Txt_tempTitle));
            assertEquals("45.5", tabText(mains, 0, R.id.txtControlTemp));
        }
    }

    /** J25's check: with neither room nor floor chosen (the boiler on a reservation), saving only says so. */
    @Test
    public void saveWithNoTypeChosen() {
        Boiler boiler = boiler(2);
        // Mode 5 is the reservation state, in which neither the room type nor the floor type is
        // chosen.
        boiler.rooms.get(0).currentMode = 5;
        // openRemoteMains waits for the heating tab, which a boiler on a reservation does not open on
        loginMain(StandIns.USER, StandIns.PASSWORD).login_click(null);
        RemoteMains mains = startControl(next(DeviceState.class));
        mains.findViewById(R.id.heat_tab).performClick();
        // Counting frames before the save lets the final check show that the save sent nothing.
        int sent = boiler.received.size();
        view(mains, 0, R.id.btn_heat_save).performClick();
        assertEquals(app.getString(R.string.popup_msg_heat_save_none), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> true);
        assertEquals(sent, boiler.received.size());
    }

    /**
     * J26: the gas button, shown where the boiler counts gas, leads to the gas screen; the help of
     * the multi-room boiler has no floor part (HelpTest opens the single-room one).
     */
    @Test
    public void gasShortcutAndHelp() {
        for (int kind = 1; kind <= 3; kind++) {
            RemoteMains mains = openRemoteMains(boiler(kind));
            // Kind 1 removes the gas row entirely (GONE), so only kinds 2 and 3 go on to tap it.
            assertEquals(kind == 1 ? View.GONE : View.VISIBLE, view(mains, 0, R.id.lly_heat_gas).getVisibility());
            if (kind == 1) continue;
            view(mains, 0, R.id.btn_heat_gas).performClick();
            assertEquals(app.getString(R.string.heat_gas_content), dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A one-slot array lets the lambda keep the started Intent, since a lambda may only
            // capture effectively final locals.
            Intent[] next = new Intent[1];
            settle(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(RemoteSettingGas.class.getName(), next[0].getComponent().getClassName());
        }
        // Help is opened through BaseActivity.remoteMains after the loop has ended on kind 3,
        // whose help is expected to show an empty second title.
        view(BaseActivity.remoteMains, 0, R.id.btn_HelpBox_heat).performClick();
        Help help = next(Help.class);
        assertEquals(app.getString(R.string.heat_txt_title1), text(help, R.id.txt_title1));
        assertEquals("", text(help, R.id.txt_title2));
    }
}

package com.kd.SmartTokRus.activity.tabs.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.contents.RemoteReservesData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Boiler;

public class RemoteReservesTest extends AppTest {

    private Boiler boiler;
    private RemoteMains main;

    /** Logs in, starts control from DeviceState, waits for RemoteMains to show the state and opens the reservation tab. */
    private ListView openReserves() {
        main = openRemoteMains(boiler);
        return reservesTab();
    }

    private ListView reservesTab() {
        main.findViewById(R.id.reserve_tab).performClick();
        settle(() -> main.findViewById(R.id.btn_bottom_icon2).isSelected());
        return (ListView) main.views.get(1).findViewById(R.id.listView1);
    }

    /** Taps the reservation menu row that opens the screen given. */
    private <T extends BaseActivity> T openRow(ListView menu, int row, Class<T> screen) {
        menu.performItemClick(null, row, row);
        return next(screen);
    }

    private static String content(ListView menu, int row) {
        return ((RemoteReservesData) menu.getAdapter().getItem(row)).getContent();
    }

    private String last() {
        return boiler.received.get(boiler.received.size() - 1);
    }

    /** A save is followed by a status refresh, under the progress dialog; the user acts again once it is gone. */
    private void waitForRefresh() {
        settle(() -> "CF 00".equals(last()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** J30, 1st gen: every 7 h for 40 min is sent for room 1; the screen closes and the menu shows the running reservation. */
    @Test
    public void repeatReservation1st() {
        boiler = boiler(1);
        ListView menu = openReserves();
        RemoteReserveRepeat repeat = openRow(menu, 0, RemoteReserveRepeat.class);
        assertEquals("06", text(repeat, R.id.Text_RepeatTime));
        assertEquals("30", text(repeat, R.id.Text_RepeatMinute));
        repeat.left_plus(null);
        repeat.right_plus(null);
        repeat.findViewById(R.id.Btn_Repeat_save).performClick();
        confirm(R.string.reserve_repeate_control);
        settle(repeat::isFinishing);
        assertEquals("83 07 01 00 00 07 28", last());
        assertEquals(5, boiler.rooms.get(0).currentMode);
        settle(() -> main.findViewById(R.id.btn_bottom_icon2).isSelected());
        assertEquals(app.getString(R.string.reserve_repeate_hour, 40, 7), content(menu, 0));
    }

    /** J30, 2nd gen multi-room: the chosen room gets every 24 h (the hour wraps past 1) for 20 min; the screen redraws. */
    @Test
    public void repeatReservationForOneRoom() {
        boiler = boiler(3);
        boiler.rooms.get(1).repeatHour = 1;
        ListView menu = openReserves();
        RemoteReserveRepeat repeat = openRow(menu, 0, RemoteReserveRepeat.class);
        ((Spinner) repeat.findViewById(R.id.spinner1)).setSelection(2);
        settle(() -> "01".equals(text(repeat, R.id.Text_RepeatTime)));
        repeat.left_minus(null);
        repeat.right_minus(null);
        repeat.findViewById(R.id.Btn_Repeat_save).performClick();
        confirm(R.string.reserve_repeate_control);
        String running = app.getString(R.string.reserve_repeate_hour_work, 20, 24);
        settle(() -> running.equals(text(repeat, R.id.txt_time)));
        assertFalse(repeat.isFinishing());
        assertEquals("CE 07 18 14", last());
        assertEquals(24, boiler.rooms.get(1).repeatHour);
        assertEquals(6, boiler.rooms.get(0).repeatHour);
    }

    /** Selects hours 0, 9 and 23 on the 24-hour screen and saves them. */
    private RemoteReserveCircle save24Hours(ListView menu) {
        RemoteReserveCircle circle = openRow(menu, 1, RemoteReserveCircle.class);
        for (int hour : new int[]{0, 9, 23}) {
            circle.findViewById(R.id.hour1 + hour).performClick();
        }
        circle.findViewById(R.id.Btn_Repeat_save).performClick();
        confirm(R.string.reserve_circle1);
        settle(circle::isFinishing);
        settle(() -> main.findViewById(R.id.btn_bottom_icon2).isSelected());
        assertEquals(1 | 1 << 9 | 1 << 23, boiler.rooms.get(0).hours24);
        assertEquals(6, boiler.rooms.get(0).currentMode);
        assertEquals("0 9 23 ", content(menu, 1));
        return circle;
    }

    /** J31, 1st gen: the hours go out MSB-first (hour h = 0x80 >> h % 8) and come back on the menu. */
    @Test
    public void hours24Reservation1st() {
        boiler = boiler(1);
        save24Hours(openReserves());
        assertEquals("83 08 01 00 80 40 01", last());
    }

    /** J31, 2nd gen: the hours go out LSB-first (hour h = 1 << h % 8); reopened, the screen marks them. */
    @Test
    public void hours24Reservation2nd() {
        boiler = boiler(2);
        ListView menu = openReserves();
        save24Hours(menu);
        assertEquals("CE 08 01 02 80", last());
        RemoteReserveCircle again = openRow(menu, 1, RemoteReserveCircle.class);
        for (int hour = 0; hour < 24; hour++) {
            assertEquals("hour " + hour, hour == 0 || hour == 9 || hour == 23, again.findViewById(R.id.hour1 + hour).isSelected());
        }
    }

    /** J31, 2nd gen multi-room: hours saved for one room stay on the redrawn screen, and another room shows only its own. */
    @Test
    public void hours24ReservationForOneRoom() {
        boiler = boiler(3);
        RemoteReserveCircle circle = openRow(openReserves(), 1, RemoteReserveCircle.class);
        Spinner room = circle.findViewById(R.id.spinner1);
        room.setSelection(2);
        settle(() -> true);
        circle.findViewById(R.id.hour1 + 3).performClick();
        circle.findViewById(R.id.hour1 + 12).performClick();
        circle.findViewById(R.id.Btn_Repeat_save).performClick();
        confirm(R.string.reserve_circle1);
        settle(() -> boiler.received.contains("CE 08 08 10 00"));
        settle(() -> BaseActivity.homeStates.getRoomState(2).currentMode == 6);
        settle(() -> true);
        assertFalse(circle.isFinishing());
        assertEquals(1 << 3 | 1 << 12, boiler.rooms.get(1).hours24);
        assertEquals(0, boiler.rooms.get(0).hours24);
        assertTrue(circle.findViewById(R.id.hour1 + 12).isSelected());

        room.setSelection(1);
        settle(() -> true);
        for (int hour = 0; hour < 24; hour++) {
            assertFalse("hour " + hour, circle.findViewById(R.id.hour1 + hour).isSelected());
        }
    }

    /** J31, 2nd gen multi-room: the away button cancelled on the 24-hour screen stays there to be tapped again. */
    @Test
    public void awayCancelledOn24HourScreen() {
        boiler = boiler(3);
        RemoteReserveCircle circle = openRow(openReserves(), 1, RemoteReserveCircle.class);
        circle.findViewById(R.id.btn_heat_goOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(() -> true);
        assertEquals(View.VISIBLE, circle.findViewById(R.id.btn_heat_goOut).getVisibility());
    }

    /** J30, J31: the repeat and 24-hour screens open with no home state, as after the app's process was recreated. */
    @Test
    public void reservationScreensWithoutHomeState() {
        BaseActivity.homeStates = null;
        RemoteReserveRepeat repeat = Robolectric.buildActivity(RemoteReserveRepeat.class).setup().get();
        assertEquals(View.INVISIBLE, repeat.findViewById(R.id.lly_right).getVisibility());
        RemoteReserveCircle circle = Robolectric.buildActivity(RemoteReserveCircle.class).setup().get();
        assertEquals(View.INVISIBLE, circle.findViewById(R.id.lly_right).getVisibility());
    }

    /** Puts program k (enable, room mask, days, hour, minute, mode, temperature) in the boiler's slot k. */
    private void program(int k, int... record) {
        for (int i = 0; i < 7; i++) {
            boiler.schedules[7 * k + i] = (byte) record[i];
        }
    }

    private String slot(int k) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            sb.append(i == 0 ? "" : " ").append(boiler.schedules[7 * k + i] & 0xFF);
        }
        return sb.toString();
    }

    /** Opens the weekly programs from the reservation menu and waits for the boiler's list. */
    private ActivityController<RemoteReserveWeekly> openWeekly(int programs) {
        ListView menu = openReserves();
        menu.performItemClick(null, 2, 2);
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<RemoteReserveWeekly> weekly = Robolectric.buildActivity(RemoteReserveWeekly.class,
                shadowOf(app).getNextStartedActivity()).setup();
        settle(() -> rows(weekly.get()).getCount() == programs && boiler.received.contains("CF 0E"));
        return weekly;
    }

    private static ListView rows(RemoteReserveWeekly weekly) {
        return (ListView) weekly.findViewById(R.id.weekly_listView);
    }

    /** The time, AM/PM, mode and temperature a list row shows. */
    private static String row(RemoteReserveWeekly weekly, int i) {
        ListView list = rows(weekly);
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.time)).getText() + " " + ((TextView) v.findViewById(R.id.ampm)).getText()
                + " " + ((TextView) v.findViewById(R.id.mode)).getText() + " " + ((TextView) v.findViewById(R.id.temp)).getText();
    }

    /** Waits for the message of the alert just posted. */
    private void waitAlert(int message) {
        String text = app.getString(message);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** J32: the list shows the boiler's programs; a switch turns one off; one is deleted by mark and one by long press. */
    @Test
    public void weeklyProgramsListSwitchAndDelete() {
        boiler = boiler(2);
        program(0, 2, 0, 0x02, 7, 0, 5, 44);
        program(1, 2, 0, 0x04, 13, 30, 10, 100);
        program(2, 2, 0, 0x40, 22, 15, 1, 0);
        RemoteReserveWeekly weekly = openWeekly(3).get();
        String am = app.getString(R.string.reserve_circle_am), pm = app.getString(R.string.reserve_circle_pm);
        assertEquals("07:00 " + am + " " + app.getString(R.string.modes_01) + " 22.0", row(weekly, 0));
        assertEquals("01:30 " + pm + " " + app.getString(R.string.modes_04) + " 50.0", row(weekly, 1));
        assertEquals("10:15 " + pm + " " + app.getString(R.string.modes_05_1) + " ", row(weekly, 2));

        ListView list = rows(weekly);
        list.getAdapter().getView(0, null, list).findViewById(R.id.toggleButton1).performClick();
        settle(() -> boiler.schedules[0] == 1);
        settle(() -> !((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.toggleButton1)).isChecked());
        waitForRefresh();

        weekly.findViewById(R.id.btn_minus).performClick();
        list.performItemClick(null, 1, 1);
        weekly.findViewById(R.id.btn_minus).performClick();
        confirm(R.string.reserve_weekly_delete_title);
        settle(() -> list.getCount() == 2);
        assertEquals("1 0 2 7 0 5 44", slot(0));
        assertEquals("2 0 64 22 15 1 0", slot(1));
        assertFalse(weekly.findViewById(R.id.btn_minus).isSelected());
        waitForRefresh();

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(R.string.reserve_weekly_delete_title);
        settle(() -> list.getCount() == 1);
        assertEquals("2 0 64 22 15 1 0", slot(0));
        assertEquals("0 0 0 0 0 0 0", slot(1));
        assertEquals("10:15 " + pm + " " + app.getString(R.string.modes_05_1) + " ", row(weekly, 0));
    }

    /** J32: a program's half degree shows in its row. */
    @Test
    public void weeklyProgramHalfDegree() {
        boiler = boiler(2);
        program(0, 2, 0, 0x02, 7, 0, 5, 45);
        RemoteReserveWeekly weekly = openWeekly(1).get();
        assertEquals("07:00 " + app.getString(R.string.reserve_circle_am) + " " + app.getString(R.string.modes_01) + " 22.5", row(weekly, 0));
    }

    /**
     * J33, adding (2nd gen multi-room): saving asks for a room, then a day, refuses a program at the
     * same time for the same room and day, and saves a new one into the next slot.
     */
    @Test
    public void addWeeklyProgram() {
        boiler = boiler(3);
        program(0, 2, 0x01, 0x02, 0, 0, 5, 44);
        ActivityController<RemoteReserveWeekly> weekly = openWeekly(1);
        weekly.get().findViewById(R.id.btn_plus).performClick();
        weekly.pause();
        RemoteReserveWeeklyDetail detail = next(RemoteReserveWeeklyDetail.class);
        detail.findViewById(R.id.btn_right).performClick();
        waitAlert(R.string.popup_msg_week_select_room);
        detail.findViewById(R.id.living_room).performClick();
        detail.findViewById(R.id.btn_right).performClick();
        waitAlert(R.string.popup_msg_week_select_day);
        detail.findViewById(R.id.mon).performClick();
        detail.findViewById(R.id.btn_right).performClick();
        waitAlert(R.string.already_check);
        int sent = boiler.received.size();

        detail.right_plus(null);
        detail.findViewById(R.id.btn_right).performClick();
        confirm(R.string.reserve_weekly_data);
        settle(detail::isFinishing);
        assertEquals("2 1 2 0 1 5 44", slot(1));
        assertEquals("CE 0E", boiler.received.get(sent).substring(0, 5));
        weekly.resume();
        assertEquals(2, rows(weekly.get()).getCount());
        assertEquals("12:01 " + app.getString(R.string.reserve_circle_am) + " " + app.getString(R.string.modes_01) + " 22.0", row(weekly.get(), 1));
    }

    /** J33, editing (2nd gen single room with hot-water levels): a tapped program opens filled in, becomes hot water at level 3 in its own slot. */
    @Test
    public void editWeeklyProgram() {
        boiler = boiler(2);
        boiler.hotwaterLevels = true;
        program(0, 2, 0, 0x02, 19, 45, 5, 44);
        ActivityController<RemoteReserveWeekly> weekly = openWeekly(1);
        rows(weekly.get()).performItemClick(null, 0, 0);
        weekly.pause();
        RemoteReserveWeeklyDetail detail = next(RemoteReserveWeeklyDetail.class);
        assertTrue(detail.findViewById(R.id.mon).isSelected());
        assertEquals("07 45 " + app.getString(R.string.reserve_circle_pm), text(detail, R.id.Text_RepeatTime) + " "
                + text(detail, R.id.Text_RepeatMinute) + " " + text(detail, R.id.Text_RepeatDay));
        Spinner mode = detail.findViewById(R.id.spinner1);
        assertEquals(app.getString(R.string.modes_01), mode.getSelectedItem());
        mode.setSelection(3);
        settle(() -> ((Spinner) detail.findViewById(R.id.spinner2)).getCount() == 6);
        ((Spinner) detail.findViewById(R.id.spinner2)).setSelection(2);
        settle(() -> true);
        detail.findViewById(R.id.btn_right).performClick();
        confirm(R.string.reserve_weekly_data);
        settle(detail::isFinishing);
        assertEquals("2 0 2 19 45 10 3", slot(0));
        weekly.resume();
        assertEquals("07:45 " + app.getString(R.string.reserve_circle_pm) + " " + app.getString(R.string.modes_04) + " "
                + app.getResources().getStringArray(R.array.hotwater_level)[2], row(weekly.get(), 0));
    }

    /** The 40-program limit: with 40 programs the plus button only alerts, and a new program is not saved. */
    @Test
    public void atMostFortyWeeklyPrograms() {
        boiler = boiler(2);
        for (int k = 0; k < 40; k++) {
            program(k, 2, 0, 0x01, k % 24, k, 5, 44);
        }
        RemoteReserveWeekly weekly = openWeekly(40).get();
        weekly.findViewById(R.id.btn_plus).performClick();
        waitAlert(R.string.reserve_weekly_count);
        assertNull(shadowOf(app).peekNextStartedActivity());

        int sent = boiler.received.size();
        RemoteReserveWeeklyDetail detail = Robolectric.buildActivity(RemoteReserveWeeklyDetail.class).setup().get();
        detail.findViewById(R.id.sat).performClick();
        detail.findViewById(R.id.btn_right).performClick();
        waitAlert(R.string.reserve_weekly_count);
        assertEquals(sent, boiler.received.size());
    }
}

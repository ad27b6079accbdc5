/*
 * Exercises the remote screen's Settings tab and each screen its rows open, driving them through
 * their views and checking what reaches the boiler and the cloud. Most tests start from
 * settings(), which logs in, opens RemoteMains and shows the tab. From there tap() opens a row,
 * next() takes the screen it starts, and click() or dialogButton() works it. The private helpers
 * gas() and outside() go one level deeper, through the EMS list. boxes() and fill() read and write
 * the checkbox and form views that several of these screens share by id.
 */
package com.kd.SmartTokRus.activity.tabs.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.login.LoginMain;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingEMS;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingGas;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingHeat;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingOutside;
import com.kd.SmartTokRus.activity.tabs.setting.help.RemoteSettingHelp;
import com.kd.SmartTokRus.activity.tabs.setting.login.RemoteSettingLogin;
import com.kd.SmartTokRus.activity.tabs.setting.login.RemoteSettingLoginUserChange;
import com.kd.SmartTokRus.activity.tabs.setting.service.RemoteSettingIot;
import com.kd.SmartTokRus.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

import standin.CloudStandIn;
import standin.StandIns;

/** The Settings tab of the remote screen and the screens its rows open (J34 to J39, J41). */
public class RemoteSettingsTest extends AppTest {

    /**
     * Set by settings() or by memberInfoIsChanged; settingsTab(), tap() and the heat test all use
     * it, so it must be assigned before any of them runs.
     */
    private RemoteMains main;

    /** Logs the demo account in, starts remote control from DeviceState and shows the Settings tab. */
    private ListView settings() {
        // Uses boiler(2) as the connected device, and later tests read back the same boiler(2) to
        // check what was written to it.
        main = openRemoteMains(boiler(2));
        return settingsTab();
    }

    private ListView settingsTab() {
        // Holds off until the home state has a nonzero heat level, so the heat row's subtitle has
        // a level to show when the first test reads it.
        settle(() -> BaseActivity.homeStates.heatLevel != 0);
        main.btnClick(main.findViewById(R.id.setting_tab));
        // The Settings page is the fourth view of main's pager list, and its ListView is looked up
        // inside that page rather than on the activity.
        return main.views.get(3).findViewById(R.id.setting_listView);
    }

    /** Taps the row with the title given and starts the screen it opens. */
    private static void tap(ListView list, int title, Activity from) {
        // Resolves the title resource through the activity given, so the EMS sub-list can be
        // searched with its own activity.
        String text = from.getString(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the row's title text, and the first matching row wins.
            if (text.equals(((RemoteSettings.RemoteSettingsData) list.getAdapter().getItem(i)).getTitle())) {
                // Passes the adapter's own view for that row, with the position doubling as the
                // id, so the screen's item listener sees a real row.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A missing row fails the test here instead of leaving next() to look for a screen that
        // was never started.
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the second line of the row whose title matches, as the adapter currently holds it.
     */
    private static String subtitle(ListView list, int title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RemoteSettings.RemoteSettingsData row = (RemoteSettings.RemoteSettingsData) list.getAdapter().getItem(i);
            if (list.getContext().getString(title).equals(row.getTitle())) {
                return row.getTitle2();
            }
        }
        throw new AssertionError("no row");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Acts on the newest AlertDialog only, and fails first if it is not showing, so a press never
     * goes to a dialog already dismissed.
     */
    private static void dialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
    }

    /** J34: level 3 is saved, the boiler takes it, and the Settings row shows it. */
    @Test
    public void heatLevelIsSavedAndShownInItsRow() {
        ListView list = settings();
        // Before any change, boiler(2)'s level shows as power2.
        assertEquals(app.getString(R.string.power2), subtitle(list, R.string.remotesetting_ems_heat));
        tap(list, R.string.remotesetting_ems_heat, main);
        RemoteSettingHeat heat = next(RemoteSettingHeat.class);
        click(heat, R.id.Btn_Heat_03);
        click(heat, R.id.Btn_heat_save);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // Waits until the heat screen is finishing, which happens only after the confirmed save.
        settle(heat::isFinishing);
        assertEquals(3, boiler(2).heatLevel);
        // Saving goes back to RemoteMains by starting it again.
        assertEquals(RemoteMains.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Tapping the tab again makes it rebuild its rows; the same list object is then read and
        // now shows power3.
        main.btnClick(main.findViewById(R.id.setting_tab));
        assertEquals(app.getString(R.string.power3), subtitle(list, R.string.remotesetting_ems_heat));
    }

    /** J35: charts from the gateway's gas block, the monthly target read and saved, and its percentage. */
    @Test
    public void gasUseAndMonthlyTarget() {
        boiler(2).gasPerDay = 10;   // 1 m3 a day
        standIns.cloud.accounts.get(StandIns.USER).gasAmount = "100";
        RemoteSettingGas gas = gas();
        waitUntil(() -> text(gas, R.id.gasAmount).equals("100"));
        LocalDate today = LocalDate.now();
        // At one cubic metre a day, this month so far equals the day of the month, so on the 15th
        // the text is "15.0㎥".
        assertEquals(today.getDayOfMonth() + ".0㎥", text(gas, R.id.currYearMonthGas));
        // The same month a year back counts every day of that month, so a 30-day month gives
        // "30.0㎥".
        assertEquals(today.minusYears(1).lengthOfMonth() + ".0㎥", text(gas, R.id.prevYearMonthGas));
        // Target percentage is this month's use over the 100 target: on the 15th, 15 of 100 gives
        // "15%".
        assertEquals(today.getDayOfMonth() + "%", text(gas, R.id.gasTarget));
        click(gas, R.id.tab2);
        // The second tab's previous button moves the daily view back one month, and its header is
        // year and month with their unit words.
        click(gas, R.id.tab_daily_prev);
        assertEquals(String.format("%d%s %d%s", today.minusMonths(1).getYear(), app.getString(R.string.year),
                today.minusMonths(1).getMonthValue(), app.getString(R.string.month)), text(gas, R.id.currYearMonth));
        // Day 1 of that month shows the one cubic metre that each day holds.
        assertEquals("1.0", text(gas, R.id.txtCurrDay01));

        ((EditText) gas.findViewById(R.id.gasAmount)).setText("200");
        // onSave is called straight, with no view, and the value is read from the gasAmount field.
        gas.onSave(null);
        waitToast(R.string.toast_msg_service_result_3_1);
        assertEquals("200", standIns.cloud.accounts.get(StandIns.USER).gasAmount);
    }

    /** J35: an empty target is refused before anything is sent. */
    @Test
    public void emptyGasTargetIsRefused() {
        RemoteSettingGas gas = gas();
        gas.onSave(null);
        waitToast(R.string.txt_gas_mount1);
        // Checks the recorded requests by path prefix, so no update was sent for the empty field.
        assertFalse(standIns.cloud.requests.stream().anyMatch(r -> r.startsWith("/mobile_gasinfo_update.asp")));
    }

    /** J36: control and heat stop at 30 degrees for a city picked by state, saved to the boiler. */
    @Test
    public void outsideTemperatureOptionsAreSaved() {
        RemoteSettingOutside out = outside();
        // The city spinner starts on Москва before anything is picked.
        assertEquals("Москва", ((Spinner) out.findViewById(R.id.spinner2)).getSelectedItem());
        click(out, R.id.btnCheckBox02);
        click(out, R.id.btnCheckBox03);
        ((Spinner) out.findViewById(R.id.spinner1)).setSelection(1);
        // Lets spinner1's change run on the main looper, which refills spinner2 with the cities of
        // the chosen state before an item is picked there.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) out.findViewById(R.id.spinner2)).setSelection(2);
        ((Spinner) out.findViewById(R.id.spinner3)).setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Пушкин", ((Spinner) out.findViewById(R.id.spinner2)).getSelectedItem());
        out.findViewById(R.id.btn_right).performClick();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // outer[22] is the last byte of the range checked below, so the test waits for it before
        // comparing.
        settle(() -> boiler(2).outer[22] == 2);
        // region 20002 little-endian, heat stop 30.0 as digits (tenths, ones, tens, sign), display, control, heat stop on
        assertArrayEquals(new byte[]{0x22, 0x4E, 0, 0}, Arrays.copyOfRange(boiler(2).outer, 4, 8));
        assertArrayEquals(new byte[]{0, 0, 3, 0, 2, 2, 2}, Arrays.copyOfRange(boiler(2).outer, 16, 23));
    }

    /** J36: control needs display, and heat stop needs control. */
    @Test
    public void outsideBoxesDependOnEachOther() {
        RemoteSettingOutside out = outside();
        // Display starts ticked; ticking control and then heat stop turns all three on.
        click(out, R.id.btnCheckBox02);
        click(out, R.id.btnCheckBox03);
        // Unticking control also clears heat stop, leaving only display: "X _ _".
        click(out, R.id.btnCheckBox02);
        assertEquals("X _ _", boxes(out));
        click(out, R.id.btnCheckBox02);
        click(out, R.id.btnCheckBox03);
        // With all three ticked again, unticking display clears every box and disables control's
        // box.
        click(out, R.id.btnCheckBox01);
        assertEquals("_ _ _", boxes(out));
        assertFalse(out.findViewById(R.id.btnCheckBox02).isEnabled());
    }

    /** J37: nine pages for this model, next and previous, and the last page's button back to the main screen. */
    @Test
    public void helpPagesThroughToTheMainScreen() {
        tap(settings(), R.string.setting_help, main);
        RemoteSettingHelp help = next(RemoteSettingHelp.class);
        ViewPager pager = help.findViewById(R.id.help_pager);
        assertEquals(9, pager.getAdapter().getCount());
        // Nine pages run from index 0 to 8, so eight next presses land on the last page.
        for (int i = 0; i < 8; i++) click(help, R.id.button_next);
        // Lets the pager finish its page changes before its current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, pager.getCurrentItem());
        assertEquals(View.VISIBLE, help.findViewById(R.id.button_go_main).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.button_next).getVisibility());
        // Going back from the last page brings back the next button.
        click(help, R.id.button_pre);
        assertEquals(7, pager.getCurrentItem());
        assertEquals(View.VISIBLE, help.findViewById(R.id.button_next).getVisibility());
        click(help, R.id.button_next);
        click(help, R.id.button_go_main);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteMains.class.getName(), intent.getComponent().getClassName());
        // The main screen is started with a refresh extra set to true, and the help screen
        // finishes.
        assertTrue(intent.getBooleanExtra("refresh", false));
        assertTrue(help.isFinishing());
    }

    /** J37: the tutorial has four pages for model 5 and five for model 4. */
    @Test
    public void helpPagesFollowTheModel() {
        // commit writes at once, so the activity built on the next line reads the new WIDGET_TYPE.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WIDGET_TYPE", "5").commit();
        RemoteSettingHelp help = Robolectric.buildActivity(RemoteSettingHelp.class).setup().get();
        assertEquals(4, ((ViewPager) help.findViewById(R.id.help_pager)).getAdapter().getCount());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WIDGET_TYPE", "4").commit();
        help = Robolectric.buildActivity(RemoteSettingHelp.class).setup().get();
        assertEquals(5, ((ViewPager) help.findViewById(R.id.help_pager)).getAdapter().getCount());
    }

    /** J38: the version row shows the app's version name. */
    @Test
    public void versionRowShowsTheVersionName() {
        tap(settings(), R.string.login_lnfo_version_title, main);
        // The version row opens the class named remote_setting_login_userchange, which shows the
        // version text.
        remote_setting_login_userchange version = next(remote_setting_login_userchange.class);
        assertEquals("VER 1.0", text(version, R.id.text_version));
    }

    /** J39: after sign-up its time zone is preselected; new details and zone reach the cloud. */
    @Test
    public void memberInfoIsChanged() {
        // as sign-up leaves them, with auto-login on
        app.getSharedPreferences("setting", 0).edit().putString("ID", StandIns.USER).putString("PW", StandIns.PASSWORD)
                .putInt("TIMEZONE", 3).putBoolean("Auto_Login_enabled", true).commit();
        // LoginMain is built with these preferences already stored, before startControl opens the
        // remote screen.
        Robolectric.buildActivity(LoginMain.class).setup();
        main = startControl();
        tap(settingsTab(), R.string.setting_login_info, main);
        RemoteSettingLogin login = next(RemoteSettingLogin.class);
        ListView rows = login.findViewById(R.id.list);
        // The second row of the login info list, index 1, opens the member change screen.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        RemoteSettingLoginUserChange change = next(RemoteSettingLoginUserChange.class);
        // The time zone spinner fills later, so it is read only once it has items.
        waitUntil(() -> ((Spinner) change.findViewById(R.id.spinner3)).getCount() > 0);
        // Position 3 matches the TIMEZONE of 3 stored above.
        assertEquals(3, ((Spinner) change.findViewById(R.id.spinner3)).getSelectedItemPosition());
        fill(change, StandIns.USER, StandIns.PASSWORD, "New Name", "0109999", "new@example.com");
        click(change, R.id.btn_finish);
        waitToast(R.string.change_success_alert);
        assertTrue(change.isFinishing());
        CloudStandIn.Account a = standIns.cloud.accounts.get(StandIns.USER);
        // The four account fields are joined so that one comparison checks them all, the zone
        // being held as its gmt text.
        assertEquals("New Name|0109999|new@example.com|GMT+05:00", String.join("|", a.name, a.phone, a.email, a.gmt));
    }

    /** J39: the checks run in order, each stopping the change before anything is sent. */
    @Test
    public void memberInfoChecks() {
        // Built straight, without logging in, because every case here must stop before any
        // request.
        RemoteSettingLoginUserChange change = Robolectric.buildActivity(RemoteSettingLoginUserChange.class).setup().get();
        // Each case fills one more field than the one before, so it fails at the next check: "abc"
        // is a short id, and 51 n's are too long a name.
        String[][] cases = {
                {"", "", "", "", ""}, {"abc", "", "", "", ""}, {"tester", "", "", "", ""}, {"tester", "abc", "", "", ""},
                {"tester", "pass1234", "", "", ""}, {"tester", "pass1234", "n".repeat(51), "", ""},
                {"tester", "pass1234", "Name", "", ""}, {"tester", "pass1234", "Name", "010", ""},
                {"tester", "pass1234", "Name", "010", "a@b"}};
        // Each message is the expected refusal for the case at the same index.
        int[] messages = {R.string.remotesetting_user_id_empty, R.string.register_login_length, R.string.loginMain_no_pw,
                R.string.register_login_pw_length, R.string.remotesetting_user_change_empty, R.string.register_check_name,
                R.string.change_phone_num, R.string.remotesetting_email_empty, R.string.register_no_email};
        for (int i = 0; i < cases.length; i++) {
            fill(change, cases[i]);
            tapGives(change, R.id.btn_finish, messages[i]);
        }
        // No request of any kind was recorded across all nine cases.
        assertTrue(standIns.cloud.requests.isEmpty());
    }

    /** J39: a wrong password is refused by the cloud with id_pw_mismatch, and the screen stays. */
    @Test
    public void memberInfoWithWrongPassword() {
        RemoteSettingLoginUserChange change = Robolectric.buildActivity(RemoteSettingLoginUserChange.class).setup().get();
        fill(change, StandIns.USER, "wrong99", "New Name", "0109999", "new@example.com");
        click(change, R.id.btn_finish);
        waitToast(R.string.id_pw_mismatch);
        assertFalse(change.isFinishing());
        // The account keeps its former name, "Tester", so nothing was changed after the refusal.
        assertEquals("Tester", standIns.cloud.accounts.get(StandIns.USER).name);
    }

    /** J41: from its Settings row, a partner link and a voice assistant are agreed to, saved, and ticked on return. */
    @Test
    public void iotLinksAreAgreedAndSaved() {
        ListView list = settings();
        tap(list, R.string.remotesettingiot_title, main);
        RemoteSettingIot iot = next(RemoteSettingIot.class);
        // The screen shows the iot_erro2 toast on opening.
        waitToast(R.string.iot_erro2);
        click(iot, R.id.btnCheckBox01);
        // In these agreement dialogs the negative button agrees and the positive one refuses.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);   // agree
        waitToast(R.string.toast_msg_service_result_3_1);
        // Clears the toasts shown so far, so the next wait needs the second save's own toast.
        ShadowToast.reset();
        click(iot, R.id.btnCheckBox05);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitToast(R.string.toast_msg_service_result_3_1);
        // Only the first of the four links is on; the voice assistant box is not one of these link
        // values.
        assertEquals("1000", String.join("", standIns.cloud.accounts.get(StandIns.USER).links));

        // Leaves the screen and opens it again from the same list, so the ticks must come back
        // from the server.
        click(iot, R.id.btn_left);
        tap(list, R.string.remotesettingiot_title, main);
        RemoteSettingIot again = next(RemoteSettingIot.class);
        waitUntil(() -> again.findViewById(R.id.btnCheckBox01).isSelected());
        // The partner link is box 01 and the voice assistant is box 05.
        assertEquals("X _ _ _ X _", boxes(again));
    }

    /** J41: only turning a box on asks for agreement; disagreeing sends nothing, turning off saves at once. */
    @Test
    public void iotAgreementRules() {
        // Starts with the first link on, so box 01 is ticked when the screen opens.
        standIns.cloud.accounts.get(StandIns.USER).links[0] = "1";
        tap(settings(), R.string.remotesettingiot_title, main);
        RemoteSettingIot iot = next(RemoteSettingIot.class);
        waitUntil(() -> iot.findViewById(R.id.btnCheckBox01).isSelected());
        click(iot, R.id.btnCheckBox02);
        dialogButton(AlertDialog.BUTTON_POSITIVE);   // disagree
        // Turning a box off asks nothing and saves at once.
        click(iot, R.id.btnCheckBox01);
        waitToast(R.string.toast_msg_service_result_3_0);
        assertEquals("0000", String.join("", standIns.cloud.accounts.get(StandIns.USER).links));
        assertEquals("_ _ _ _ _ _", boxes(iot));
        // Exactly one link request was made, the turn-off, so refusing box 02 sent nothing.
        assertEquals(1, standIns.cloud.requests.stream().filter(r -> r.startsWith("/mobile_business_link.asp")).count());
    }

    /**
     * J41: with the partner server down and a link reply of two values the links still show; a
     * failed save leaves its box as the server has it, and each save's reply sets every link box.
     */
    @Test
    public void iotBoxesFollowTheServer() {
        CloudStandIn.Account a = standIns.cloud.accounts.get(StandIns.USER);
        // Only two link values come back when the screen opens, fewer than the four set later.
        a.links = new String[]{"0", "1"};
        // Appending "-down" sends the partner server's requests to an address that fails.
        Constants.SERVER_URL_FOR_AI += "-down";
        tap(settings(), R.string.remotesettingiot_title, main);
        RemoteSettingIot iot = next(RemoteSettingIot.class);
        // The second value, "1", ticks box 02 even with the short reply.
        waitUntil(() -> iot.findViewById(R.id.btnCheckBox02).isSelected());

        a.links = new String[]{"0", "1", "0", "0"};
        // With a device id the account no longer matches, the save fails with iot_erro1.
        a.deviceId = "1A2B3C4D5E6F7081";
        click(iot, R.id.btnCheckBox01);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);   // agree
        waitToast(R.string.iot_erro1);
        // After the failed save, box 01 stays off as on the server, and box 02 stays on.
        assertEquals("_ X _ _ _ _", boxes(iot));

        a.deviceId = StandIns.DEVICE;
        // The second link is cleared on the server only, so the next reply must untick box 02.
        a.links[1] = "0";   // turned off elsewhere
        click(iot, R.id.btnCheckBox01);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitToast(R.string.toast_msg_service_result_3_1);
        assertEquals("1000", String.join("", a.links));
        // The successful reply resets every link box: box 01 on, and box 02 off though it was
        // never tapped.
        assertEquals("X _ _ _ _ _", boxes(iot));

        click(iot, R.id.btnCheckBox05);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        // With the partner server down, the voice assistant box ends up unticked after agreeing.
        waitUntil(() -> !iot.findViewById(R.id.btnCheckBox05).isSelected());
    }

    /**
     * Goes Settings, then EMS, then the gas row; it returns only once the screen has sent its
     * gasinfo query.
     */
    private RemoteSettingGas gas() {
        tap(settings(), R.string.setting_ems, main);
        RemoteSettingEMS ems = next(RemoteSettingEMS.class);
        tap(ems.findViewById(R.id.ems_list), R.string.remotesetting_ems_gas, ems);
        RemoteSettingGas gas = next(RemoteSettingGas.class);
        settle(() -> standIns.cloud.requests.stream().anyMatch(r -> r.startsWith("/mobile_gasinfo_query.asp")));
        return gas;
    }

    /**
     * Opens the outside temperature screen the same way as gas(), through the EMS list.
     */
    private RemoteSettingOutside outside() {
        tap(settings(), R.string.setting_ems, main);
        RemoteSettingEMS ems = next(RemoteSettingEMS.class);
        tap(ems.findViewById(R.id.ems_list), R.string.remotesetting_ems_outside_temp, ems);
        RemoteSettingOutside out = next(RemoteSettingOutside.class);
        // Waits until the boiler has received a frame starting "CF 0F", and then until the city
        // spinner has an adapter, so the screen is loaded.
        settle(() -> boiler(2).received.stream().anyMatch(r -> r.startsWith("CF 0F")));
        settle(() -> ((Spinner) out.findViewById(R.id.spinner2)).getAdapter() != null);
        // Every test on this screen starts with display ticked and the other two boxes clear.
        assertEquals("X _ _", boxes(out));
        return out;
    }

    /**
     * Values go in order id, password, name, phone, email; fewer than five values throws.
     */
    private static void fill(Activity a, String... values) {
        int[] ids = {R.id.setting_id, R.id.setting_pw, R.id.setting_name, R.id.setting_phone, R.id.setting_email};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    /** The ticks of the screen's checkboxes, "X" or "_" each. */
    private static String boxes(Activity a) {
        // The six ids cover the largest screen; the outside screen has three of them, so it gives
        // three marks.
        int[] ids = {R.id.btnCheckBox01, R.id.btnCheckBox02, R.id.btnCheckBox03, R.id.btnCheckBox04, R.id.btnCheckBox05, R.id.btnCheckBox06};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            View box = a.findViewById(id);
            // Boxes not on the screen are skipped, and marks are separated by single spaces.
            if (box != null) sb.append(sb.length() > 0 ? " " : "").append(box.isSelected() ? "X" : "_");
        }
        return sb.toString();
    }
}

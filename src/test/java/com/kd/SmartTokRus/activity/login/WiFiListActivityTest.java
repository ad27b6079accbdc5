package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import standin.PhoneWifi;
import standin.StandIns;

/** J8 (the Wi-Fi module by its access point, from each caller) and J17 (DeviceState's Wi-Fi button). */
public class WiFiListActivityTest extends AppTest {

    private static final String OLD_ID = "1A2B3C4D5E6F7081";
    private final ScanResult module = PhoneWifi.ap("NR1234567", "24:0a:c4:00:00:01", -40, "[ESS]");
    private final ScanResult home = PhoneWifi.ap("HomeNet", "00:11:22:33:44:55", -48, "[WPA2-PSK-CCMP][ESS]");

    @Before
    public void phoneOnModule() {
        MyGlobals.DEVICE_ID = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_MODEL", "2").commit();
        PhoneWifi.locationOn();
        PhoneWifi.sees(home, module);
        PhoneWifi.joined(module);
    }

    private void settleToast(int res) {
        settle(() -> app.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void accept(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dialog.getContext().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the home network in the module's list and answers the password dialog. */
    private static void chooseHome(APListActivity ap, String password) {
        ListView list = ap.findViewById(R.id.list_wifi);
        settle(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        ap.input.setText(password);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** J8 from sign-up: the module takes a new id, joins the home network, and the id fills the form. */
    @Test
    public void signUpTakesNewIdFromModule() {
        ActivityController<LoginRegisters> c = Robolectric.buildActivity(LoginRegisters.class).setup();
        LoginRegisters form = c.get();
        form.btnClick(form.findViewById(R.id.btn_wifi));
        accept(R.string.device_wifi_find_content1);
        WiFiListActivity wifi = next(WiFiListActivity.class);
        APListActivity ap = next(APListActivity.class);
        assertEquals("NR1234567", ap.selectedSSID);

        chooseHome(ap, "");
        waitToast(R.string.find_pw);
        chooseHome(ap, "homepass1");
        settle(ap::isFinishing);
        returnTo(wifi, ap);
        assertTrue(wifi.isFinishing());

        c.pause().resume();
        String id = text(form, R.id.registerDID);
        assertEquals(standIns.apModule.productId, id);
        assertEquals(16, id.length());
        assertNotEquals(OLD_ID, id);
        assertEquals("HomeNet", standIns.apModule.joinedSsid);
    }

    /** J8 from LoginFind ("findid"): the module keeps its id and hands it back; off its network first. */
    @Test
    public void findIdReadsModuleId() {
        PhoneWifi.joined(home);
        ActivityController<LoginFind> c = Robolectric.buildActivity(LoginFind.class).setup();
        LoginFind find = c.get();
        find.btnClick(find.findViewById(R.id.findDID));
        accept(R.string.device_wifi_find_content1);
        accept(R.string.rc_not_apmode_chcek_rc_status);

        PhoneWifi.joined(module);
        find.btnClick(find.findViewById(R.id.findDID));
        accept(R.string.device_wifi_find_content1);
        WiFiListActivity wifi = next(WiFiListActivity.class);
        settle(wifi::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());

        c.pause().resume();
        assertEquals(OLD_ID, text(find, R.id.findDID));
        assertEquals(OLD_ID, standIns.apModule.productId);
        assertNull(standIns.apModule.joinedSsid);
    }

    /** J8 from LoginDeviceUpdate ("regist"): the new id comes back into its device field. */
    @Test
    public void deviceUpdateTakesNewId() {
        ActivityController<LoginDeviceUpdate> c = Robolectric.buildActivity(LoginDeviceUpdate.class).setup();
        LoginDeviceUpdate update = c.get();
        update.btnClick(update.findViewById(R.id.id_find_request));
        accept(R.string.device_wifi_find_content1);
        WiFiListActivity wifi = next(WiFiListActivity.class);
        APListActivity ap = next(APListActivity.class);
        chooseHome(ap, "homepass1");
        settle(ap::isFinishing);
        returnTo(wifi, ap);
        assertTrue(wifi.isFinishing());

        c.pause().resume();
        assertEquals(standIns.apModule.productId, text(update, R.id.registerUname));
        assertNotEquals(OLD_ID, standIns.apModule.productId);
    }

    /** J17: DeviceState's Wi-Fi button sends the module to another home network; location off first. */
    @Test
    public void deviceStateMovesModuleToHomeNetwork() {
        loginMain(StandIns.USER, StandIns.PASSWORD).login_click(null);
        ActivityController<DeviceState> c = Robolectric.buildActivity(DeviceState.class, started(DeviceState.class)).setup();
        DeviceState state = c.get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WIDGET_TYPE", "2").commit();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        state.btnClick(state.findViewById(R.id.btn_wifi));
        accept(R.string.alert_location_on);

        PhoneWifi.locationOn();
        state.btnClick(state.findViewById(R.id.btn_wifi));
        accept(R.string.device_wifi_find_content1);
        WiFiListActivity wifi = next(WiFiListActivity.class);
        APListActivity ap = next(APListActivity.class);
        chooseHome(ap, "homepass1");
        settle(ap::isFinishing);
        assertEquals("WiFi setting done.", MyGlobals.DEVICE_ID);
        returnTo(wifi, ap);

        c.pause().resume();
        settle(() -> MyGlobals.DEVICE_ID == null);
        assertEquals("HomeNet", standIns.apModule.joinedSsid);
        assertEquals(OLD_ID, standIns.apModule.productId);
    }

    /**
     * Only "NR" + 7 characters count as a module, strongest first; a phone on another module's
     * network is sent to the Wi-Fi settings and goes on once it has joined the one chosen.
     */
    @Test
    public void phoneOnAnotherModuleJoinsTheChosenOne() {
        ScanResult other = PhoneWifi.ap("NR7654321", "24:0a:c4:00:00:02", -60, "[ESS]");
        PhoneWifi.sees(PhoneWifi.ap("NR12345678", "24:0a:c4:00:00:03", -30, "[ESS]"), home, module, other);
        PhoneWifi.joined(other);
        LoginRegisters form = Robolectric.buildActivity(LoginRegisters.class).setup().get();
        form.btnClick(form.findViewById(R.id.btn_wifi));
        accept(R.string.device_wifi_find_content1);
        WiFiListActivity wifi = next(WiFiListActivity.class);
        waitToast(R.string.rc_not_apmode_chcek_ap_status);
        ListView list = wifi.findViewById(R.id.list_wifi);
        settle(() -> list.getAdapter().getCount() == 2);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.mainlist_row_name);
        assertEquals("NR1234567", first.getText().toString());

        accept(R.string.device_wifi_up_Q_version);
        PhoneWifi.joined(module);
        answer(wifi, new Intent(Settings.ACTION_WIFI_SETTINGS), Activity.RESULT_CANCELED, null);
        assertEquals("NR1234567", next(APListActivity.class).selectedSSID);
    }

    /** An id from the module that is not 16 characters is refused. */
    @Test
    public void shortModuleIdIsRefused() {
        standIns.apModule.productId = "0123456789";
        Intent intent = new Intent(app, WiFiListActivity.class).putExtra("status", "findid").putExtra("SCAN_RESULT", module);
        WiFiListActivity wifi = Robolectric.buildActivity(WiFiListActivity.class, intent).setup().get();
        settleToast(R.string.popup_msg_wifi_deviceid_error);
        assertTrue(wifi.isFinishing());
        assertNull(MyGlobals.DEVICE_ID);
    }

    /** The module refuses a wrong home password: the list closes with the failure message. */
    @Test
    public void refusedJoinCloses() {
        Intent intent = new Intent(app, APListActivity.class).putExtra("status", "connect").putExtra("SSID", "NR1234567");
        APListActivity ap = Robolectric.buildActivity(APListActivity.class, intent).setup().get();
        chooseHome(ap, "wrongpass");
        settleToast(R.string.popup_msg_wifi_result_fail);
        assertTrue(ap.isFinishing());
        assertNull(MyGlobals.DEVICE_ID);
        assertNull(standIns.apModule.joinedSsid);
    }

    private APListActivity apList() {
        Intent intent = new Intent(app, APListActivity.class).putExtra("status", "connect").putExtra("SSID", "NR1234567");
        return Robolectric.buildActivity(APListActivity.class, intent).setup().get();
    }

    /** The module answers every request with the status given and no body (the test stops it). */
    private static HttpServer moduleAnswers(int status) throws IOException {
        HttpServer module = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        module.createContext("/", ex -> {
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        module.start();
        System.setProperty("http.proxyPort", String.valueOf(module.getAddress().getPort()));
        return module;
    }

    /** The module answers with the status given: the list closes with the failure message. */
    private void closesWhenModuleAnswers(int status) throws IOException {
        HttpServer module = moduleAnswers(status);
        try {
            APListActivity ap = apList();
            settleToast(R.string.popup_msg_wifi_result_fail);
            assertTrue(ap.isFinishing());
        } finally {
            module.stop(0);
        }
    }

    /** A module that answers with an error status: the list closes with the failure message. */
    @Test
    public void moduleErrorStatusCloses() throws IOException {
        closesWhenModuleAnswers(503);
    }

    /** A module that answers the first step with nothing: after its retries the list closes. */
    @Test
    public void moduleEmptyAnswerCloses() throws IOException {
        closesWhenModuleAnswers(200);
    }

    /** The phone leaves the module's network while the list is open: the list closes with a message. */
    @Test
    public void leavingModuleNetworkCloses() {
        APListActivity ap = apList();
        ListView list = ap.findViewById(R.id.list_wifi);
        settle(() -> list.getAdapter().getCount() == 2);
        PhoneWifi.joined(home);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        settleToast(R.string.rc_not_apmode_chcek_rc_status);
        assertTrue(ap.isFinishing());
    }

    /** Refresh after a list was shown: the list view and its adapter still agree on the rows. */
    @Test
    public void refreshKeepsListAndAdapterTogether() {
        APListActivity ap = apList();
        ListView list = ap.findViewById(R.id.list_wifi);
        settle(() -> list.getAdapter().getCount() == 2);
        ap.findViewById(R.id.btnRefresh).performClick();
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    /** A rescan finds no module after one was listed: the old row goes with the alert. */
    @Test
    public void rescanWithoutModuleEmptiesList() {
        PhoneWifi.joined(home);
        Intent intent = new Intent(app, WiFiListActivity.class).putExtra("status", "regist").putExtra("SCAN_RESULT", module);
        WiFiListActivity wifi = Robolectric.buildActivity(WiFiListActivity.class, intent).setup().get();
        ListView list = wifi.findViewById(R.id.list_wifi);
        settle(() -> list.getAdapter().getCount() == 1);
        PhoneWifi.sees(home);
        wifi.findViewById(R.id.btnRefresh).performClick();
        String none = app.getString(R.string.rc_not_apmode_chcek_rc_status);
        settle(() -> none.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(0, list.getAdapter().getCount());
    }
}

package com.kd.SmartTokRus.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.common.MyGlobals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import standin.BleModuleStandIn;
import standin.PhoneWifi;
import standin.StandIns;

/** J10: the Wi-Fi module set up over Bluetooth LE, in modes 1 (sign-up), 3 (read its id) and 10 (new home network). */
public class LoginRegisterEspmoduleTest extends AppTest {

    private LoginRegister_espmodule act;

    @Before
    public void phoneReady() {
        MyGlobals.DEVICE_ID = null;
        PhoneWifi.locationOn();
    }

    /** Lets ms of clock pass in 100 ms steps, running the app's reply thread between them. */
    private void settle(long ms) {
        HandlerThread replies = ReflectionHelpers.getField(act, "blufiReceiveHandlerThread");
        for (long t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(replies.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the search button; the modules advertise and the scan ends by itself after its 10 s, well before the 60 s time-out. */
    private void search() {
        act.findViewById(R.id.btn_find_esp_module).performClick();
        BleModuleStandIn.advertise();
        settle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle(3000);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void tapRow(RecyclerView list, int position) {
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private LoginRegister_espmodule open(int mode) {
        Intent intent = new Intent(app, LoginRegister_espmodule.class)
                .putExtra("member", "member").putExtra("id", "").putExtra("deivce", "").putExtra("mode", mode);
        return Robolectric.buildActivity(LoginRegister_espmodule.class, intent).setup().get();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Mode 1: the module joins the home network (SSID and password in two pieces each) and sign-up follows. */
    @Test
    public void signUpProvisionsModule() {
        BleModuleStandIn module = new BleModuleStandIn("a1b2c3d4e5f60718", standIns.gateway, 2)
                .addNetwork("GuestNet", -71, 0, "").addNetwork("MyHomeNetwork1", -48, 3, "homepass12345");
        act = open(1);
        search();
        RecyclerView list = act.findViewById(R.id.listWifi);
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, 0);

        APPasswordActivity password = next(APPasswordActivity.class);
        password.findViewById(R.id.Buttonok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.register_pw), toast());
        type(password, R.id.txtAPPassword, "homepass12345");
        password.findViewById(R.id.Buttonok).performClick();
        returnTo(act, password);
        settle(4000);

        next(LoginRegisters_espmodule.class);
        assertEquals("A1B2C3D4E5F60718", MyGlobals.DEVICE_ID);
        assertEquals("MyHomeNetwork1", module.joinedSsid);
        assertTrue(standIns.gateway.boiler("a1b2c3d4e5f60718") != null);
    }

    /** Mode 3 from LoginFind: of two modules the user picks one, whose id comes back into the form. */
    @Test
    public void findIdReadsPickedModule() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_MODEL", "5").commit();
        new BleModuleStandIn("00000000000000C1", null, 2);
        new BleModuleStandIn("00000000000000C2", null, 2);
        Intent start = new Intent(app, LoginFind.class).putExtra("member", "").putExtra("id", "id").putExtra("deivce", "");
        ActivityController<LoginFind> c = Robolectric.buildActivity(LoginFind.class, start).setup();
        LoginFind find = c.get();
        find.btnClick(find.findViewById(R.id.findDID));
        act = next(LoginRegister_espmodule.class);
        search();

        WiFiListActivity_espmodule_2 picker = next(WiFiListActivity_espmodule_2.class);
        RecyclerView list = picker.findViewById(R.id.listBle);
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, 1);
        returnTo(act, picker);
        settle(3000);
        assertTrue(act.isFinishing());

        c.pause().resume();
        assertEquals("00000000000000C2", text(find, R.id.findDID));
    }

    /**
     * Mode 10 from DeviceState, with Bluetooth off at first: the list of six comes in two C4
     * replies, and an open network needs no password.
     */
    @Test
    public void deviceStateMovesModuleToOpenNetwork() {
        loginMain(StandIns.USER, StandIns.PASSWORD).login_click(null);
        DeviceState state = next(DeviceState.class);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WIDGET_TYPE", "5").commit();
        BleModuleStandIn module = new BleModuleStandIn(StandIns.DEVICE, standIns.gateway, 2);
        for (int i = 1; i <= 5; i++) module.addNetwork("Net" + i, -40 - i, 3, "secret" + i);
        module.addNetwork("Cafe", -80, 0, "");
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);

        state.btnClick(state.findViewById(R.id.btn_wifi));
        act = next(LoginRegister_espmodule.class);
        act.findViewById(R.id.btn_find_esp_module).performClick();
        AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.popup_msg_bluetooth_off), shadowOf(off).getMessage().toString());
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        BleModuleStandIn.bluetoothOn();
        answer(act, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        search();

        RecyclerView list = act.findViewById(R.id.listWifi);
        assertEquals(6, list.getAdapter().getItemCount());
        tapRow(list, 5);
        settle(4000);
        assertEquals("Cafe", module.joinedSsid);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertNull(MyGlobals.DEVICE_ID);
    }

    /** No module in reach: the search ends with a message and the first page stays. */
    @Test
    public void noModuleFound() {
        BleModuleStandIn.bluetoothOn();
        act = open(1);
        search();
        assertEquals(app.getString(R.string.toast_msg_bluetooth_not_found), toast());
        assertNull(shadowOf(act).getNextStartedActivityForResult());
    }

    /** The module cannot join with the password given (C9 not 1): the link closes with a message. */
    @Test
    public void refusedPasswordFails() {
        BleModuleStandIn module = new BleModuleStandIn("00000000000000BB", null, 2).addNetwork("Home", -50, 3, "right");
        act = open(1);
        search();
        tapRow(act.findViewById(R.id.listWifi), 0);
        answer(act, new Intent(app, APPasswordActivity.class), Activity.RESULT_OK, new Intent().putExtra("password", "wrong"));
        settle(4000);
        assertEquals(app.getString(R.string.toast_msg_wifilist_device_connect_fail), toast());
        assertNull(module.joinedSsid);
        assertNull(MyGlobals.DEVICE_ID);
    }

    /** The device picker as the caller opens it, with the extras given and the devices of the addresses given. */
    private WiFiListActivity_espmodule_2 picker(String member, String device, String... addresses) {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        ArrayList<BluetoothDevice> found = new ArrayList<>();
        for (String a : addresses) found.add(adapter.getRemoteDevice(a));
        Intent intent = new Intent(app, WiFiListActivity_espmodule_2.class).putExtra("member", member).putExtra("id", "")
                .putExtra("deivce", device).putParcelableArrayListExtra("bleList", found);
        return Robolectric.buildActivity(WiFiListActivity_espmodule_2.class, intent).setup().get();
    }

    /** The picker opened in the device flow: back closes it. */
    @Test
    public void pickerBackInDeviceFlowCloses() {
        WiFiListActivity_espmodule_2 picker = picker("", "deivce", "24:0A:C4:00:00:01");
        picker.findViewById(R.id.btn_left).performClick();
        assertTrue(picker.isFinishing());
    }

    /** A rescan in the picker that finds no module: the rows of the devices handed in go. */
    @Test
    public void pickerRescanWithoutModuleEmptiesRows() {
        BleModuleStandIn.bluetoothOn();
        WiFiListActivity_espmodule_2 picker = picker("member", "", "24:0A:C4:00:00:01", "24:0A:C4:00:00:02");
        RecyclerView list = picker.findViewById(R.id.listBle);
        assertEquals(2, laidOut(list).getChildCount());
        picker.findViewById(R.id.ButtonRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(app.getString(R.string.toast_msg_bluetooth_not_found), toast());
        assertEquals(0, laidOut(list).getChildCount());
    }
}

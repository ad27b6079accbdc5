package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import standin.Boiler;
import standin.StandIns;
import widget.base.DeviceRefreshActivity;
import widget.base.UpdateReceiver;
import widget.base.UpdateReceiver01;
import widget.base.UpdateReceiver02;
import widget.impl.RefreshDevice;

public class WidgetTest extends AppTest {

    private static final long TIME = 1700000000000L;

    private ShadowAppWidgetManager widgets;
    private int[] ids;

    /** Places one widget of each size on the home screen, as the launcher would. */
    @Before
    public void placeWidgets() {
        RefreshDevice.states.clear();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        ids = new int[] {widgets.createWidget(UpdateReceiver01.class, R.layout.layout_widget_01),
                widgets.createWidget(UpdateReceiver02.class, R.layout.layout_widget_02)};
    }

    private View view(int id, int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return ((TextView) view(id, viewId)).getText().toString();
    }

    private int visibility(int id, int viewId) {
        return view(id, viewId).getVisibility();
    }

    private int image(int id, int viewId) {
        return shadowOf(((ImageView) view(id, viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a button of the first widget; the launcher fires the PendingIntent it holds. */
    private void tap(int viewId) {
        view(ids[0], viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeRooms(int... roomNames) {
        List<UpdateReceiver.Device> list = new ArrayList<>();
        for (int name : roomNames) {
            UpdateReceiver.Device device = RefreshDevice.makeDevice(R.string.widget_temp_name_01, name, 21.5f,
                    R.drawable.ic_widget_heating, R.string.widget_mode_heating,
                    R.drawable.ic_widget_driving, R.string.widget_operation_driving);
            device.refreshTime = TIME;
            list.add(device);
        }
        UpdateReceiver.storeDeviceList(app, list);
    }

    /** Signs in as the log-in screens leave it: the user and device ids in the default prefs. */
    private void signIn(String user, String type) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_ID", user)
                .putString("DEVICE_ID", StandIns.DEVICE).putString("WIDGET_TYPE", type).commit();
    }

    /** Taps refresh and lets DeviceRefreshActivity ask the cloud until it finishes. */
    private void refresh() {
        tap(R.id.btnNoneDataRefresh);
        DeviceRefreshActivity activity = next(DeviceRefreshActivity.class);
        waitUntil(activity::isFinishing);
    }

    /** J48: with nothing stored both widgets show the no-data layout; after an update, the stored room. */
    @Test
    public void widgetsDrawStoredRoom() {
        for (int id : ids) {
            assertEquals(View.VISIBLE, visibility(id, R.id.layoutNoneData));
            assertEquals(View.GONE, visibility(id, R.id.layoutHasData));
        }
        storeRooms(R.string.widget_room_name_01);
        // the system's periodic update, to each widget's provider (Robolectric would hand an
        // explicit broadcast to every receiver whose filter matches)
        for (int id : ids) {
            widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        }
        for (int id : ids) {
            assertEquals(View.GONE, visibility(id, R.id.layoutNoneData));
            assertEquals(View.VISIBLE, visibility(id, R.id.layoutHasData));
            assertEquals("Living room", text(id, R.id.txtName));
            assertEquals("21.5", text(id, R.id.imgCurrentTemp01));
            assertEquals("Heating", text(id, R.id.txtMode));
            assertEquals(R.drawable.ic_widget_heating, image(id, R.id.imgMode));
            assertEquals("Running", text(id, R.id.txtOperation));
            assertEquals(R.drawable.ic_widget_driving, image(id, R.id.imgOperation));
            assertEquals(SimpleDateFormat.getTimeInstance().format(TIME), text(id, R.id.txtRefreshTime));
        }
        assertEquals("Room temperature", text(ids[0], R.id.txtTempName));
        assertEquals("Room \ntemperature", text(ids[1], R.id.txtTempName));
    }

    /** J49: refresh asks the cloud for the signed-in user's device and both widgets show its room. */
    @Test
    public void refreshShowsDeviceRoom() {
        signIn(StandIns.USER, "2");
        refresh();
        String sent = standIns.cloud.requests.stream()
                .filter(r -> r.startsWith("/mobile_widget_room_info.asp ")).findFirst().orElse("");
        assertTrue(sent, sent.contains("userID=" + StandIns.USER) && sent.contains("deviceID=" + StandIns.DEVICE));
        for (int id : ids) {
            assertEquals(View.VISIBLE, visibility(id, R.id.layoutHasData));
            assertEquals("Home", text(id, R.id.txtName));
            assertEquals("21.0", text(id, R.id.imgCurrentTemp01));
            assertEquals("Heating", text(id, R.id.txtMode));
        }
    }

    /** J49: a user the cloud does not know gets its code's toast, and the widget stays without data. */
    @Test
    public void refreshOfUnknownUserToastsCode() {
        signIn("nobody", "2");
        refresh();
        waitToast(R.string.alert_widget_number_1);
        assertEquals(View.VISIBLE, visibility(ids[0], R.id.layoutNoneData));
    }

    /** Each room of a multi-room device gets its mode's text and icon, and operation only when on. */
    @Test
    public void refreshMapsEachRoomsMode() {
        Boiler boiler = standIns.gateway.boiler(StandIns.DEVICE);
        int[] modes = {1, 2, 3, 4, 5, 6, 8};
        boiler.rooms.clear();
        for (int mode : modes) {
            Boiler.Room room = new Boiler.Room();
            room.currentMode = mode;
            room.operateMode = mode == 1 ? 1 : 2;
            boiler.rooms.add(room);
        }
        signIn(StandIns.USER, "3");
        refresh();

        assertTrue(standIns.cloud.requests.toString().contains("/mobile_widget_eachroom_info.asp"));
        String[] names = {"Power off", "Away on", "Heating", "Away", "Away (short)", "Travel", "Hot water"};
        int h = R.drawable.ic_widget_heating;
        int[] images = {0, 0, h, h, 0, 0, h};
        List<UpdateReceiver.Device> list = UpdateReceiver.inquiryDeviceList(app);
        assertEquals(modes.length, list.size());
        for (int i = 0; i < modes.length; i++) {
            UpdateReceiver.Device d = list.get(i);
            assertEquals(names[i], app.getString(d.modeName));
            assertEquals(names[i], images[i], d.modeImage);
            assertEquals(names[i], i == 0 ? 0 : R.drawable.ic_widget_driving, d.operationImage);
        }
        // the first room, off: no mode icon and no operation
        assertEquals(View.GONE, visibility(ids[0], R.id.imgModeLayout));
        assertEquals("Power off", text(ids[0], R.id.txtMode));
        assertEquals(View.INVISIBLE, visibility(ids[0], R.id.layoutOperation));
    }

    /** J50: the arrows step through the rooms on both widgets, wrapping around at either end. */
    @Test
    public void arrowsStepThroughRooms() {
        storeRooms(R.string.widget_room_name_01, R.string.widget_room_name_02);
        app.sendBroadcast(new Intent(app, UpdateReceiver01.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        shadowOf(Looper.getMainLooper()).idle();

        tap(R.id.btnNext);
        assertEquals("Room 1", text(ids[1], R.id.txtName));
        tap(R.id.btnNext);
        assertEquals("Living room", text(ids[1], R.id.txtName));
        tap(R.id.btnPrev);
        assertEquals("Room 1", text(ids[0], R.id.txtName));
    }
}

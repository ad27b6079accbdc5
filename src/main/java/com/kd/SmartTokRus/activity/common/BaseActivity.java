/*
 * Base activity that keeps connection state in static fields so every screen shares one receive
 * thread, socket, command objects, home state and foreground activity. onCreate sets up
 * preferences and builds the room name and bitmask lists from homeStates. disconnServer tears the
 * connection down and either exits all activities or sends the foreground screen to DeviceState.
 * The getConnectUrl variants pick a REST base URL from Constants.Status, a stored connection flag,
 * the saved user model and the room type. It also wraps SharedPreferences reads and writes and
 * shows alert and confirm dialogs.
 */
package com.kd.SmartTokRus.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.login.DeviceState;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.setting.login.RemoteSettingLogin;
import com.kd.SmartTokRus.application.MainApplication;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.server.Commands;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.HomeStates2nd;
import com.kd.SmartTokRus.server.network.socket.ReceiveThread;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class BaseActivity extends CommonActivity {
    public MainApplication MainApp;
    public View sView = null;
    public SharedPreferences prefs = null;
    /**
     * These statics outlive any single screen, and disconnServer resets them to null.
     */
    public static ReceiveThread receive_thread = null;
    public static Commands commands1st = null;
    public static Commands2nd commands2nd = null;
    /**
     * Set in onResume to whichever BaseActivity is in front, so disconnServer can finish that
     * screen.
     */
    public static Activity activity = null;
    /**
     * isTimeout and isDisconnect are passed to DeviceState as extras and reset right after, so
     * each flag reports one disconnect only.
     */
    public static boolean isTimeout = false;
    public static boolean isDisconnect = false;
    public boolean isRefresh = false;
    public boolean isPaused = false;
    public long startSessionTimeMillis = 0;
    public Runnable runnableSessionTimeout = null;

    public static RemoteMains remoteMains;


    /**
     * Static, so the value stored by either getConnectUrl overload that takes a flag is what the
     * one-argument getConnectUrl reads on any screen.
     */
    public static boolean connectionstatus = false;
    public static HomeStates2nd homeStates;
    public static Socket socket;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sView = getWindow().getDecorView();
        MainApp = (MainApplication) getApplication();
        prefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
        // The second assignment replaces the first, so prefs is the default shared preferences
        // that every load and save helper below uses.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // For RoomEtc2nd with several rooms, index 0 becomes the all-rooms entry in reloadRooms,
        // so index 1 selects the first real room.
        if (homeStates != null) {
            if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd && homeStates.roomCnt > 1)
                roomSelectedIdx = 1;

            reloadRooms();
        }


    }

    public static final int GPS_SETTING = 9991;

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        activity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }


    /**
     * roomName and room are parallel arrays: room[i] is the bitmask sent for roomName[i].
     * reloadRooms replaces the names, and for one room type the masks too.
     */
    public String[] roomName = {"거실", "방1", "방2", "방3", "방4", "방5", "방6", "방7"};
    public int[] room = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
    public int roomSelectedIdx = 0;

    /**
     * Rebuilds roomName from the first roomCnt resource names, capped at 8. For example,
     * RoomEtc2nd with roomCnt 3 gives the all-rooms label followed by living room, room1 and
     * room2, with masks 0x1F, 0x01, 0x02, 0x04.
     */
    public void reloadRooms() {

        ArrayList<String> arrayList = new ArrayList<>();
        int room_name[] = {R.string.living_room, R.string.room1, R.string.room2, R.string.room3, R.string.room4, R.string.room5, R.string.room6, R.string.room7};

        if (homeStates.roomCnt > 0) {
            for (int i = 0; i < homeStates.roomCnt; i++) {
                arrayList.add(getString(room_name[i]));
                // Stops at 8 names, the length of room_name, so a larger roomCnt never indexes
                // past the array.
                if (arrayList.size() == 8) {
                    break;
                }
            }
        }

        if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd && homeStates.roomCnt > 1) {
            arrayList.add(0, getString(R.string.all_room));
            // 0x1F sets the five lowest room bits. The array belongs to this instance, so other
            // screens start again from the default masks.
            room = new int[]{0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
        }

        roomName = arrayList.toArray(new String[arrayList.size()]);
    }

    public static String popupMsg;

    /**
     * Any incoming message cancels a pending updateTimer, so arriving data holds off the
     * disconnect that runnable would trigger. It also posts PROCESS_END to m_CommonHandler after
     * 100 ms.
     */
    public void OnReceived(final byte[] msg, final String ipAddress) {
        m_CommonHandler.removeCallbacks(updateTimer);
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
    }

    /**
     * When it runs, it drops the connection without exiting the app and keeps login data.
     */
    public Runnable updateTimer = new Runnable() {
        public void run() {
            disconnServer(false, true);
        }
    };

    synchronized public void disconnServer(boolean isFinish, boolean keepLoginData) {
        m_CommonHandler.removeCallbacks(updateTimer);
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

        try {
            if (receive_thread != null) {
                // When exiting, the listener is cleared before closing so the thread no longer
                // reports to this screen.
                if (isFinish) receive_thread.setReceivedListener(null);

                receive_thread.close();
                receive_thread.interrupt();

                receive_thread = null;
            }
            // An IOException from close skips the nulling below, but the navigation after the
            // catch still runs.
            if (socket != null) {
                socket.close();
                Log.e(BaseActivity.class.getSimpleName(), "=========================   111111");
            }

            socket = null;
            commands1st = null;
            commands2nd = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        runnableSessionTimeout = null;

        // Exiting closes all activities. Otherwise the foreground screen is swapped for
        // DeviceState.
        if (isFinish) {
            exitAllActivity();
        } else {
            // Runs only for a live foreground screen that is not DeviceState itself.
            // RemoteSettingLogin is left open unless keepLoginData is true. Clearing activity
            // afterwards keeps a second call from finishing or redirecting again.
            if (activity != null && !activity.isFinishing() && (keepLoginData || !(activity instanceof RemoteSettingLogin)) && !(activity instanceof DeviceState)) {
                try {
                    activity.finish();
                    Intent intent = new Intent(this, DeviceState.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("isTimeout", isTimeout);
                    intent.putExtra("isDisconnect", isDisconnect);
                    isDisconnect = false;
                    isTimeout = false;
                    activity.startActivity(intent);
                    activity = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stores the flag, then starts from the NR40 base, or from MAIN when Status is 1, and appends
     * url. The stored user model falls back to ROOM_TYPE and is logged.
     */
    public String getConnectUrl(String url, boolean connectionstatus) {
        this.connectionstatus = connectionstatus;
        // REST API REQUEST
        String SERVER_URL = Constants.SERVER_URL_NR40;
        if (Constants.Status == 1) {
            SERVER_URL = Constants.SERVER_URL_MAIN;
        }
        String USER_MODEL = loadString("USER_MODEL");
        if (TextUtils.isEmpty(USER_MODEL)) {
            USER_MODEL = loadString("ROOM_TYPE");
        }
        LogUtil.e("modelType : " + USER_MODEL);
        loadString("GATEWAY_SERVER_IP");
        loadString("GATEWAY_SERVER_PORT");

        if (TextUtils.isEmpty(USER_MODEL) && Constants.Status == 0) {
            SERVER_URL = SERVER_URL.replace(Constants.SERVER_URL_NR35, Constants.SERVER_URL_NR40);
        }


        return SERVER_URL + url;
    }

    /**
     * Only stores the flag that the one-argument getConnectUrl reads.
     */
    public void getConnectUrl(boolean connectionstatus) {
        this.connectionstatus = connectionstatus;
    }

    /**
     * With Status 1 it returns MAIN plus url. Otherwise the base is NR35 when the flag is false
     * and NR40 when it is true, then a substring is swapped by model. For example, flag false,
     * model "5" and homeStates null turn the NR35 text into NR40F.
     */
    public String getConnectUrl(String url) {

        if (Constants.Status == 1) {
            return Constants.SERVER_URL_MAIN + url;
        }
        // REST API REQUEST
        String SERVER_URL = null;
        if (!this.connectionstatus) {
            SERVER_URL = Constants.SERVER_URL_NR35;
        } else if (this.connectionstatus) {
            SERVER_URL = Constants.SERVER_URL_NR40;
        }


        String USER_MODEL = loadString("USER_MODEL");

        if (TextUtils.isEmpty(USER_MODEL)) {
            USER_MODEL = loadString("ROOM_TYPE");
        }

        loadString("GATEWAY_SERVER_IP");
        loadString("GATEWAY_SERVER_PORT");

        // Status 1 returned earlier, so the Status check here always holds, and only an empty
        // model decides this branch.
        if (TextUtils.isEmpty(USER_MODEL) && Constants.Status == 0) {
            SERVER_URL = SERVER_URL.replace(Constants.SERVER_URL_NR35, Constants.SERVER_URL_NR40);
        } else if ("2".equals(USER_MODEL) || "3".equals(USER_MODEL) || "4".equals(USER_MODEL)) {
            SERVER_URL = SERVER_URL.replace(Constants.SERVER_URL_NR35, Constants.SERVER_URL_NR40);

        } else if (homeStates == null || homeStates.roomType == HomeStates.RoomType.RoomCon1nd) {
            if ("5".equals(USER_MODEL)) {
                SERVER_URL = SERVER_URL.replace(Constants.SERVER_URL_NR35, Constants.SERVER_URL_NR40F);
            } else {
                SERVER_URL = SERVER_URL.replace(Constants.SERVER_URL_NR40, Constants.SERVER_URL_NR35);
            }

        } else {
            SERVER_URL = SERVER_URL.replace(Constants.SERVER_URL_NR35, Constants.SERVER_URL_NR40);

        }

        return SERVER_URL + url;
    }


    // 저장된 데이터 불러오기
    public String loadString(String Key) {
        // 데이터 가져오기
        return prefs.getString(Key, null);
    }

    /**
     * Reads an int, giving 10000 when the key is absent. Values saved with the int saveString
     * overload must be read here, not with loadString.
     */
    public int loadString2(String Key) {
        // 데이터 가져오기
        return prefs.getInt(Key, 10000);
    }

    // 데이터 저장하기
    public void saveString(String Key, String value) {
        // commit writes synchronously, and its boolean result is ignored.
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putString(Key, value);

        mEdit.commit();
    }

    /**
     * Stores an int under the key, so loadString2 reads it back.
     */
    public void saveString(String Key, int value) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.putInt(Key, value);
        mEdit.commit();
    }

    public void DeleteString(String Key) {
        SharedPreferences.Editor mEdit = prefs.edit();
        mEdit.remove(Key);
        mEdit.commit();
    }

    /**
     * Logs every stored value, without its key, at debug level.
     */
    public void ListString() {
        prefs.edit();

        Log.d("프리퍼런스List :::", prefs.getAll().values().toString() + "\n");
    }

    public static final String ACTION_DATA_RECEIVED = "android.intent.action.ACTION_DATE_RECEIVED";

    /**
     * Posts the dialog through a Handler on the calling thread. It is not cancelable and has a
     * single OK button. If creating or posting the Handler throws, the message is shown as a toast
     * instead.
     */
    public void alert(final String msg) {
        try {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(BaseActivity.this);
                    builder.setTitle(R.string.agree_alert);
                    builder.setMessage(msg);
                    builder.setNegativeButton(R.string.ok, null);
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The shorter confirm overloads fill in the default title and a null negative listener; a null
     * listener makes Cancel only dismiss the dialog.
     */
    public void confirm(String msg, DialogInterface.OnClickListener onClickListener) {
        this.confirm(msg, onClickListener, null);
    }

    public void confirm(String msg, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        confirm(getString(R.string.agree_alert), msg, positive, negative);
    }

    /**
     * Not cancelable, so the user must press OK or Cancel, and the matching listener runs.
     */
    public void confirm(String title, String msg, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, positive);
        builder.setNegativeButton(R.string.cancle, negative);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

}

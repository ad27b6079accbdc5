package com.kd.SmartTokRus.activity.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.HomeStates2nd;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.server.network.socket.ReceiveThread;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.NwUtil;
import com.kd.SmartTokRus.utils.Utils;
import com.kd.SmartTokRus.utils.WiFiScanner;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 원격제어기 인증정보와 통신하여 얻어온 장치의 상태 정보를 보여주는 액티비티
 */
public class DeviceState extends BaseActivity implements ReceiveThread.ReceivedListener {
    MyGlobals Globals;

    /**
     * 로그 태그
     **/
    private final String TAG = DeviceState.class.getSimpleName();
    /***
     * 디바이스 ID
     */
    public static String deviceid = "";
    /***
     *로그인 계정 아이디
     */
    public static String userid = "";
    /***
     *로그인 계정 비밀번호
     */
    public static String password = "";
    /***
     * 로그인에 성공했는지에 대한 여부
     */
    public static boolean Status;
    /***
     * 에러 코드 번호
     */
    public static String berrorcode = "";
    /***
     * 로그인 Activity
     */
    public static Activity activity;

    /**
     * 디바이스 상태 이미지
     **/
    private ImageView img_Boiler_Status;
    /**
     * 디바이스 상태 문구
     **/
    private TextView txt_Boiler_Status;
    /**
     * 디바이스 등록
     **/
    private Button btn_wifi;
    /**
     * 제어 시작
     **/
    private Button btnStartStatus;
    /**
     * push 기기등록
     **/
    private boolean isPushReg = false;
    /**
     * push 기기등록 실패 에러 Type
     **/
    private int errorType = -1;

    /***
     *디바이스 Id
     */
    TextView deviceIdView;
    /***
     * 설정 정보 (안드로이드 폰에 저장)
     */
    SharedPreferences setting;
    /***
     * 설정 정보를 조작하기 위해 사용하는 editor
     */
    SharedPreferences.Editor editor;

    /***
     * 원격장치의 정보를 담고있는 array
     */
    ArrayList<String> gatewayArray = new ArrayList<String>();

    Handler handler = new Handler();

    /** 장치 목록 요청 **/
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run issues one gateway-list request; goRefresh removes a pending copy before
            // posting, so repeated refresh taps leave at most one queued run.
            requestGatewayList();
        }
    };

    /**
     * Holds the empty-gateway dialog; requestGatewayList returns early while it is still showing,
     * so repeated refreshes do not stack copies of it.
     */
    public AlertDialog myAlertDialog; // 팝업 print를 위한..

    /**
     * Built in onCreate; its LoginCacheRead map supplies the "id", "encodingUserid" and
     * "autoLogin" values read throughout this class, so every request method depends on onCreate
     * having run first.
     */
    private NwUtil util;

    private WifiInfo wifiStatus;

    private String title;
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_devicestate);
        /** 로그인한 유저 아이디 **/
        userid = getIntent().getStringExtra("UserID");
        /** 로그인한 유저 비밀번호 **/
        password = getIntent().getStringExtra("Password");

        // A missing extra yields false; the flag is passed to every getConnectUrl call here and
        // forwarded to RemoteMains in goNext.
        Status = getIntent().getBooleanExtra("Status", false);

        // Publishes this instance through the static activity field, replacing any earlier
        // DeviceState stored there.
        activity = this;

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);

        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.devicestate_main_title);
        // These views, lly_login_del and the status views bound below must be set before the first
        // deviceStateOn or deviceStateOff call, which the refresh started from onResume can
        // trigger.
        txt_device_off1 = (TextView) findViewById(R.id.txt_device_off1);
        txt_device_off2 = (TextView) findViewById(R.id.txt_device_off2);
        Button btn_left_control = (Button) findViewById(R.id.btn_left);
        Button btn_right_control = (Button) findViewById(R.id.btn_right);
        lly_login_del = (LinearLayout) findViewById(R.id.lly_login_del);

        title = getString(R.string.login_DeviceState_title);
        message = getString(R.string.login_DeviceState_dialog_text);
        // Whatever the loop count, the list ends up as one fresh ArrayList of ten "0" strings, so
        // index reads such as get(0) in registPushID or get(8) and get(9) in connServer find an
        // entry before the first gateway reply arrives.
        for (int i = 0; i < 10; i++) {
            gatewayArray = new ArrayList<String>();
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
            gatewayArray.add("0");
        }
        util = new NwUtil(DeviceState.this);

        TextView deviceIdText = (TextView) findViewById(R.id.device_id_txt);
        // Shows the cached login id; the cast assumes the map value under "id" is a String.
        deviceIdText.setText((String) util.LoginCacheRead().get("id"));
        deviceIdText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
        deviceIdText.setTextColor(getApplicationContext().getResources().getColor(R.color.orange));
        deviceIdText.invalidate();

        img_Boiler_Status = (ImageView) findViewById(R.id.img_boiler_status);
        txt_Boiler_Status = (TextView) findViewById(R.id.text_boiler_status);
        btnStartStatus = (Button) findViewById(R.id.btn_boiler_status);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);

        // Only when no shared HomeStates exists yet, a new HomeStates2nd gets its room type from
        // the saved WIDGET_TYPE: for example "4" gives RoomCon2nd, "3" gives RoomEtc2nd, and null
        // or any other value keeps RoomCon1nd. An existing instance keeps its type, which later
        // decides the push URL and whether connServer opens a socket.
        if (BaseActivity.homeStates == null) {

            System.out.println("BaseActivity.homeStates is null");

            BaseActivity.homeStates = new HomeStates2nd();
            BaseActivity.homeStates.roomType = HomeStates.RoomType.RoomCon1nd;

            String widgetType = loadString("WIDGET_TYPE");

            if ("2".equals(widgetType) || "4".equals(widgetType) || "5".equals(widgetType)) {
                BaseActivity.homeStates.roomType = HomeStates.RoomType.RoomCon2nd;
            } else if ("3".equals(widgetType)) {
                BaseActivity.homeStates.roomType = HomeStates.RoomType.RoomEtc2nd;
            }
        }

        if (BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon1nd) {
            btn_wifi.setVisibility(View.VISIBLE);
        } else if (BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon2nd) {
            btn_wifi.setVisibility(View.VISIBLE);
        } else {
            btn_wifi.setVisibility(View.GONE);
        }

        // Routes the launching intent through the same handler as redelivered ones, so isTimeout
        // or isDisconnect extras on first launch also raise their dialog and suppress the
        // automatic refresh in onResume.
        onNewIntent(getIntent());
    }

    /**
     * True while a timeout or disconnect dialog is open; onResume skips its refresh then, and the
     * dialog's OK button clears it and refreshes on its own.
     */
    private boolean isNewIntent = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Cleared first so an intent carrying neither flag lets the next onResume refresh again.
        isNewIntent = false;

        boolean isTimeout = intent.getBooleanExtra("isTimeout", false);
        boolean isDisconnect = intent.getBooleanExtra("isDisconnect", false);

        // isTimeout is checked first, so an intent carrying both flags shows only the timeout
        // dialog.
        if (isTimeout) {
            isNewIntent = true;
            AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isNewIntent = false;
                    goRefresh(null);
                }
            });
            builder.setTitle(R.string.timeout_title);
            builder.setMessage(R.string.timeout_content);
            // Not cancelable, so the only way out is OK, which always triggers a refresh.
            builder.setCancelable(false);
            builder.show();
        } else if (isDisconnect) {
            isNewIntent = true;

            // popupMsg is read once and reset to null, so a later disconnect intent without a new
            // message falls back to disconnect_content.
            String msg = popupMsg;
            if (msg == null) msg = getString(R.string.disconnect_content);
            popupMsg = null;

            AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isNewIntent = false;
                    goRefresh(null);
                }
            });
            builder.setTitle(R.string.agree_alert);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Device state setting
     *
     * @param state
     *            (1: on, 0: off)
     */
    private void typeSetting(int state) {
        // Codes 0, 100 and 101 always show the off state, code 1 shows on only when gatewayArray
        // entry 3 is "1", codes 201, 202 and 203 only toast and leave the screen as it is, and any
        // other value does nothing. For example typeSetting(1) with entry 3 equal to "0" shows the
        // off state.
        switch (state) {
            case 0: // 초기 설정값 0 일때 OFF 로 설정한다
                deviceStateOff();
                break;
            case 1: // 디바이스상태 1 이면 ON 으로 0이면 OFF 로 설정한다
                if ("1".equals(gatewayArray.get(3))) {
                    deviceStateOn();
                } else {
                    deviceStateOff();
                }
                break;
            case 100: // 실패 코드가 100일때
                deviceStateOff();
                break;
            case 101: // 실패 코드가 101일때
                deviceStateOff();
                break;
            case 201: // 실패 코드가 201일때
                MainApp.showToastLong(getString(R.string.loginMain_error201));
                break;
            case 202: // 실패 코드가 202일때
                MainApp.showToastLong(getString(R.string.loginMain_error202));
                break;
            case 203: // 실패 코드가 203일때
                MainApp.showToastLong(getString(R.string.loginMain_error203));
                break;
            default:
                break;
        }
    }

    /**
     * 앱의 상태 변경시, 장치의 상태를 갱신한다.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground refreshes the device state unless a timeout or disconnect
        // dialog is pending.
        if (!isNewIntent)
            goRefresh(null);
    }

    /**
     * 장치 상태 갱신 요청을 취소한다.
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Drops a queued refresh so none starts while the screen is paused.
        m_CommonHandler.removeCallbacks(runnable);
    }

    /**
     * 장치의 상태를 가져온다.
     *
     * @param v
     */
    public void goRefresh(View v) {
        // Clearing isPushReg makes the next successful gateway reply register the push token
        // again.
        isPushReg = false;
        m_CommonHandler.removeCallbacks(runnable);
        m_CommonHandler.post(runnable);
    }

    /**
     * Set at the start of each gateway request when a pending MyGlobals.DEVICE_ID was found; it
     * only chooses which message the empty-gateway dialog shows.
     */
    boolean hasWiFiSetting = false;

    /**
     * GateWay Url로 부터 장치 정보를 받아온다.
     */
    private void requestGatewayList() {
        hasWiFiSetting = false;
        // A non-empty MyGlobals.DEVICE_ID is consumed here and reset to null, so only the first
        // refresh after it was set shows popup_msg_wifi_refresh for an empty reply.
        if (MyGlobals.DEVICE_ID != null && !"".equals(MyGlobals.DEVICE_ID)) {
            MyGlobals.DEVICE_ID = null;
            hasWiFiSetting = true;
        }

        String gatewayList_url = getConnectUrl(Constants.GATEWAY_LIST_URL, Status);
        HashMap<String, String> requestParams_device_list = new HashMap<String, String>();
        // The server gets the encoded user id from the login cache and a fixed Ticket of "0".
        requestParams_device_list.put("UserID", (String) util.LoginCacheRead().get("encodingUserid"));
        requestParams_device_list.put("Ticket", "0");
        ExHttpURLConnection.connect(this, gatewayList_url, requestParams_device_list, new ExHttpURLConnection.ConnectListener() { // GATEWAYLIST 요청
            public void OnStart() {
            }

            public void OnFinish(final String result, int responseCode) {
                // The reply is handled on the UI thread because every branch below touches views
                // or shows dialogs.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String keys[] = new String[]{"GATEWAY_SERVER_IP", "GATEWAY_SERVER_PORT"};
                            loadString(keys[0]);
                            String GATEWAY_SERVER_PORT = loadString(keys[1]);

                            // The reply is split on "|" into positional fields: 0 is the device
                            // id, 3 the on flag, 8 the host and 9 the port used by connServer. A
                            // reply with fewer than ten fields throws
                            // ArrayIndexOutOfBoundsException at the copies below, before
                            // requestAuth runs, and lands in the catch, which shows the off state.
                            String[] gatewayList = result.split("\\|");
                            deviceid = gatewayList[0];

                            // A blank or whitespace-only first field, as in a reply starting with
                            // "|", closes the progress indicator, shows one alert and sets the off
                            // state.
                            if (deviceid.trim().toString().equalsIgnoreCase("")) {
                                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                                // Returning here also skips deviceStateOff, so the screen keeps
                                // the state it already showed while the earlier dialog is still
                                // up.
                                if (myAlertDialog != null && myAlertDialog.isShowing()) return;

                                AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);
                                builder.setTitle(getString(R.string.agree_alert));
                                builder.setMessage((hasWiFiSetting) ? getString(R.string.popup_msg_wifi_refresh) : getString(R.string.loginMain_error_alert));
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(false);
                                myAlertDialog = builder.create();
                                myAlertDialog.show();
                                deviceStateOff();
                            } else {
                                // Replaces the list, dropping the placeholder zeros and any
                                // entries deviceStateOff appended.
                                gatewayArray = new ArrayList<String>();

                                if (GATEWAY_SERVER_PORT == null)
                                    GATEWAY_SERVER_PORT = gatewayList[9];
                                if (GATEWAY_SERVER_PORT != null)
                                    GATEWAY_SERVER_PORT.replace("\n", "").trim();

                                // Copies exactly fields 0 to 9; anything after field 9 is ignored,
                                // and goNext later passes this list to RemoteMains.
                                gatewayArray.add(gatewayList[0]);
                                gatewayArray.add(gatewayList[1]);
                                gatewayArray.add(gatewayList[2]);
                                gatewayArray.add(gatewayList[3]);
                                gatewayArray.add(gatewayList[4]);
                                gatewayArray.add(gatewayList[5]);
                                gatewayArray.add(gatewayList[6]);
                                gatewayArray.add(gatewayList[7]);
                                gatewayArray.add(gatewayList[8]);
                                gatewayArray.add(gatewayList[9]);

                                // Must follow the assignment of deviceid from field 0, since
                                // requestAuth sends it as DeviceID.
                                requestAuth();

                                // With ten or more fields this test always passes, so the choice
                                // comes from field 3: "1" shows the on state and anything else,
                                // such as "0" or "1 " with a trailing space, the off state.
                                if (gatewayList.length > 3) {
                                    if ("1".equals(gatewayList[3])) {
                                        deviceStateOn();
                                    } else {
                                        deviceStateOff();
                                    }
                                } else {
                                    deviceStateOff();
                                }

                                // registPushID closes the progress indicator from its own
                                // callback; when a registration already succeeded since the last
                                // goRefresh, it is closed here instead. requestAuth's callback
                                // sends PROCESS_END as well.
                                if(isPushReg) {
                                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                                } else {
                                    registPushID();
                                }

                                // Saves field 0 under DEVICE_ID in preferences after
                                // authentication and push registration have been started.
                                saveString("DEVICE_ID", gatewayArray.get(0));
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or updating, such as a short reply, falls
                            // back to the off state and closes the progress indicator without an
                            // alert.
                            e.printStackTrace();
                            deviceStateOff();
                            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                        }
                    }
                });
            }
        });
    }

    /**
     * FCM token 인증서버 등록
     */
    private void registPushID() {
        // Without a stored GCM_TOKEN no request is made and isPushReg stays false, so the next
        // successful refresh tries again.
        String token = loadString("GCM_TOKEN");

        if (token == null) return;

        String url_register = Constants.PUSH_URL;
        // RoomCon1nd keeps PUSH_URL; every other room type, RoomEtc2nd included, uses PUSH_URL2.
        if(BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon1nd) {
            url_register = Constants.PUSH_URL2;
        }

        // The body is a flat JSON object built by Gson from these five string pairs; DEVICE_ID is
        // gatewayArray entry 0, so this must run after the list is filled.
        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("DEVICE_ID", gatewayArray.get(0));
        mapParam.put("MSG_CODE", "011-19011");
        mapParam.put("SMARTPHONE_ID", token);
        mapParam.put("OS_TYPE", "001");
        mapParam.put("SERVER_TYPE", "011");

        String params = new Gson().toJson(mapParam);

        ExHttpURLConnection.connect(url_register, "POST", //register push
                params, "UTF-8", true, new ExHttpURLConnection.ConnectListener() {
                    public void OnStart() {
                        runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });
                    }

                    public void OnFinish(String result, int responseCode) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The progress indicator closes for every outcome before the code
                                // is examined.
                                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                                // Any 2xx code is folded into 200 and marks the token registered;
                                // for example 201 becomes 200 and shows nothing.
                                int code = responseCode;
                                if (code >= 200 && code < 300) {
                                    isPushReg = true;

                                    code = 200;
                                }

                                AlertDialog.Builder builder;

                                switch (code) {
                                    // Code 0 shows no_connect_push_alert; 409 is silent like
                                    // success but leaves isPushReg false, and every other code
                                    // shows no_response_push_alert.
                                    case 0:
                                        builder = Utils.getOSDefaultDialog(DeviceState.this);
                                        builder.setTitle(R.string.agree_alert);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setMessage(R.string.no_connect_push_alert);
                                        builder.setCancelable(false);
                                        builder.show();
                                        break;
                                    case 200:
                                    case 409:
                                        break;
                                    default:
                                        builder = Utils.getOSDefaultDialog(DeviceState.this);
                                        builder.setTitle(R.string.agree_alert);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setMessage(R.string.no_response_push_alert);
                                        builder.setCancelable(false);
                                        builder.show();
                                        break;
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 로그인 정보를 인증서버로부터 받아온다.
     */
    private void requestAuth() {
        // Uses the same Status flag as the gateway request.
        String loginUrl = getConnectUrl(Constants.LOGIN_AUTH_URL, Status);
        // ID, PW 값 저장
        saveString("ID", userid);
        saveString("PW", password);
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("UserID", userid);
        requestParams.put("Passwd", password);
        // deviceid is the static field set from gateway field 0 just before this call.
        requestParams.put("DeviceID", deviceid);

        ExHttpURLConnection.connect(loginUrl, requestParams, new ExHttpURLConnection.ConnectListener() {
            public void OnStart() {
            }

            public void OnFinish(final String result, int responseCode) {
                // Sent from the callback thread before the UI hop, so the progress indicator
                // closes for every result code.
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Field 0 is the result code; the codes with empty branches change nothing
                        // on screen.
                        String[] resultstr = result.split("\\|");
                        String errorcode = resultstr[0];
                        if (errorcode.toString().equalsIgnoreCase("0")) {
                        } else if (errorcode.toString().equalsIgnoreCase("1")) {
                        } else if (errorcode.toString().equalsIgnoreCase("2")) {
                        } else if (errorcode.toString().equalsIgnoreCase("3")) {
                            // Code "3" rewrites the login state with the cached autoLogin value,
                            // "T", the user id, the password and field 1 of the reply.
                            util.setLoginState((String) util.LoginCacheRead().get("autoLogin"), "T", userid, password, resultstr[1].toString());
                        } else if (errorcode.toString().equalsIgnoreCase("4")) {
                        } else if (errorcode.toString().equalsIgnoreCase("201")) {
                        } else if (errorcode.toString().equalsIgnoreCase("202")) {
                            // This branch only runs for "202", which has three characters, so the
                            // toast is always loginMain_error202_1 followed by field 1.
                            String errMsg = (errorcode.length() == 3) ? errorcode : null;
                            if (errMsg != null) {
                                errMsg = getString(R.string.loginMain_error202_1) + resultstr[1];
                            } else {
                                errMsg = getString(R.string.loginMain_error202);
                            }
                            MainApp.showToastShort(errMsg);
                        } else if (errorcode.toString().equalsIgnoreCase("203")) {
                        } else if (errorcode.toString().equalsIgnoreCase("210")) {
                        } else if (errorcode.toString().equalsIgnoreCase("9")) {
                        } else {

                        }

                        // Codes "201" and "210" raise a non-cancelable dialog whose OK opens the
                        // app's store page, sends an app-finish broadcast and finishes this
                        // screen.
                        if (errorcode.toString().equalsIgnoreCase("201") || errorcode.toString().equalsIgnoreCase("210")) {
                            AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);

                            builder.setTitle(R.string.remotesetting_new_version_title);

                            builder.setMessage(R.string.remotesetting_new_version_content);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri m_Uri = Uri.parse("https://play.google.com/store/apps/details?id=com.kd.SmartTok");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, m_Uri);
                                    startActivity(intent);
                                    Intent exitintent = new Intent("com.n_SmartTok.appfinish");
                                    sendBroadcast(exitintent);
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 장치 세부정보 페이지로 이동
     */
    private void goNext(){

        // The socket session now belongs to the next screen, so the 600000 ms watchdog is
        // cancelled and the progress indicator closed before starting it.
        m_CommonHandler.removeCallbacks(updateTimer);
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

        Intent intent = new Intent(DeviceState.this, RemoteMains.class);
        // The whole list, including any zeros deviceStateOff appended after entry 9, goes to
        // RemoteMains together with the Status flag.
        intent.putExtra("gatewayArray", gatewayArray);
        intent.putExtra("Status", Status);
        startActivity(intent);
    }

    private LinearLayout lly_login_del;
    /**
     * 장치가 켜졌을 때 호출되는 메소드<br>
     */
    private void deviceStateOn() {
        // Hides lly_login_del and the two off notices and shows the start button, the only control
        // on this screen that leads to connServer.
        lly_login_del.setVisibility(View.GONE);
        img_Boiler_Status.setImageDrawable(ContextCompat
                .getDrawable(getApplicationContext(), R.drawable.device_state_on));
        txt_Boiler_Status.setText(R.string.login_control_yes);
        txt_Boiler_Status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray_dark_4));
        btnStartStatus.setVisibility(View.VISIBLE);
        txt_device_off1.setVisibility(View.GONE);
        txt_device_off2.setVisibility(View.GONE);
    }

    TextView txt_device_off1;
    TextView txt_device_off2;
    /**
     * 장치가 꺼졌을 때 호출되는 메소드<br>
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void deviceStateOff() {

        // Mirror of deviceStateOn: the start button is hidden, so no socket session can be started
        // while the device shows as off.
        lly_login_del.setVisibility(View.VISIBLE);
        img_Boiler_Status.setImageDrawable(ContextCompat
                .getDrawable(getApplicationContext(), R.drawable.device_state_off));
        txt_Boiler_Status.setText(R.string.login_control_no);
        txt_Boiler_Status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
        btnStartStatus.setVisibility(View.GONE);
        txt_device_off1.setVisibility(View.VISIBLE);
        txt_device_off2.setVisibility(View.VISIBLE);

        /**디바이스 상태와 관련된 정보 초기화 **/
        for(int i = 0 ; i < 10 ; i++) {
            // Appends after the existing entries instead of replacing them, so entries 0 to 9 keep
            // their values; a freshly loaded list of ten grows to twenty, and each further call
            // adds ten more.
            gatewayArray.add("0");
        }
    }

    public void btnClick(View v) {

        // Dispatches on the clicked view's id: btn_right refreshes, btn_left logs out, btn_wifi
        // starts device Wi-Fi registration and btn_boiler_status starts the control session.
        int btnId = v.getId();

        if (btnId == R.id.btn_right) {
            goRefresh(null);
        } else if (btnId == R.id.btn_left) {
            setLogout();
        } else if (btnId == R.id.btn_wifi) { // 디바이스 wifi 등록 2nd
            final String widgetType = loadString("WIDGET_TYPE");
            // WIDGET_TYPE "5" goes straight to LoginRegister_espmodule with mode 10 and skips the
            // location and Wi-Fi checks below.
            if("5".equals(widgetType)) {
                Intent intent = new Intent(this, LoginRegister_espmodule.class);
                intent.putExtra("mode", 10);
                startActivity(intent);
            } else {
                LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                // From Android 6.0, Wi-Fi scan results need location services, so with the GPS
                // provider off the user is sent to location settings, with GPS_SETTING as the
                // request code, instead of scanning.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialog.Builder dialog = Utils.getOSDefaultDialog(DeviceState.this);
                    dialog.setTitle(R.string.agree_alert);
                    dialog.setMessage(R.string.alert_location_on);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivityForResult(intent, GPS_SETTING);
                        }
                    });
                    dialog.setNegativeButton(R.string.cancle, null);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {

                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);

                    builder.setTitle(R.string.agree_alert);
                    // WIDGET_TYPE "4" gets device_wifi_find_content2; every other type reaching
                    // here gets content1.
                    if("4".equals(widgetType)) {
                        builder.setMessage(R.string.device_wifi_find_content2);
                    } else {
                        builder.setMessage(R.string.device_wifi_find_content1);
                    }
                    builder.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Each branch below sends PROCESS_END before showing a dialog or
                            // opening WiFiListActivity; in the scan branch that happens inside the
                            // scan callback.
                            m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_START));

                            // From Android 10 the phone must already be joined to a network that
                            // passes checkWifiStatus, and a scan must then find a matching network
                            // whose ScanResult is passed on as SCAN_RESULT.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (!checkWifiStatus()) {
                                    m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));

                                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);
                                    builder.setTitle(R.string.agree_alert);
                                    builder.setMessage(R.string.rc_not_apmode_chcek_rc_status);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                } else {
                                    new WiFiScanner(DeviceState.this).scan(new WiFiScanner.WiFiScanListener() {
                                        @Override
                                        public void onFinished(List<ScanResult> wifiList) {
                                            ScanResult r = null;
                                            boolean isExist = false;

                                            for (ScanResult tr : wifiList) {
                                                String ssid = tr.SSID;
                                                // Same rule as checkWifiStatus: the first network
                                                // whose SSID starts with "NR" and is exactly nine
                                                // characters long wins, for example "NR1234567";
                                                // later matches are ignored.
                                                if (!TextUtils.isEmpty(ssid) && ssid.startsWith("NR") && ssid.length() == 9) {
                                                    r = tr;
                                                    isExist = true;
                                                    break;
                                                }
                                            }

                                            m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));
                                            if (isExist && r != null) {
                                                Intent intent = new Intent(DeviceState.this, WiFiListActivity.class);
                                                intent.putExtra("status", "connect");
                                                intent.putExtra("SCAN_RESULT", r);
                                                startActivity(intent);
                                            } else {
                                                AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);
                                                builder.setTitle(R.string.agree_alert);
                                                builder.setMessage(R.string.rc_not_apmode_chcek_rc_status);
                                                builder.setPositiveButton(R.string.ok, null);
                                                builder.show();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Below Android 10 no check or scan is done; WiFiListActivity
                                // opens with only the "connect" status.
                                m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));

                                Intent intent = new Intent(DeviceState.this, WiFiListActivity.class);
                                intent.putExtra("status", "connect");
                                startActivity(intent);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancle, null);
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } else if (btnId == R.id.btn_boiler_status) { // 제어 시작
            // homeStates clear...
            if (BaseActivity.homeStates != null) BaseActivity.homeStates.boilerStr = 0;

            // connServer opens a blocking socket, which Android forbids on the main thread, so it
            // runs on a new worker thread.
            new Thread(new Runnable() {
                public void run() {
                    connServer();
                }
            }).start();
        }
    }

    public void connServer() {

        // RoomCon1nd controllers skip the socket entirely and go straight to RemoteMains, still on
        // the worker thread.
        if(BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomCon1nd) {
            goNext();
            return;
        }

        // Tears down any earlier session first, which also clears receive_thread, socket and
        // commands2nd so fresh ones are created below.
        disconnServer();

        // Until requestDID sets this flag, OnReceivedData drops every frame.
        isRequestDID = false;

        try {
            // Shows progress and arms the watchdog: if no frame arrives within 600000 ms (ten
            // minutes), updateTimer alerts and disconnects.
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
            m_CommonHandler.removeCallbacks(updateTimer);
            m_CommonHandler.postDelayed(updateTimer, 600000);

            try {
                if (receive_thread != null) {
                    receive_thread.close();
                    receive_thread.interrupt();
                    receive_thread = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                commands2nd = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Host and port come from gateway fields 8 and 9; a non-numeric port throws
            // NumberFormatException and, like a failed connect, reaches the outer catch, which
            // disconnects and shows loginMain_error_else.
            String host = gatewayArray.get(8);
            String port = gatewayArray.get(9);
            Logs.e("host :: ", host + " port ::  " + port);

            //socket connect
            if (socket == null) {
                socket = new Socket(host, Integer.parseInt(port));
            }
            // Reads block for up to 780000 ms (thirteen minutes), longer than the ten-minute
            // watchdog.
            socket.setSoTimeout(780000);

            if (commands2nd == null) {
                commands2nd = new Commands2nd();
            }
            // Commands2nd writes to the same socket and is tagged with gateway field 0, which also
            // goes into homeStates below.
            commands2nd.setGatewayID(gatewayArray.get(0));
            commands2nd.socket = socket;

            if (BaseActivity.homeStates == null) {
                System.out.println("BaseActivity.homeStates is null");
                BaseActivity.homeStates = new HomeStates2nd();
            }
            BaseActivity.homeStates.gatewayID = gatewayArray.get(0);

            //통신용 수신 쓰레드 생성
            receive_thread = new ReceiveThread();
            receive_thread.setSocket(socket);
            receive_thread.setReceivedListener(this);
            receive_thread.start();

            // Handshake line: the cached login id, the literal "$iPhone1.0$" and gateway field 0;
            // for id "user" and gateway "G1" it is "user$iPhone1.0$G1", followed by a newline.
            String gatewayInfo = (String) util.LoginCacheRead().get("id") + "$iPhone1.0$" + gatewayArray.get(0);
            BufferedWriter writer = null;
            try {
                // The writer is left open on success because closing it would also close the
                // socket's output stream and with it the socket.
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                writer.write(gatewayInfo);
                writer.newLine();
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Closing here shuts the socket; an IOException thrown by close is caught by the
                // outer handler.
                if(writer != null) {
                    writer.close();
                }
            }

            // requestDID runs 500 ms after the handshake on m_CommonHandler's thread, not on this
            // worker thread.
            m_CommonHandler.postDelayed(new Runnable() {
                public void run() {
                    requestDID();
                }
            }, 500);

        } catch (Exception e) {
            // Any failure during setup, from connecting to the handshake, tears the session down
            // and shows loginMain_error_else on the UI thread.
            Logs.e("Exception e :: ", e.toString());
            disconnServer();
            runOnUiThread(new Runnable() {
                public void run() {
                    String msg = getString(R.string.loginMain_error_else);
                    alert(msg);
                }
            });
        }
    }

    /**
     * Gate for OnReceivedData; set only by requestDID and cleared by connServer at the start of
     * each session.
     */
    protected boolean isRequestDID = false;

    private void requestDID() {
        // Sets the gate before sending so the reply frame is accepted, then sends command -51 with
        // CMD_OPERATEMODE_NONE through the shared Commands2nd when one exists, and restarts the
        // ten-minute watchdog.
        isRequestDID = true;
        if (BaseActivity.commands2nd != null) {
            BaseActivity.commands2nd.cmd = -51;
            BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_NONE);
        }
        m_CommonHandler.removeCallbacks(updateTimer);
        m_CommonHandler.postDelayed(updateTimer, 600000);
    }

    ///////////////////////////////////////////////
    // interface ReceiveThread.ReceivedListener callback from ReceiveThread
    // run in ReceiveThread
    @Override
    public void OnReceivedData(byte[] buf, String lengthString) {
        // Runs on the ReceiveThread. Any frame cancels the watchdog, even one dropped because
        // requestDID has not run yet.
        m_CommonHandler.removeCallbacks(updateTimer);

        if (isRequestDID == false)
            return;

        // A lengthString equal to any of three fixed marker values, or a missing socket or shared
        // state, ends with the disconnect_content alert and no navigation.
        if ("000000000000000000000000000000".equals(lengthString)) {
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String msg = getString(R.string.disconnect_content);
                    alert(msg);
                }
            });

            return;
        }

        if ("444444444400000000000000000000".equals(lengthString)) {
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String msg = getString(R.string.disconnect_content);
                    alert(msg);
                }
            });

            return;
        }

        if ("04040404040404040404".equals(lengthString)) {
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String msg = getString(R.string.disconnect_content);
                    alert(msg);
                }
            });

            return;
        }

        if (socket == null || BaseActivity.homeStates == null) {
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String msg = getString(R.string.disconnect_content);
                    alert(msg);
                }
            });
            return;
        }

        // The accepted frame fills the shared HomeStates before the next screen reads it.
        BaseActivity.homeStates.initState(buf);

        // Detaches this activity so later frames on the same receive thread no longer reach it.
        BaseActivity.receive_thread.setReceivedListener(null);

        try {
            // Sleeps two seconds on the receive thread, not the UI thread, before closing the
            // progress indicator and moving on.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

        // goNext starts an activity, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                goNext();
            }
        });
    }

    /**
     * A read timeout ends the session without an alert, unlike updateTimer.
     */
    @Override
    public void OnTimeout() {
        disconnServer();
    }

    @Override
    public void OnDisconnected() {
        disconnServer();
    }

    public void disconnServer() {

        // Can run more than once: each resource is checked for null before closing and then
        // nulled. It also cancels the watchdog and closes the progress indicator, and it is
        // reached from the worker thread, the receive callbacks and the UI thread alike.
        m_CommonHandler.removeCallbacks(updateTimer);
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

        try {
            if (receive_thread != null) {
                // Removing the listener first keeps the closing thread from delivering further
                // callbacks to this activity.
                receive_thread.setReceivedListener(null);
                receive_thread.close();
                receive_thread.interrupt();
                receive_thread = null;
            }
            if (socket != null) {
                socket.close();
            }
            socket = null;

            // Both command objects are dropped, including commands1st, which is not set anywhere
            // on this screen.
            commands1st = null;
            commands2nd = null;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ten-minute watchdog armed by connServer and requestDID and cancelled by OnReceivedData,
     * goNext and disconnServer. When it fires while the activity is not finishing, it shows
     * disconnect_content and ends the session.
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
            if (!isFinishing()) {
                alert(getString(R.string.disconnect_content));
                disconnServer();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back acts as logout: it calls the logout server and returns to LoginMain instead of just
        // finishing.
        setLogout();
    }

    public void postJoinOutData(View v) {

        // Asks for confirmation first; only OK sends the JOIN_OUT_SIMPLE request with the cached
        // id under the lowercase key userID.
        AlertDialog.Builder builder = Utils.getOSDefaultDialog(DeviceState.this);
        builder.setTitle(R.string.login_lnfo_drop_title);
        builder.setMessage(getString(R.string.login_lnfo_drop_content_alertdialog));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String joinoutUrl = getConnectUrl(Constants.JOIN_OUT_SIMPLE, Status);
                HashMap<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("userID", (String) util.LoginCacheRead().get("id"));

                ExHttpURLConnection.connect(joinoutUrl, requestParams, new ExHttpURLConnection.ConnectListener() {
                    public void OnStart() {
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
                    }

                    public void OnFinish(final String result, int responseCode) {
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The trimmed first field selects the outcome: empty shows
                                // loginMain_error_alert, "0", "1" and "2" toast, "3" completes the
                                // withdrawal, "201" to "203" alert the server's own text from
                                // field 1, and anything else shows loginMain_error_else.
                                String[] resultstr = result.split("\\|");
                                String errorcode = resultstr[0].trim();
                                if (errorcode.toString().equalsIgnoreCase("")) {
                                    alert(getString(R.string.loginMain_error_alert));
                                } else if (errorcode.toString().equalsIgnoreCase("0")) {
                                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                                } else if (errorcode.toString().equalsIgnoreCase("1")) {
                                    MainApp.showToastShort(getString(R.string.join_out_failed));
                                } else if (errorcode.toString().equalsIgnoreCase("2")) {
                                    MainApp.showToastShort(getString(R.string.join_out_failed));
                                } else if (errorcode.toString().equalsIgnoreCase("3")) {


                                    // goJoinOut2 runs without waiting; its result is only logged,
                                    // so a failure there does not stop the withdrawal.
                                    goJoinOut2();
                                    // 회원탈퇴 후 자동로그인 패스
                                    setting = getSharedPreferences("setting", MODE_PRIVATE);
                                    editor = setting.edit();
                                    editor.putBoolean("Auto_Login_enabled", false);
                                    editor.commit();
                                    MyGlobals.ID2 = null;
                                    MyGlobals.PW2 = null;
                                    // CLEAR_TOP with SINGLE_TOP brings back an existing LoginMain
                                    // below this screen instead of stacking a new one, passing the
                                    // logout_data marker.
                                    Intent intent = new Intent(DeviceState.this, LoginMain.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("logout_data", "logout_data");
                                    startActivity(intent);
                                    finish();

                                    MainApp.showToastShort(getString(R.string.join_out_success));
                                } else if (errorcode.toString().equalsIgnoreCase("201")) {
                                    String errMsg = resultstr[1].trim();
                                    alert(errMsg);
                                } else if (errorcode.toString().equalsIgnoreCase("202")) {
                                    String errMsg = resultstr[1].trim();
                                    alert(errMsg);
                                } else if (errorcode.toString().equalsIgnoreCase("203")) {
                                    String errMsg = resultstr[1].trim();
                                    alert(errMsg);
                                } else {
                                    alert(getString(R.string.loginMain_error_else));
                                }
                            }
                        });

                    }
                });

            }
        });
        builder.setNegativeButton(R.string.cancle, null);
        builder.setCancelable(false);
        builder.show();
    }

    // IOT삭제
    private void goJoinOut2() {

        // The request goes to the separate AI server URL with the cached id as userId; the log
        // line prints both URL and parameters.
        String urlString = Constants.SERVER_URL_FOR_AI + Constants.IOT_DELETE_URL_FOR_AI;
        HashMap<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("userId", (String) util.LoginCacheRead()
                .get("id"));

        Logs.e("DeviceState", "urlString : " + urlString + "\nparams : " + requestParams);

        ExHttpURLConnection.connect(urlString, requestParams, "UTF-8", true, new ExHttpURLConnection.ConnectListener() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnFinish(String result, int responsCode) {

                Logs.e("DeviceState", "\nresult : " + result + "\nresponsCode : " + responsCode);

                // Only a 200 code adds the success log line; nothing else happens for any code,
                // and the user sees no result.
                if (responsCode == 200) {
                    Logs.e("DeviceState", "AI Deregister Success");

                }

            }
        });

    }

    private void setLogout() {
        String logoutUrl = getConnectUrl(Constants.LOGOUT_URL, Status);
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("UserID", (String) util.LoginCacheRead().get("id"));

        // Uses the same Status flag and cached id as the other requests; the reply body and code
        // are not inspected.
        ExHttpURLConnection.connect(logoutUrl, requestParams, new ExHttpURLConnection.ConnectListener() {
            public void OnStart() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
                    }
                });
            }

            public void OnFinish(String result, int responseCode) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Whatever the server answered, logout proceeds: auto-login is disabled,
                        // the login state rewritten and LoginMain brought back.
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                        setting = getSharedPreferences("setting", MODE_PRIVATE);
                        editor = setting.edit();
                        editor.putBoolean("Auto_Login_enabled", false);
                        editor.commit();

                        // 로그인 초기화
                        util.setLoginState("0", "T", "", "", "");
                        String id = loadString("ID");
                        String pw = loadString("PW");

                        MyGlobals.ID2 = id;
                        MyGlobals.PW2 = pw;

                        // 유저 아이디 암호화 객체로 가져옴.
                        String encodingUserid = (String) util.LoginCacheRead().get("encodingUserid");
                        util.setLoginState("0", "T", id, pw, encodingUserid);

                        Intent intent = new Intent(DeviceState.this, LoginMain.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("logout_data", "logout_data");
                        startActivity(intent);

                        finish();
                    }
                });
            }
        });

        // Runs on the calling thread once connect returns, independent of the reply handled in
        // OnFinish.
        disconnServer();
    }

    public boolean checkWifiStatus() {
        String ssid = "";

        // try wifiManger first
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Reads the current SSID from WifiManager first and falls back to the active network's
        // extra info only when that is empty.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
            ssid = wifiInfo.getSSID();
        }

        Logs.e("broadcast ssid AP!!@@ :" + ssid);

        // try ConnectivityManager if wifiManger is fail
        if (TextUtils.isEmpty(ssid)) {
            ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                ssid = networkInfo.getExtraInfo();
            }
        }

        // trim
        if (!TextUtils.isEmpty(ssid)) {
            // Android reports a UTF-8 SSID wrapped in double quotes, so "\"NR1234567\"" becomes
            // NR1234567 before the length test.
            ssid = ssid.replace("\"", "").trim();
        }

        // True only for an SSID starting with "NR" and exactly nine characters long; an empty
        // result, including when no network is active, gives false.
        return !TextUtils.isEmpty(ssid) && ssid.startsWith("NR") && ssid.length() == 9;
    }

}

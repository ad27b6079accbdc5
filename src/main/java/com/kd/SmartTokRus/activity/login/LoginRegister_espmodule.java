/*
 * Drives BLE setup of a Wi-Fi module. It scans for BLE devices, opens a GATT link and wraps it in
 * a BlufiClient, then exchanges short text commands with the device. These commands read the
 * device ID, pick an access point, send its SSID and password, and confirm the device reached its
 * server. Each outgoing command goes through sendPacket, which records lastCommand and arms a
 * 60-second timeout; replies arrive in onReceiveCustomData and are parsed on a dedicated
 * HandlerThread, where each reply code cancels the timeout and sends the next command. Failures
 * funnel into errorRequest, whose reaction depends on lastCommand, while GATT or BluFi errors
 * close the link and return to the first pager page. The mode extra chooses the pager size, the
 * first command and whether the flow ends by finishing with a result or by opening
 * LoginRegisters_espmodule.
 */
package com.kd.SmartTokRus.activity.login;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.constant.BlufiConstants;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.adapter.ESPmoduleDevicePagerAdapter;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.components.NonSwipeableViewPager;
import com.kd.SmartTokRus.udp.WifiAP;
import com.kd.SmartTokRus.utils.CommonUtils;
import com.kd.SmartTokRus.utils.KDBlueToothManager;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import libs.espressif.app.SdkUtil;
import libs.espressif.net.NetUtil;

/**
 * ESP모듈 공유기 등록 페이지 Activity
 *
 */
public class LoginRegister_espmodule extends FragmentActivity {
    /**
     * Raw intent extras from onCreate, passed on unchanged whenever LoginRegisters_espmodule or
     * the BLE selection screen is opened.
     */
    String memberExtra;
    String idExtra;
    String deviceExtra;

    private final String TAG = "LoginRegister_espmodule";

    private ESPmoduleDevicePagerAdapter pagerAdapter;
    private NonSwipeableViewPager pagerRegisterDevice;
    private Fragment currFragment;

    /**
     * Created only by initBlueTooth; moveToPage(1) and onActivityResult dereference it, so
     * initBlueTooth must have run before either is reached.
     */
    private KDBlueToothManager kdBlueToothManager;
    /**
     * Devices from a finished scan; filled only at STATE_SCAN_END from tempBleList and handed to
     * the selection screen when more than one is found.
     */
    private ArrayList<BluetoothDevice> bleList;
    private BluetoothDevice currentSelectDev;
    /**
     * Set when the manager reports no Bluetooth hardware; moveToPage(1) then shows a dialog
     * instead of scanning.
     */
    private boolean isBlueToothNoModule = false;
    /**
     * mHandler runs delayed UI work and the BLE scan timeout; mTimeoutHandler only ever holds
     * timeRunnable, so removeCallbacks on it cancels the pending command timeout without touching
     * anything else.
     */
    private Handler mHandler;
    private Handler mTimeoutHandler;
    private String ssid;

    // BluFi
    private BluetoothGatt mGatt;
    /**
     * Created in onServicesDiscovered once the BluFi service is found; sendPacket calls it
     * directly, so no command can be sent before discovery has completed.
     */
    private BlufiClient mBlufiClient;
    /**
     * Background thread whose looper runs blufiReceiveHandler, so reply parsing happens off the
     * BluFi callback thread and in arrival order.
     */
    private HandlerThread blufiReceiveHandlerThread;
    private Handler blufiReceiveHandler;
    /**
     * Set true 600 ms after connection, when service discovery starts, and false on any
     * disconnect; volatile because GATT callbacks, the main thread and the receive thread all read
     * it.
     */
    public volatile boolean mConnected;
    private View[] headerStepDividers;

    /**
     * Access point chosen in startAPPW; its SSID is resent on B5 retries and compared against the
     * module's status in onDeviceStatusResponse.
     */
    private WifiAP mSelectedAP;
    /**
     * List shown by the AP page; replaced from mTempWifiAPs once a C4 count of 0 arrives, or from
     * a BluFi scan result.
     */
    private ArrayList<WifiAP> mWifiAPs;
    private ArrayList<WifiAP> mWifiLists;
    /**
     * Collects entries from successive C4 packets until the device reports a count of 0.
     */
    private ArrayList<WifiAP> mTempWifiAPs;

    private APListActivity_espmodule_3 wifilistActivity;

    private String userId;

    private String phone;
    private String name;
    private String password;
    private String deviceID;

    public int devType;

    public boolean isRoomControlerConnected;

    /**
     * Chooses the flow: 3 uses a single page and ends by returning deviceID after B9, 9 and 1 open
     * with B1 instead of B0, 10 finishes with RESULT_OK on C9, and other values open
     * LoginRegisters_espmodule on C9.
     */
    public int mode;
    public int subMode;

    /**
     * Set once the server step succeeds; after that an abnormal GATT status no longer shows the
     * detach dialog.
     */
    private boolean bRCServerSendSuccess = false;

    /**
     * Guards against duplicate scan start or end notifications; devices are only collected while
     * it is true.
     */
    private boolean isBleSearching = false;

    /**
     * Request codes for the screens started from here; the Bluetooth enable code is shared with
     * KDBlueToothManager so its result lands in onActivityResult.
     */
    private final int REQUEST_NO_BLUETOOTH_DEVICE = 1001;
    private final int REQUEST_ACTIVE_BLUETOOTH_DEVICE = KDBlueToothManager.REQUEST_ACTIVE_BLUETOOTH_DEVICE;
    private final int REQUEST_BLE_DEVICE_SELECT = 1003;
    private final int REQUEST_UNREGISTER_DEVICE_POPUP = 1004;
    private final int RESULT_AP_PASSWORD = 1005;

    private final String BLUFIKEY = "blufiKey";

    private final int REGISTER_RETRY_MAX_CNT = 10;
    public int registerCount = 0;

    /**
     * Limit shared by GATT reconnect attempts (retryCnt) and by C5/C6 retries (apConnectRetryCnt).
     */
    private final int RETRY_MAX_CNT = 3;

    private int retryCnt = 0;

    /**
     * Sent as the B4 parameter, giving the packet "B4|+|30".
     */
    private final String REQ_MAX_AP_CNT = "30";
    /**
     * Milliseconds; used both as the BLE scan fallback and as each command's reply timeout.
     */
    private final int REQUEST_TIME_CNT = 60000;

    /**
     * Set only from the password screen result; B6 sends whatever it holds, so for an open AP it
     * keeps its previous value, initially empty.
     */
    private String apPassword = "";

    /**
     * Command last sent or awaited; the receive handler rejects replies while it is empty, and
     * errorRequest chooses its reaction from it.
     */
    private String lastCommand;

    /**
     * Keyed by MAC address so a device reported several times in one scan is kept once, in
     * discovery order.
     */
    private LinkedHashMap<String,BluetoothDevice> tempBleList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_register_espmodule);

        // Dismisses any connect progress dialog still showing when this screen opens.
        CommonUtils.DismissConnectDialog();

        Intent intent = getIntent();
        memberExtra = intent.getStringExtra("member");
        idExtra = intent.getStringExtra("id");
        deviceExtra = intent.getStringExtra("deivce");

        // mode must be read before initLayout, which sizes the pager from it.
        mode = getIntent().getIntExtra("mode", 0);

        CommonUtils.customLog(TAG, "mode::::  " + mode, 6);

        initLayout();

        // Runs after initLayout; the page listener posts on mHandler, which only exists once this
        // call returns.
        initHandler();


        // The page listener only fires on later page changes, so the starting fragment is recorded
        // directly.
        currFragment = pagerAdapter.getItem(pagerRegisterDevice.getCurrentItem());
    }

    /**
     * kdBlueToothManager.registerbluetoothReceiver(); 를 등록 했을때는 onPause()에서 unRegisterbluetoothReceiver(); 꼭 해줘야 한다.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Registration happens in initBlueTooth, so the manager may not exist yet when the
        // activity pauses.
        if (null != kdBlueToothManager) {
            CommonUtils.customLog(TAG, "## UN registerbluetoothReceiver : ", 6);
            kdBlueToothManager.unRegisterbluetoothReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth link is closed before the receive thread is stopped.
        bleClose();

        // quitSafely lets messages already due, such as a reply being parsed, finish before the
        // looper stops.
        if (null != blufiReceiveHandlerThread) blufiReceiveHandlerThread.quitSafely();
    }


    /**
     * 레이아웃 만들기..
     */
    private void initLayout() {
        bleList = new ArrayList<>();

        tempBleList = new LinkedHashMap<>();

        mWifiAPs = new ArrayList<>();

        mWifiLists = new ArrayList<>();

        mTempWifiAPs = new ArrayList<>();

        pagerRegisterDevice = findViewById(R.id.pagerRegisterDevice);

        // Mode 3 gets one page and so no AP list page; every other mode, including 10, gets two.
        int pagerCount = 2;
        if (mode == 10) {
            pagerCount = 2;
        } else if (mode == 3) {
            pagerCount = 1;
        }
        pagerAdapter = new ESPmoduleDevicePagerAdapter(getSupportFragmentManager(), pagerCount);
        pagerRegisterDevice.setAdapter(pagerAdapter);
        // A limit of 3 covers every page, so no page is torn down when the current page changes.
        pagerRegisterDevice.setOffscreenPageLimit(3);
        pagerRegisterDevice.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The rest of the activity routes scan results and back presses through this
                // reference, so it must follow the visible page.
                currFragment = pagerAdapter.getItem(position);
                CommonUtils.customLog(TAG, "onPageSelected : " + position + ", mConnected : " + mConnected, 6);
                //AP 리스트 등록 페이지 일때,,,,
                    if (currFragment instanceof APListActivity_espmodule_3) {
                        // The 500 ms delay lets the page settle before the B4 scan;
                        // startScanWiFiList sends nothing unless the BLE link is already up.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Wi-Fi 스캔할때
                                if (CommonUtils.IsRunningProgress() == false) {
                                    CommonUtils.displayProgress(LoginRegister_espmodule.this);
                                }
                                startScanWiFiList();
                            }
                        }, 500);
                    }

                // The Bluetooth broadcast receiver is only needed on the first page, so it is
                // dropped as soon as another page shows.
                if (!(currFragment instanceof LoginRegister_espmodule_1)) {
                    if (null != kdBlueToothManager) {
                        CommonUtils.customLog(TAG, "## UN registerbluetoothReceiver : currFragment : " + currFragment, 6);
                        kdBlueToothManager.unRegisterbluetoothReceiver();
                    }
                }

                switch (position) {
                    case 0:
                    case 1:

                        break;
                    case 2:
                        // Position 2 opens the next screen with the same extras instead of showing
                        // a page here.
                        Intent intent = new Intent(LoginRegister_espmodule.this, LoginRegisters_espmodule.class);
                        intent.putExtra("member", memberExtra);
                        intent.putExtra("id", idExtra);
                        intent.putExtra("deivce", deviceExtra);
                        startActivity(intent);

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns the field itself; after a completed C4 scan it is the same object as mTempWifiAPs.
     */
    public ArrayList<WifiAP> getmWifiLists() {
        return mWifiLists;
    }

    /**
     * Initial
     */
    private void initHandler() {
        // Both handlers bind to the calling thread's looper, which is the main thread here.
        mHandler = new Handler();
        mTimeoutHandler = new Handler();
        blufiReceiveHandlerThread = new HandlerThread("LoginRegister_espmodule");
        blufiReceiveHandlerThread.start();
        // Replies have the form CODE|+|value. For example, "C1|+|a1b2c3" splits into
        // ["C1","a1b2c3"] and sets deviceID to "A1B2C3".
        blufiReceiveHandler = new Handler(blufiReceiveHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) return;
                try {
                    Bundle bundle = msg.getData();
                    // Bytes are decoded with the platform default charset; if the key is missing,
                    // the String constructor throws and the catch below turns that into
                    // errorRequest.
                    String receiveData = new String(bundle.getByteArray(BLUFIKEY));
                    CommonUtils.customLog(TAG, "blufiReceiveHandler - receiveData :onConnectionStateChange:  " + receiveData, 6);
                    String[] param = receiveData.split("\\|\\+\\|");
                    // Replies are only handled while a command is outstanding; an unexpected reply
                    // is treated as an error.
                    if (!TextUtils.isEmpty(lastCommand) && param.length > 0) {
                            boolean isServerConnect = false;
                            switch (param[0]) {
                                // C0/C1 answer B0/B1 and must carry exactly one value, the device
                                // ID. Mode 3 skips Wi-Fi setup and sends B9 at once; other modes
                                // show the AP list page, whose selection starts the scan.
                                case "C0":
                                case "C1":
                                    CommonUtils.DismissConnectDialog();
                                    if (param.length == 2) {
                                        deviceID = param[1].toUpperCase();

                                        if (mode == 3) {
                                            // Progress is shown on the main thread half a second
                                            // later, while B9 is sent right away from this receive
                                            // thread.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (CommonUtils.IsRunningProgress() == false) {
                                                        CommonUtils.displayProgress(LoginRegister_espmodule.this);
                                                    }
                                                }
                                            },500);
                                            sendPacket("B9",null);

                                        } else {
                                            // setCurrentItem must run on the UI thread, and this
                                            // handler runs on the receive thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtils.customLog(TAG, "## new : APListActivity_espmodule_3 이동 1개", 6);
                                                    pagerRegisterDevice.setCurrentItem(1);

                                                }
                                            });

                                        }

                                    } else {
                                        errorRequest();
                                    }
                                    mTimeoutHandler.removeCallbacks(timeRunnable);
                                    break;

                                // C4 carries scan entries. parseWifiScanList appends them to
                                // mTempWifiAPs and returns the count field: negative means no
                                // count was found, 0 publishes the list, and a positive count
                                // leaves the timeout armed while further C4 packets arrive.
                                case "C4":
                                    CommonUtils.customLog(TAG, "WiFi Scan Call : " + receiveData, 6);
                                    if (2 == param.length) {
                                        int result = parseWifiScanList(param[1]);
                                        if (0 > result) {
                                            mTimeoutHandler.removeCallbacks(timeRunnable);
                                            errorRequest();
                                        }
                                        else if (0 == result) {
                                            mTimeoutHandler.removeCallbacks(timeRunnable);
                                            CommonUtils.DismissConnectDialog();

                                            mWifiAPs.clear();
                                            mWifiAPs.addAll(mTempWifiAPs);

                                            // From here mWifiLists and mTempWifiAPs are one list
                                            // object, so the clear in the next startScanWiFiList
                                            // empties both.
                                            mWifiLists = mTempWifiAPs;
                                            // WifiAP 정보 업데이트 해주기

                                            if (currFragment instanceof APListActivity_espmodule_3) {
                                                ((APListActivity_espmodule_3) currFragment).updateApList(mWifiAPs);
                                            }

                                        }
                                    } else {
                                        mTimeoutHandler.removeCallbacks(timeRunnable);
                                        errorRequest();
                                    }
                                    break;

                                // C5 answers the SSID from B5: "1" moves on to B6, "2" resends B5,
                                // and anything else shows an AP error. The counter allows three
                                // resends: it reads 0, 1 and 2 before incrementing, and the fourth
                                // "2" gives up.
                                case "C5":
                                    boolean isAPConnect = false;
                                    if (param.length == 2) {
                                        if ("1".equals(param[1])) {
                                            isAPConnect = true;
                                        } else if ("2".equals(param[1])) {
                                            if (apConnectRetryCnt < RETRY_MAX_CNT) {
                                                apConnectRetryCnt++;
                                                mTimeoutHandler.removeCallbacks(timeRunnable);
                                                sendPacket("B5", new String[]{mSelectedAP.ssid});
                                                // This break leaves the switch, skipping the code
                                                // below, so the timeout armed by the resend stays
                                                // pending.
                                                break;
                                            } else {
                                                mTimeoutHandler.removeCallbacks(timeRunnable);
                                                CommonUtils.DismissConnectDialog();
                                                CommonUtils.customLog(TAG, "GattCallback onConnectionStateChange - Device Name : 1,,, 모듈 통신 응답 C5 ap 오류 수신   ", 6);
                                                CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_ap_error));
                                                break;
                                            }

                                        }
                                    }
                                    mTimeoutHandler.removeCallbacks(timeRunnable);
                                    if (isAPConnect) {
                                        // Reset so the B6 step gets its own three retries.
                                        apConnectRetryCnt = 0;
                                        sendPacket("B6", new String[]{apPassword});
                                    } else {
                                        CommonUtils.DismissConnectDialog();
                                        CommonUtils.customLog(TAG, "GattCallback onConnectionStateChange - Device Name : 2,,, 모듈 통신 응답 C5 ap 오류 수신   ", 6);
                                        CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_ap_error));
                                    }
                                    break;

                                // C6 answers the password the same way C5 answers the SSID. On "1"
                                // nothing is sent: lastCommand becomes B9 and a fresh timeout
                                // waits for the device's C9.
                                case "C6":
                                    isAPConnect = false;
                                    if (param.length == 2) {
                                        if ("1".equals(param[1])) {
                                            isAPConnect = true;
                                        } else if ("2".equals(param[1])) {
                                            if (apConnectRetryCnt < RETRY_MAX_CNT) {
                                                apConnectRetryCnt++;
                                                mTimeoutHandler.removeCallbacks(timeRunnable);
                                                sendPacket("B6", new String[]{apPassword});
                                                break;
                                            } else {
                                                mTimeoutHandler.removeCallbacks(timeRunnable);
                                                CommonUtils.DismissConnectDialog();
                                                CommonUtils.customLog(TAG, "GattCallback onConnectionStateChange - Device Name : 1,,, C6 모듈 통신 응답 C6 ap 패스워드 오류 수신  ", 6);
                                                CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_ap_connect_error));
                                                break;
                                            }

                                        }
                                    }
                                    mTimeoutHandler.removeCallbacks(timeRunnable);

                                    if (isAPConnect) {
                                        lastCommand = "B9";
                                        mTimeoutHandler.postDelayed(timeRunnable, REQUEST_TIME_CNT);
                                    } else {
                                        CommonUtils.DismissConnectDialog();
                                        CommonUtils.customLog(TAG, "GattCallback onConnectionStateChange - Device Name : 2,,, 모듈 통신 응답 C5 ap 오류 수신   ", 6);
                                        CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_ap_connect_error));
                                    }

                                    break;

                                // C9 with "1" reports that the module reached its server. B9 is
                                // then sent; mode 10 finishes with RESULT_OK, and other modes open
                                // the next screen through moveToPage(2). Any other value goes to
                                // errorRequest.
                                case "C9":
                                    if (param.length == 2) {
                                        if ("1".equals(param[1])) {
                                            isServerConnect = true;
                                        }
                                    }
                                    CommonUtils.customLog(TAG, "GattCallback onConnectionStateChange - Device Name : ,,, 모듈 통신 응답 C9 ap 오류 수신   isServerConnect : " + isServerConnect, 6);
                                    if (isServerConnect) {
                                        sendPacket("B9", null);
                                        bRCServerSendSuccess = true;
                                        if (mode == 10) {
                                            CommonUtils.customLog(TAG, "제품 정보 변경 ", 6);
                                            //제품 정보 변경 완료
                                            setResult(RESULT_OK, new Intent());
                                            finish();
                                        } else {
                                            CommonUtils.DismissConnectDialog();
                                            CommonUtils.customLog(TAG, "GattCallback onConnectionStateChange - Device Name : ,,, 모듈 통신 응답 C9 ap 오류 수신  moveToPage(2);", 6);
                                            moveToPage(2);

                                        }
                                    } else {
                                        errorRequest();
                                    }
                                    mTimeoutHandler.removeCallbacks(timeRunnable);
                                    break;
                            }
                    }
                    else {
                        // Reached when no command is outstanding; a reply nobody waits for is
                        // handled as a failure.
                        mTimeoutHandler.removeCallbacks(timeRunnable);
                        errorRequest();
                    }

                } catch (Exception e) {
                    // Any exception while handling a reply cancels the timeout and reports the
                    // pending command as failed.
                    e.printStackTrace();
                    CommonUtils.customLog(TAG, "onReceiveCustomData parsing Error", 6);
                    mTimeoutHandler.removeCallbacks(timeRunnable);
                    errorRequest();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_NO_BLUETOOTH_DEVICE:

                break;

            // The user agreed in the system dialog to turn Bluetooth on.
            case REQUEST_ACTIVE_BLUETOOTH_DEVICE:
                if (RESULT_OK == resultCode) {
                    kdBlueToothManager.setBluetoothEnable(true);
                }
                break;

            // The chosen device comes back from WiFiListActivity_espmodule_2; if the extra is
            // missing, the previously selected device, if any, is connected again.
            case REQUEST_BLE_DEVICE_SELECT:
                if (RESULT_OK == resultCode) {
                    if (data.hasExtra("selectBleDev")) {
                        currentSelectDev = data.getParcelableExtra("selectBleDev");
                    }

                    if (null != currentSelectDev) {
                        // A fresh selection starts with the full set of GATT retries.
                        retryCnt = 0;
                        connectGatt();
                        CommonUtils.customLog(TAG, "## APListActivity_espmodule_3 이동 2개 ", 6);
                    }
                }
                break;

            // After the unregister popup, the link is closed and the flow restarts at page 0.
            case REQUEST_UNREGISTER_DEVICE_POPUP:
                if (RESULT_OK == resultCode) {
                    bleClose();
                    moveToPage(0);
                }
                break;

            // Password screen result. The SSID goes first with B5; B6 with this password follows
            // only after the device answers C5 with "1".
            case RESULT_AP_PASSWORD:
                if (RESULT_OK == resultCode) {
                    if (data.hasExtra("password")) {
                        apPassword = data.getStringExtra("password");
                    }
                    //패스워드 설정 페이지 —> AP 연결, — AP 패스워드
                    if (CommonUtils.IsRunningProgress() == false) {
                        CommonUtils.displayProgress(LoginRegister_espmodule.this);
                    }
                    apConnectRetryCnt = 0;
                    sendPacket("B5", new String[]{mSelectedAP.ssid});
                }
                break;
        }
    }

    //WFI 패스워드 가져온다고...AP
    public void startAPPW(int position) {

        // position indexes mWifiAPs in the order the AP page shows it; an index outside the list
        // throws.
        mSelectedAP = mWifiAPs.get(position);

        if (null != mSelectedAP) {
            ssid = mSelectedAP.ssid;
            // Secured APs open the password screen and continue in onActivityResult; open APs send
            // B5 straight away.
            if (mSelectedAP.security != WifiAP.SECURITY_NONE) {
                //텍스트창이 있는 팝업 처리
                Intent intent = new Intent(this, APPasswordActivity.class);
                intent.putExtra("ssid", mSelectedAP.ssid);
                startActivityForResult(intent, RESULT_AP_PASSWORD);
            } else {
                //패스워드 설정 페이지 —> AP 연결,
                if (CommonUtils.IsRunningProgress() == false) {
                    CommonUtils.displayProgress(LoginRegister_espmodule.this);
                }
                apConnectRetryCnt = 0;
                sendPacket("B5", new String[]{mSelectedAP.ssid});
            }
        }
    }

    public void startScanWiFiList() {

        CommonUtils.customLog(TAG, "startScanWiFiList mConnected : " + mConnected, 6);

        // Without a connected link nothing is sent and no timeout is armed.
        if (mConnected) {
            if (CommonUtils.IsRunningProgress() == false) {
                CommonUtils.displayProgress(LoginRegister_espmodule.this);
            }
            // Cleared first because each C4 packet appends to this list.
            mTempWifiAPs.clear();

            sendPacket("B4", new String[]{REQ_MAX_AP_CNT});
        }
    }

    /**
     * 블루투스 초기화
     */
    public void initBlueTooth() {
        CommonUtils.customLog(TAG, "## initBlueTooth: ", 6);
        // The listener only collects devices while scanning; what to do with them is decided when
        // the scan ends.
        kdBlueToothManager = new KDBlueToothManager(LoginRegister_espmodule.this, "NR-", new KDBlueToothManager.BluetoothListener() {
            @Override
            public void onNoModule() {
                isBlueToothNoModule = true;
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginRegister_espmodule.this);
                builder.setTitle(R.string.agree_alert);
                builder.setMessage(R.string.popup_msg_bluetooth_not_working);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }

            @Override
            public void onBluetoothState(int state) {
                CommonUtils.customLog(TAG, "state : " + state, 6);
                switch (state) {
                    // A second start while a scan runs is ignored. Each scan gets a
                    // REQUEST_TIME_CNT fallback that broadcasts the manager's search-timeout
                    // action.
                    case KDBlueToothManager.STATE_SCAN_START:
                        if (isBleSearching) {
                            return;
                        }
                        if (CommonUtils.IsRunningProgress() == false) {
                            CommonUtils.displayProgress(LoginRegister_espmodule.this);
                        }
                        bleList.clear();

                        isBleSearching = true;
                        mHandler.postDelayed(bleSearchTimeOutRunnable, REQUEST_TIME_CNT);
                        break;
                    //onBluetoothState - 3 : scan btn
                    case 3:

                        break;

                    //onBluetoothState - 7 : 블루투스 스캔 종료
                    case KDBlueToothManager.STATE_SCAN_END:
                        // Ignores an end that has no matching start, such as a repeated end
                        // notification.
                        if (!isBleSearching) {
                            return;
                        }
                        isBleSearching = false;

                        mHandler.removeCallbacks(bleSearchTimeOutRunnable);
                        bleList.addAll(tempBleList.values());
                        tempBleList.clear();
                        CommonUtils.customLog(TAG, "bleList.size() : " + bleList.size(), 6);
                        // No device shows a toast, exactly one connects directly, and several open
                        // the selection screen, whose choice returns through
                        // REQUEST_BLE_DEVICE_SELECT.
                        if (bleList.size() == 0) {
                            CommonUtils.DismissConnectDialog();
                            CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_bluetooth_not_found));

                        } else if (1 == bleList.size()) {
                            currentSelectDev = bleList.get(0);

                            retryCnt = 0;
                            connectGatt();

                        } else {
                            CommonUtils.DismissConnectDialog();

                            Intent intent = new Intent();
                            intent.setClass(LoginRegister_espmodule.this, WiFiListActivity_espmodule_2.class);
                            intent.putParcelableArrayListExtra("bleList", bleList);

                            intent.putExtra("member", memberExtra);
                            intent.putExtra("id", idExtra);
                            intent.putExtra("deivce", deviceExtra);
                            intent.putExtra("mode", mode);
                            startActivityForResult(intent, REQUEST_BLE_DEVICE_SELECT);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }

                        break;
                }
            }

            @Override
            public void onFindDevices(BluetoothDevice device) {
                // Devices reported outside a scan are ignored; for a repeated address the first
                // BluetoothDevice seen is kept.
                if (isBleSearching) {
                    //스캔된 디바이스 추가
                    if (tempBleList.get(device.getAddress()) == null) {
                        tempBleList.put(device.getAddress(), device);
                    }
                }

            }

            @Override
            public void onReceiveData(byte[] value) {

            }

            @Override
            public void onError(int state) {
                CommonUtils.customLog(TAG, "BLE Error : " + state, 6);
            }
        });

        kdBlueToothManager.registerbluetoothReceiver();
        CommonUtils.customLog(TAG, "## registerbluetoothReceiver : ", 6);
    }

    /**
     * @param page 페이지 인덱스
     */
    public void moveToPage(final int page) {


        // Page 1 does not change the pager; it starts a BLE scan, and the scan's end decides the
        // next step.
        if (1 == page) {
            //검색 페이지 처리
            if (isBlueToothNoModule) {
                //블루투스 연결 불가능
                AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginRegister_espmodule.this);
                builder.setTitle(R.string.agree_alert);
                builder.setMessage(R.string.popup_msg_bluetooth_not_working);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            } else {
                // If Bluetooth is off, the user is asked to enable it instead of a scan being
                // started.
                if (kdBlueToothManager.isBluetoothActive()) {
                    kdBlueToothManager.scanBLE(true);
                } else {
                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginRegister_espmodule.this);
                    builder.setTitle(R.string.agree_alert);
                    builder.setMessage(R.string.popup_msg_bluetooth_off);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            kdBlueToothManager.setBluetoothEnable(true);
                        }
                    });
                    builder.setNegativeButton(R.string.cancle, null);
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } else {
            // Callers include GATT callbacks and the receive thread, so the page change is moved
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.customLog(TAG, "moveToPage  : " + page, 6);
                    if (2 == page) {
                        // deviceID must already have been set by a C0/C1 reply, since it is
                        // trimmed here.
                        MyGlobals.DEVICE_ID = deviceID.trim();

                        Intent intent = new Intent(LoginRegister_espmodule.this, LoginRegisters_espmodule.class);
                        intent.putExtra("member", memberExtra);
                        intent.putExtra("id", idExtra);
                        intent.putExtra("deivce", deviceExtra);
                        startActivity(intent);
                    } else {
                        pagerRegisterDevice.setCurrentItem(page);
                    }
                }
            });
        }

    }

    /**
     * 디바이스 접속
     */
    private void connectGatt() {

        // Any previous client and GATT are closed first so only one link is open; this also runs
        // before every reconnect from onConnectionStateChange.
        if (null != mBlufiClient) {
            mBlufiClient.close();
            mBlufiClient = null;
        }

        if (null != mGatt) {
            mGatt.close();
        }

        if (CommonUtils.IsRunningProgress() == false) {
            CommonUtils.displayProgress(LoginRegister_espmodule.this);
        }

        GattCallback callback = new GattCallback();
        // From API 23 the LE transport is requested explicitly; autoConnect is false, so a direct
        // connection attempt is made.
        if (SdkUtil.isAtLeastM_23()) {
            mGatt = currentSelectDev.connectGatt(this, false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = currentSelectDev.connectGatt(this, false, callback);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (0 < grantResults.length) {
            int result = grantResults[0];
        }

    }


    @Override
    public void onBackPressed() {
        // The AP list page handles back itself; every other page closes the activity.
        if (currFragment instanceof APListActivity_espmodule_3) {
            ((APListActivity_espmodule_3) currFragment).onBackPressed();
        } else {
            // 백버튼 관련 설정
            this.finish();
        }
    }

    private int apConnectRetryCnt = 0;

    /**
     * Sends one command. B5 and B6 carry a length-prefixed value split into chunks, and every
     * other command goes out as one packet, "CMD" or "CMD|+|p1|.|p2". In both cases lastCommand is
     * set first and a new timeout is armed at the end, even for an empty command.
     */
    private void sendPacket(String command, String[] param) {
        lastCommand = command;
        if (!TextUtils.isEmpty(command)) {
            // Payload example: SSID "MyHomeNetwork" (13 bytes) gives "13|MyHomeNetwork|;|", which
            // is 19 bytes.
            if ("B5".equals(command) || "B6".equals(command))  // SSID, PASSWORD
            {
                ArrayList<ArrayList<Byte>> listData = new ArrayList<ArrayList<Byte>>();

                // With no value no chunk is built, and only the timeout below is armed.
                if (null != param && 0 < param.length) {
                    StringBuilder sb = new StringBuilder();
                    // The prefix is the byte length of the value, so a value with multi-byte
                    // characters gets a number larger than its character count.
                    sb.append(param[0].getBytes().length);
                    sb.append("|");
                    sb.append(param[0]);
                    sb.append("|");
                    sb.append(";");
                    sb.append("|");

                    byte[] dataArray = sb.toString().getBytes();
                    int dataLen = dataArray.length;
                    // split the payload into 13-byte chunks, each prefixed with the command header
                    int msgSize = 13;
                    // Rounds up: 19 bytes give 19/13 = 1 plus 1 for the remainder of 6, so 2
                    // chunks.
                    int msgTotal = dataLen / msgSize;
                    if (0 < dataLen % msgSize) {
                        msgTotal++;
                    }
                    for (int i = 0; i < msgTotal; i++) {
                        StringBuilder headerBuilder = new StringBuilder();
                        headerBuilder.append(command);
                        headerBuilder.append("|");

                        // Full chunks take 13 bytes and the last takes the remainder; in the
                        // example they are "B5|13|MyHomeNetw" and "B5|ork|;|".
                        if (((i + 1) * msgSize) <= dataLen) {
                            ArrayList<Byte> bytes = new ArrayList<>();

                            for (int h = 0; h < headerBuilder.length(); h++) {
                                // Header characters are cast straight to bytes, which is exact for
                                // the ASCII command and separator.
                                bytes.add((byte) headerBuilder.charAt(h));
                            }
                            for (int k = i * msgSize; k < (i + 1) * msgSize; k++) {
                                bytes.add(dataArray[k]);
                            }
                            listData.add(bytes);
                        } else {
                            ArrayList<Byte> bytes = new ArrayList<>();

                            for (int h = 0; h < headerBuilder.length(); h++) {
                                bytes.add((byte) headerBuilder.charAt(h));
                            }
                            for (int k = i * msgSize; k < dataLen; k++) {
                                bytes.add(dataArray[k]);
                            }
                            listData.add(bytes);
                        }
                    }
                }
                for(ArrayList<Byte> blufiData : listData) {
                    byte[] sendByte = new byte[blufiData.size()];
                    for(int k = 0; k < blufiData.size(); k++) {
                        sendByte[k] = blufiData.get(k);
                    }
                    CommonUtils.customLog(TAG, "## sendByte : " + (sendByte), 6);
                    // Chunks are posted in order with a 100 ms pause between them, which blocks
                    // the calling thread; that can be the main thread when called from startAPPW
                    // or onActivityResult.
                    mBlufiClient.postCustomData(sendByte);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(command);

                if (null != param) {
                    boolean isFirst = true;
                    for (String p : param) {
                        if (isFirst) {
                            sb.append("|+|");
                            isFirst = false;
                        } else {
                            sb.append("|.|");
                        }

                        sb.append(p);
                    }
                }

                // Example: sendPacket("B4", {"30"}) posts "B4|+|30", and null params post the bare
                // command, such as "B0".
                mBlufiClient.postCustomData(sb.toString().getBytes());
                CommonUtils.customLog(TAG, "## SendPacket Command : " + sb.toString(), 6);

            }
        } else {
            CommonUtils.customLog(TAG, "## SendPacket Command : ", 6);
        }

        // Posted on every call; callers that resend remove the pending timeRunnable first, and a
        // reply removes it.
        mTimeoutHandler.postDelayed(timeRunnable, REQUEST_TIME_CNT);

    }

    /**
     * Wi-FI AP 리스트 받아 오기
     *
     * @param receiveData
     */
    private int parseWifiScanList(String receiveData) {

        // Entries look like "security|.|value|.|ssid" separated by "|&|", and a lone number is the
        // count. For example, "3|.|40|.|Net1|&|0" adds Net1 with security 3 and level 2, then
        // returns 0; with no count entry, the result is -1.
        int ret = -1;

        if (TextUtils.isEmpty(receiveData)) {
            return -1;
        }

        String[] listParam = receiveData.split("\\|\\&\\|");

        if (0 < listParam.length) {
            for (String list : listParam) {
                try {
                    String[] wifiParam = list.split("\\|\\.\\|");

                    if (3 == wifiParam.length) // wifi list
                    {
                        WifiAP wifiAP = new WifiAP();
                        // A non-numeric field throws NumberFormatException, which is caught below
                        // and skips only this entry.
                        wifiAP.security = Integer.valueOf(wifiParam[0]);
                        wifiAP.rssi = WifiManager.calculateSignalLevel(-Integer.valueOf(wifiParam[1]), 4);
                        // The level comes from the raw field: "40" falls in 26..50 and becomes 2,
                        // "90" becomes 0, and values above 100 also become 0.
                        wifiAP.rssi = Integer.valueOf(wifiParam[1]);
                        // map the received value to a signal level 0..3
                        if (wifiAP.rssi <= 25) {
                            wifiAP.rssi = 3;
                        } else if (wifiAP.rssi > 25 && wifiAP.rssi <= 50) {
                            wifiAP.rssi = 2;
                        } else if (wifiAP.rssi > 50 && wifiAP.rssi <= 75) {
                            wifiAP.rssi = 1;
                        } else if (wifiAP.rssi > 75 && wifiAP.rssi <= 100) {
                            wifiAP.rssi = 0;
                        } else {
                            wifiAP.rssi = 0;
                        }

                        wifiAP.ssid = wifiParam[2];
                        // Entries with an empty SSID are not listed.
                        if (!TextUtils.isEmpty(wifiAP.ssid)) {
                            mTempWifiAPs.add(wifiAP);
                        }
                    } else if (1 == wifiParam.length) { // cnt
                        // If several count entries appear, the last one wins.
                        ret = Integer.parseInt(wifiParam[0]);
                        CommonUtils.customLog(TAG, "AP List Cnt : " + ret, 6);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Runs only if STATE_SCAN_END was not reported within REQUEST_TIME_CNT, since the scan end
     * removes it.
     */
    Runnable bleSearchTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(KDBlueToothManager.ACTION_SEARCH_TIME_OUT));
        }
    };

    /**
     * Runs on the main thread when no reply cancelled it within 60 s, and handles the wait as a
     * failure of lastCommand.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            errorRequest();
        }
    };

    /**
     * Maps a failure to the pending step. Device ID and finishing commands drop the link; a scan
     * shows what was collected; SSID or password failures only show a toast and leave the link
     * open.
     */
    private void errorRequest() {
        CommonUtils.DismissConnectDialog();
        CommonUtils.customLog(TAG, "errorRequest LastCommand : " + "onConnectionStateChange :" + lastCommand, 6);

        switch (lastCommand) {
            case "B0":
            case "B1":
            case "B9":
                CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                bleClose();
                break;

            case "B4": // wifi list scan
                // A partially received scan is still shown.
                if (mTempWifiAPs.size() > 0){
                    mWifiAPs.clear();
                    mWifiAPs.addAll(mTempWifiAPs);
                    if (currFragment instanceof APListActivity_espmodule_3) {
                        ((APListActivity_espmodule_3) currFragment).updateApList(mWifiAPs);
                    }
                } else {
                    CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                    if (currFragment instanceof APListActivity_espmodule_3) {
                        ((APListActivity_espmodule_3) currFragment).updateNoneList();
                    }
                }
                break;
            case "B5": // ssid
            case "B6": // pwd
                CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                break;

        }
        // Cleared so a late reply fails the receive handler's lastCommand check.
        lastCommand = "";
    }

    /**
     * The client is closed with requestCloseConnection then close, in a separate try from the GATT
     * close so a failure in one still lets the other run.
     */
    public void bleClose() {
        try {
            if (null != mBlufiClient) {
                mBlufiClient.requestCloseConnection();
                CommonUtils.customLog(TAG, "mBlufiClient close!! : ", 6);
                mBlufiClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (null != mGatt) {
                mGatt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a Binder thread; chains connect, service discovery, MTU and the first command, and
     * forwards characteristic traffic to BlufiClient.
     */
    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            CommonUtils.customLog(TAG, "## GattCallback onConnectionStateChange - " +
                    "Device Name : " + gatt.getDevice().getName() +
                    ", Address : " + gatt.getDevice().getAddress() +
                    ", status : " + status +
                    ", newState : " + newState +
                    ", mConnected : " + mConnected +
                    ", bRCServerSendSuccess : " + bRCServerSendSuccess, 6);
            // A non-success status means the link was lost or never made.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    //연결 해제
                    case BluetoothProfile.STATE_DISCONNECTED:
                        gatt.close();
                        mConnected = false;
                        CommonUtils.DismissConnectDialog();
                        CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                        //무조건 첫페이지로 이동,,
                        moveToPage(0);
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        CommonUtils.customLog(TAG, "Device connected", 6);
                        // Discovery is delayed 600 ms and run on the main looper, and mConnected
                        // is set there rather than on connect.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gatt.discoverServices();
                                mConnected = true;
                                CommonUtils.customLog(TAG, "GattCallback Discover Services started : 1 ", 6);
                            }
                        }, 600);
                        break;
                }
            } else {
                gatt.close();
                CommonUtils.customLog(TAG, "gatt.close() 됨. 비정상. , mConnected : " + mConnected + ",,, bRCServerSendSuccess :  " + bRCServerSendSuccess, 6);
                // Lost after connecting: unless the server step already succeeded, the user is
                // told and sent back to page 0. Never connected: reconnect while retryCnt is below
                // RETRY_MAX_CNT, so three failures reconnect and the fourth gives up.
                if (mConnected) {
                    if (!bRCServerSendSuccess) {
                        CommonUtils.DismissConnectDialog();
                        CommonUtils.customLog(TAG, "## GattCallback onConnectionStateChange - " +
                                "Device Name : " + gatt.getDevice().getName() + ",,, BLE 재연결 ", 6);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builderWarning = Utils.getOSDefaultDialog(LoginRegister_espmodule.this);
                                builderWarning.setTitle(R.string.agree_alert);
                                builderWarning.setMessage(R.string.popup_msg_wifilist_detach);
                                builderWarning.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pagerRegisterDevice.setCurrentItem(0);
                                    }
                                });
                                builderWarning.setCancelable(false);
                                builderWarning.show();
                            }
                        });
                        mTimeoutHandler.removeCallbacks(timeRunnable);
                    }
                } else {
                    if (retryCnt < RETRY_MAX_CNT) {
                        retryCnt++;
                        connectGatt();
                        CommonUtils.customLog(TAG, "connectGatt retryCnt : " + retryCnt, 6);
                    } else {
                        CommonUtils.DismissConnectDialog();
                        CommonUtils.customLog(TAG, "connectGatt retryCnt : " + retryCnt + " 연결 실패!! ", 6);
                        CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                        moveToPage(0);
                        mTimeoutHandler.removeCallbacks(timeRunnable);
                    }
                }
                // Cleared after the branch so the check above saw the state from before this
                // failure.
                mConnected = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            CommonUtils.customLog(TAG, "GattCallback onServicesDiscovered - " +
                    "Device Name : " + gatt.getDevice().getName() +
                    ", Address : " + gatt.getDevice().getAddress() +
                    ", status : " + status, 6);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService getService;
                BluetoothGattCharacteristic getWriteChar = null;
                BluetoothGattCharacteristic getNotiChar = null;
                try {
                    // A missing service makes getCharacteristic throw, and the catch then treats
                    // the service as absent.
                    getService = gatt.getService(BlufiConstants.UUID_SERVICE);
                    getWriteChar = getService.getCharacteristic(BlufiConstants.UUID_WRITE_CHARACTERISTIC);
                    getNotiChar = getService.getCharacteristic(BlufiConstants.UUID_NOTIFICATION_CHARACTERISTIC);
                } catch (Exception e) {
                    e.printStackTrace();
                    getService = null;
                }
                // The device must expose the BluFi service with both characteristics, otherwise
                // the link is dropped.
                if (getService == null || getWriteChar == null || getNotiChar == null) {
                    gatt.disconnect();
                    CommonUtils.DismissConnectDialog();
                    CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                    moveToPage(0);
                    mConnected = false;
                    return;
                } else {
                    // Any older client is closed before a new one takes over the callbacks.
                    if (null != mBlufiClient) {
                        mBlufiClient.close();
                    }
                    mBlufiClient = new BlufiClient(gatt, getWriteChar, getNotiChar, new BlufiCallbackMain());
                }

                // Notifications must be on for replies to reach onCharacteristicChanged.
                gatt.setCharacteristicNotification(getNotiChar, true);
                if (SdkUtil.isAtLeastL_21()) {
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    // If the 128-byte request is accepted, onMtuChanged sends the first command;
                    // if it is refused, the command is sent here at once. Modes 9 and 1 start with
                    // B1, the others with B0.
                    boolean requestMtu = gatt.requestMtu(128);
                    CommonUtils.customLog(TAG, "requestMtu state : " + requestMtu, 6);
                    if (!requestMtu) {
                        if (mode == 9 || mode == 1) {
                            sendPacket("B1", null);
                        } else {
                            sendPacket("B0", null);
                        }
                    }
                } else {
                    if (mode == 9 || mode == 1) {
                        sendPacket("B1", null);
                    } else {
                        sendPacket("B0", null);
                    }
                }
            } else {
                gatt.disconnect();
                CommonUtils.DismissConnectDialog();
                CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                moveToPage(0);
                mConnected = false;
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                CommonUtils.customLog(TAG, "onMtuChanged : " + String.format("Set mtu success, mtu=%d, status=%d", mtu, status), 6);
                if (null != mBlufiClient) {
                    // Three bytes go to the ATT header, so an mtu of 128 leaves 125 bytes per
                    // BluFi package.
                    mBlufiClient.setPostPackageLengthLimit(mtu - 3);
                }
            } else {
                CommonUtils.customLog(TAG, "onMtuChanged : " + String.format("Set mtu failed, mtu=%d, status=%d", mtu, status), 6);
            }

            // Sent whether or not the MTU change succeeded.
            if (mode == 9 || mode == 1) {
                sendPacket("B1", null);
            } else {
                sendPacket("B0", null);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            CommonUtils.customLog(TAG, "onCharacteristicWrite - status : " + status, 6);
            // BlufiClient decodes frames and reports them through BlufiCallbackMain.
            mBlufiClient.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            CommonUtils.customLog(TAG, "onCharacteristicChanged", 6);
            mBlufiClient.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * BluFi library callbacks: only custom data, post results, scan and status responses, and
     * errors affect the flow; the others only log.
     */
    private class BlufiCallbackMain extends BlufiCallback {
    @Override
    public void onNegotiateSecurityResult(BlufiClient client, int status) {
        if (status != 0) {
            CommonUtils.customLog(TAG, "onNegotiateSecurityResult - Negotiate security failed status : " + status, 6);
        } else {
            CommonUtils.customLog(TAG, "onNegotiateSecurityResult - Negotiate security complete status : " + status, 6);
        }
    }

    @Override
    public void onConfigureResult(BlufiClient client, int status) {
        if (status != 0) {
            CommonUtils.customLog(TAG, "onConfigureResult - Post configure params failed status : " + status, 6);
        } else {
            CommonUtils.customLog(TAG, "onConfigureResult - Post configure params complete status : " + status, 6);
        }
    }

    @Override
    public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
        if (status == 0) {
            CommonUtils.customLog(TAG, "onDeviceStatusResponse - Receive device status response status : " + status + ", response : " + response.generateValidInfo(), 6);
        } else {
            CommonUtils.customLog(TAG, "onDeviceStatusResponse - Device status response error status : " + status, 6);
        }

        if (status == 0) {
            CommonUtils.DismissConnectDialog();
            try {
                mHandler.removeMessages(0);

                // Succeeds only when the station SSID equals the chosen AP and its connection
                // status is 0; an exception here, such as with no AP chosen yet, is only logged.
                if (mSelectedAP.ssid.equals(response.getStaSSID()) && response.getStaConnectionStatus() == 0x0) {
                    ssid = response.getStaSSID();
                    moveToPage(2);
                    return;
                } else {
                    CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onGattNotification(BlufiClient client, int pkgType, int subType, byte[] data) {
        CommonUtils.customLog(TAG, "onGattNotification - pkgType : " + pkgType + ", subType : " + subType + ", Data : " + data[0], 6);
        return false;
    }

    @Override
    public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
        if (status != 0) {
            CommonUtils.customLog(TAG, "onDeviceScanResult - Device scan result error status : " + status, 6);
        } else {
            mWifiAPs.clear();

            // A BluFi result is kept only if the phone's own scan saw the same SSID on 2.4 GHz.
            // The first match is used.
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The phone's last Wi-Fi scan supplies BSSID and capabilities, while SSID and rssi
            // come from the module.
            List<ScanResult> scanResults = manager.getScanResults();

            StringBuilder sb = new StringBuilder();
            for (BlufiScanResult result : results) {
                for (ScanResult info : scanResults) {
                    try {
                        // A module result is kept only if the phone saw the same SSID on 2.4 GHz,
                        // and break keeps the first such match.
                        if (NetUtil.is24GHz(info.frequency)) {
                            if (info.SSID.equals(result.getSsid())) {
                                sb.append(result.toString()).append(" | ");
                                WifiAP wifiAP = new WifiAP();
                                wifiAP.ssid = result.getSsid();
                                wifiAP.bssid = info.BSSID;
                                wifiAP.rssi = result.getRssi();
                                wifiAP.auth = info.capabilities;
                                wifiAP.security = wifiAP.getSecurity(wifiAP.auth);
                                wifiAP.info = info;
                                mWifiAPs.add(wifiAP);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mWifiAPs.size() > 0) {
                // Sorting ascending and then reversing puts the strongest first, e.g. -40 before
                // -70.
                Collections.sort(mWifiAPs, sortByRssi);
                Collections.reverse(mWifiAPs);
            }

            if (currFragment instanceof APListActivity_espmodule_3) {
                ((APListActivity_espmodule_3) currFragment).updateApList(mWifiAPs);
            }

            CommonUtils.customLog(TAG, "onDeviceScanResult - Device scan result status : " + status + ", result : " + sb.toString(), 6);

            CommonUtils.DismissConnectDialog();
        }
    }

    @Override
    public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
        if (status == 0) {
            CommonUtils.customLog(TAG, "onDeviceVersionResponse - Receive device version status : " + status + ", response : " + response.getVersionString(), 6);
        } else {
            CommonUtils.customLog(TAG, "onDeviceVersionResponse - Device version error status : " + status, 6);
        }
    }

    @Override
    public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
        String dataStr = "";
        if (null != data) {
            dataStr = new String(data);
        }
        // A failed post is handled as a failure of lastCommand.
        if (status != 0) {
            errorRequest();
            CommonUtils.customLog(TAG, "onPostCustomDataResult - status : " + status + " sendData : " + dataStr, 6);
        } else {
            CommonUtils.customLog(TAG, "onPostCustomDataResult - status : " + status + " sendData : " + dataStr, 6);


            if (!TextUtils.isEmpty(dataStr)) {
                // Only a bare "B9" matches. Once it is posted, the link is closed, and mode 3
                // returns deviceID to the caller and finishes.
                if (dataStr.equals("B9")) {

                    bRCServerSendSuccess = true;

                    if (mBlufiClient != null) {
                        mBlufiClient.close();
                        mBlufiClient = null;
                    }

                    if (mGatt != null) {
                        mGatt.close();
                    }
                    if (mode == 3) {
                        CommonUtils.DismissConnectDialog();
                        MyGlobals.DEVICE_ID = deviceID.trim();
                        Intent intent = new Intent();
                        intent.putExtra("deviceID", deviceID);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    mTimeoutHandler.removeCallbacks(timeRunnable);
                }
            }
        }
    }

    @Override
    public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
        if (data == null) {
            CommonUtils.customLog(TAG, "onReceiveCustomData - status : " + status + " receiveData is empty", 6);
            return;
        }
        String customStr = new String(data);
        CommonUtils.customLog(TAG, "onReceiveCustomData - status : " + status + ", data : " + customStr, 6);

        // Hands the bytes to the receive thread; its single looper keeps replies in arrival order.
        Bundle bundle = new Bundle();
        bundle.putByteArray(BLUFIKEY, data);

        Message dataMsg = new Message();
        dataMsg.setData(bundle);

        blufiReceiveHandler.sendMessage(dataMsg);
    }

    @Override
    public void onError(BlufiClient client, int errCode) {
        CommonUtils.customLog(TAG, "onError - error code : " + errCode, 6);

        // Any BluFi error closes the link and returns to page 0.
        bleClose();
        // Any BluFi error also clears the progress dialog and restarts at page 0.
        CommonUtils.DismissConnectDialog();
        CommonUtils.showToastShort(LoginRegister_espmodule.this, getString(R.string.toast_msg_wifilist_device_connect_fail));
        moveToPage(0);
    }

    @Override
    public void onGattClose(BlufiClient client) {
        CommonUtils.customLog(TAG, "onGattClose", 6);
    }
}

/**
 * Ascending by rssi; Integer.compare avoids the overflow a subtraction could produce.
 */
private static final Comparator<WifiAP> sortByRssi = new Comparator<WifiAP>() {
    @Override
    public int compare(WifiAP o1, WifiAP o2) {
        return Integer.compare(o1.rssi, o2.rssi);
    }
};

}

/*
 * Runs the remote-control screen: four tab pages (heating, reservation, hot water, settings) sit
 * in a pager that cannot be swiped, and a socket to the gateway address from the launch intent
 * drives them. onCreate builds the tabs and their views, then posts onRefresh, which runs
 * connServer on a new thread. connServer opens the socket, hands it to the command object chosen
 * by room type, starts a ReceiveThread that reports back to this activity, and sends a login
 * string or an init command. Each reply reaches OnReceivedData on the UI thread, is parsed into
 * the shared homeStates, and then refreshUI picks a tab. selectedIdx is written by refreshUI,
 * onNewIntent, setCurrentInflateItem and the adapter's setPrimaryItem, and it routes clicks and
 * commands to the current tab.
 */
package com.kd.SmartTokRus.activity.tabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.common.RemoteBase;
import com.kd.SmartTokRus.activity.tabs.heats.RemoteHeats;
import com.kd.SmartTokRus.activity.tabs.hotwater.RemoteHotwaters;
import com.kd.SmartTokRus.activity.tabs.reserve.RemoteReserves;
import com.kd.SmartTokRus.activity.tabs.setting.RemoteSettings;
import com.kd.SmartTokRus.server.Commands;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.HomeStates2nd;
import com.kd.SmartTokRus.server.network.socket.ReceiveThread;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.NwUtil;
import com.kd.SmartTokRus.utils.Utils;
import com.kd.SmartTokRus.widgets.ViewPagerFixed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

/**
 * 원격 메인화면
 */
public class RemoteMains extends BaseActivity implements ReceiveThread.ReceivedListener {

    private final String TAG = RemoteMains.class.getSimpleName();

    // 메인 인텐트로 넘어온 데이터
    private ArrayList<String> gatewayArray = null;	// 게이트웨이 그룹번호, 모델, 로그인 아이디, 비밀번호, G/W 버전, 게이트웨이 고유번호, 서버 고유 주소, 아이폰 푸시키, IP, PORT
    /**
     * Public and static, so other classes can read it; it is overwritten from the intent extra on
     * every onCreate and is false when the extra is absent.
     */
    public static boolean Status;
    // --------------------------------------------------------------------------------------------

    // 현재 선택된 탭
    public int selectedIdx = 0;

    /**
     * Index-aligned with views and with the icon and tab id arrays in setCurrentInflateItem: 0
     * heating, 1 reservation, 2 hot water, 3 settings.
     */
    private ArrayList<RemoteBase> tabs = null;
    /**
     * Cast to ViewPagerFixed in onCreate, so the layout's pager view must be of that class.
     */
    private ViewPager mPager = null;
    /**
     * Pages the adapter adds and removes; onGoOut and onPower look up their buttons in
     * views.get(selectedIdx).
     */
    public ArrayList<View> views = null;
    /**
     * Stays null unless assigned from outside; dispatchTouchEvent feeds it only when set.
     */
    public GestureDetector gestureDetector;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long backKeyPressedTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_main);
        // Assigned before the gateway check, so it is set even when the activity finishes at once;
        // clickRefresh calls refreshUI through it.
        remoteMains = this;

        // 변수 초기화
        gatewayArray = getIntent().getStringArrayListExtra("gatewayArray");
        Status = getIntent().getBooleanExtra("Status", false);
        // Without this data connServer could not read the host and port at indices 8 and 9, so the
        // screen closes instead.
        if(gatewayArray == null){
            finish();
            return;
        }


        // The order here must match the order of views below and the tab indices used by btnClick.
        tabs = new ArrayList<>();
        tabs.add(new RemoteHeats(this));
        tabs.add(new RemoteReserves(this));
        tabs.add(new RemoteHotwaters(this));
        tabs.add(new RemoteSettings(this));

        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<>();
        // Inflated without a parent; each page is attached to the pager only in instantiateItem.
        views.add(inflater.inflate(R.layout.a_remote_heats, null));
        views.add(inflater.inflate(R.layout.a_remote_reserves, null));
        views.add(inflater.inflate(R.layout.a_remote_hotwaters, null));
        views.add(inflater.inflate(R.layout.a_remote_settings, null));

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
        // Returning true consumes every touch on the pager, so together with setEnableDrag(false)
        // pages change only through setCurrentItem.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((ViewPagerFixed)mPager).setEnableDrag(false);

        // An existing homeStates is kept; a new HomeStates2nd is created only when none exists.
        if(homeStates == null){
            homeStates = new HomeStates2nd();
        }

        // 화면 생성 직후 바로 연결하지 않고 핸들러에서 지연 처리
        m_CommonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh(null);
            }
        }, 100);
    }


    @Override
    protected void onDestroy() {
        // Removing the session watchdog keeps it from calling disconnServer after destroy; nulling
        // it lets a later connServer schedule a fresh one.
        if(runnableSessionTimeout != null) {
            m_CommonHandler.removeCallbacks(runnableSessionTimeout);
            runnableSessionTimeout = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is copied to the detector before normal dispatch; its return value is
        // ignored, so it never consumes the event.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    // 데이터 전송 UI로 넘어 왔을때 호출됨
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG,"===== remotemain : 데이터로 UI 셋팅");

        // Only intents that carry refresh=true re-select the tab; other intents change nothing
        // here.
        if (intent.getBooleanExtra("refresh",false)) {
            // The mode is read on the calling thread and captured, so the UI runnable uses the
            // value from the moment of the call.
            final byte checkMode = homeStates.getRoomState(roomSelectedIdx).currentMode;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mode 3 or 4 selects tab 0, 5 or 6 tab 1, and 8 tab 2; any other mode keeps
                    // the current tab unless it is settings, which falls back to heating. For
                    // example, mode 7 with settings open gives tab 0.
                    switch((int)checkMode) {
                        case 3:
                        case 4:
                            selectedIdx = 0;
                            break;
                        case 5:
                        case 6:
                            selectedIdx = 1;
                            break;
                        case 8:
                            selectedIdx = 2;
                            break;
                        default:
                            if(selectedIdx == 3)
                                selectedIdx = 0;
                            break;
                    }
                    // 빠른 온수 상태일 때는 급탕 탭으로 이동시킨다.
                    if(homeStates.statFastHotwater == 2)
                        selectedIdx = 2;
                    // setCurrentInflateItem may still refuse tab 2 and keep the page already
                    // shown.
                    setCurrentInflateItem(selectedIdx);
                }
            });
        }
    }

    // 연결하기 버튼 클릭 시
    public void onRefresh(View v){
        // Only a real button press sets isRefresh, which makes the next refreshUI keep the current
        // tab instead of following the mode.
        if(v != null)
            isRefresh = true;

        // 소켓 연결을 위해 별도 스레드 생성
        new Thread(new Runnable() {

            @Override
            public void run() {
                connServer();
            }
        }).start();
    }

    @Override
    public void onBackPressed(){ //시스템 back
        // Two presses within 2000 ms exit. A press at t=0 shows the toast and stores 0; a press at
        // t=1500 disconnects; a press at t=2500 would only show the toast again.
        if(System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(activity, getString(R.string.txt_back_end), Toast.LENGTH_SHORT).show();
            return;
        }

        if(System.currentTimeMillis() <= backKeyPressedTime + 2000){
            // The first argument is true only on this path; every other caller passes false.
            disconnServer(true, false);
        }
    }

    /**
     * Takes a tab index from 0 to 3, stores it in selectedIdx, marks the matching bottom icon and
     * tab as selected, moves the pager and refreshes that tab. An index outside 0 to 3 throws from
     * the array lookups.
     */
    private void setCurrentInflateItem(int type) {
        // With hotwaterUnit 1 and usableOnlyHotwater 1 the hot water tab cannot be opened. The
        // dialog is shown, the view stays as it was, and selectedIdx goes back to the page shown.
        if ((type == 2) && (homeStates.hotwaterUnit == 1) && (homeStates.usableOnlyHotwater == 1)) {
            // Re-syncing with the visible page keeps later clicks and commands aimed at the tab
            // the user actually sees.
            selectedIdx = mPager.getCurrentItem();
            AlertDialog.Builder oDialog = Utils.getOSDefaultDialog(this);

            oDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            oDialog.setTitle(R.string.hotwater_tab_text);
            oDialog.setMessage(R.string.hotwater_no_use);
            oDialog.setCancelable(false);
            oDialog.show();
            return;
        }
        else {
            selectedIdx = type;
        }

        // 하단 아이콘
        int[] icons = {R.id.btn_bottom_icon1, R.id.btn_bottom_icon2, R.id.btn_bottom_icon3, R.id.btn_bottom_icon4};
        // All four are cleared first, so exactly one icon and one tab end up selected.
        for(int icon : icons)
            ((ImageView)findViewById(icon)).setSelected(false);
        ((ImageView)findViewById(icons[selectedIdx])).setSelected(true);
        // 각각의 탭, 하단
        int[] txts = {R.id.heat_tab, R.id.reserve_tab, R.id.hotwater_tab, R.id.setting_tab};
        for(int txt : txts)
            ((LinearLayout)findViewById(txt)).setSelected(false);
        ((LinearLayout)findViewById(txts[selectedIdx])).setSelected(true);

        // setCurrentItem also leads the adapter's setPrimaryItem to write selectedIdx to the same
        // value.
        mPager.setCurrentItem(selectedIdx);
        // The tab redraws from homeStates each time it is selected, even when it is already shown.
        tabs.get(selectedIdx).refreshUI();
    }

    // XML에 적혀있지 않은 버튼들
    public void onClick(View v) {
        // Clicks wired in the layouts go to whichever tab selectedIdx names, so they must reach
        // the tab the user sees.
        tabs.get(selectedIdx).onClick(v);
    }

    // setting에는 없고, main 에만 있는 버튼들
    public void btnClick(View v) {
        // Maps the four tab-bar ids to indices 3, 2, 1 and 0; any other id is ignored.
        switch(v.getId()) {
            case R.id.setting_tab:	// 설정
                setCurrentInflateItem(3);
                break;
            case R.id.hotwater_tab:	// 급탕
                setCurrentInflateItem(2);
                break;
            case R.id.reserve_tab:	// 예약
                setCurrentInflateItem(1);
                break;
            case R.id.heat_tab:	// 보일러(난방)
                setCurrentInflateItem(0);
                break;
        }
    }

    // 외출기능 버튼
    public void onGoOut(View v) {
        // The button is looked up in the current page, so this handler must be wired only from
        // pages whose layout contains that id.
        ImageButton ib = (ImageButton)views.get(selectedIdx).findViewById(R.id.btn_heat_goOut);
        // A selected button means the mode is on, so pressing it sends OFF and otherwise ON; title
        // and message follow the same state.
        final byte command = ib.isSelected() ? Commands.CMD_OPERATEMODE_GOOUT_OFF : Commands.CMD_OPERATEMODE_GOOUT_ON;

        AlertDialog.Builder oDialog = Utils.getOSDefaultDialog(this);
        oDialog.setTitle(ib.isSelected() ? R.string.heat_out_title_off : R.string.heat_out_title_on);
        oDialog.setMessage(ib.isSelected() ? R.string.heat_out_content_off : R.string.heat_out_content_on);

        oDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

                // Both command objects are checked, and each one that exists receives the command.
                if (commands1st != null) {
                    commands1st.setCommand(command, (byte) 1);
                }

                if (commands2nd != null) {
                    // For the second protocol, cmd is set to -50 before the command. On the hot
                    // water tab the room argument is always 1; on other tabs it is
                    // room[roomSelectedIdx].
                    commands2nd.cmd = -50;
                    if (selectedIdx == 2)
                        commands2nd.setCommand(command, (byte) 1);
                    else
                        commands2nd.setCommand(command, (byte) room[roomSelectedIdx]);
                }

                // updateTimer is posted again 600000 ms (10 minutes) later; unlike connServer,
                // pending copies are not removed first.
                m_CommonHandler.postDelayed(updateTimer, 600000);
            }
        });

        oDialog.setNegativeButton(R.string.cancle, null);

        oDialog.setCancelable(false);
        oDialog.show();
    }

    // 새로고침
    public void clickRefresh(View v){
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

        if(commands1st != null) {
            // Setting activity makes the next received reply be passed to this activity's
            // OnReceived once, after which OnReceivedData clears it.
            commands1st.activity = this;
            // The UI is redrawn from the current homeStates before any new reply arrives.
            remoteMains.refreshUI();
            commands1st.submitReserve((byte) 0, (byte) 0, 0, 0);
        }

        if(commands2nd != null) {
            // The pair -49 and CMD_OPERATEMODE_INIT_STATUS is the same request connServer sends at
            // startup for RS-485.
            commands2nd.cmd = -49;
            commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_INIT_STATUS);
        }

        m_CommonHandler.postDelayed(updateTimer, 600000);
    }

    // 전원버튼
    public void onPower(View v){
        // Same flow as onGoOut: the selected state of the power button picks OFF or ON, and
        // confirming sends it to whichever command objects exist.
        ImageView iv = (ImageView)views.get(selectedIdx).findViewById(R.id.btn_heat_power);
        final byte command = iv.isSelected() ? Commands.CMD_OPERATEMODE_POWER_OFF : Commands.CMD_OPERATEMODE_POWER_ON;

        AlertDialog.Builder oDialog = Utils.getOSDefaultDialog(this);
        oDialog.setTitle(iv.isSelected() ? R.string.heat_power_title_off : R.string.heat_power_title_on);
        oDialog.setMessage(iv.isSelected() ? R.string.heat_power_content_off : R.string.heat_power_content_on);

        oDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

                if (commands1st != null) {
                    commands1st.setCommand(command, (byte) 1);
                }

                if (commands2nd != null) {
                    commands2nd.cmd = -50;
                    if(selectedIdx == 2)
                        commands2nd.setCommand(command, (byte) 1);
                    else
                        commands2nd.setCommand(command, (byte) room[roomSelectedIdx]);
                }

                m_CommonHandler.postDelayed(updateTimer, 600000);
            }
        });

        oDialog.setNegativeButton(R.string.cancle, null);

        oDialog.setCancelable(false);
        oDialog.show();
    }

    /**
     * Created at most once, on the direct-control path of connServer, and closed and nulled there
     * when the login write fails.
     */
    private BufferedWriter bw = null;

    /**
     * synchronized keeps overlapping onRefresh threads from running connServer at the same time;
     * an existing socket is reused, not reopened.
     */
    public synchronized void connServer() {
        try {
            // Host and port come from indices 8 and 9; a non-numeric port throws
            // NumberFormatException, which the outer catch turns into a disconnect.
            String host = gatewayArray.get(8); // IP
            String port = gatewayArray.get(9); // port
            Logs.e(" host :: status", host + " port ::  "+ port );
            // socket connection
            if (socket == null) {
                socket = new Socket(host, Integer.parseInt(port));
            }
            // 780000 ms is 13 minutes of read timeout, longer than the 10-minute session limit
            // below.
            socket.setSoTimeout(780000);

            // The watchdog is scheduled once per session and checks every 60000 ms. Started at
            // t=0, it re-posts itself until a check finds at least 600000 ms elapsed, about the
            // tenth check, then marks a timeout and disconnects.
            if (runnableSessionTimeout == null ) {
                startSessionTimeMillis = System.currentTimeMillis();
                m_CommonHandler.postDelayed(runnableSessionTimeout = new Runnable() {
                    @Override
                    public void run() {
                        if (runnableSessionTimeout != null) {
                            // Removing before re-posting leaves at most one pending copy of the
                            // watchdog.
                            m_CommonHandler.removeCallbacks(runnableSessionTimeout);
                            if (System.currentTimeMillis() - startSessionTimeMillis >= 600000) {
                                isTimeout = true;
                                disconnServer(false, true);
                            } else {
                                m_CommonHandler.postDelayed(runnableSessionTimeout, 60000);
                            }
                        }
                    }
                }, 60000);
            }

            // Room type decides which command object receives the socket: RoomCon1nd uses
            // Commands, every other type uses Commands2nd.
            if (homeStates.roomType == HomeStates.RoomType.RoomCon1nd) // 직접제어
            {
                if (commands1st == null)
                    commands1st = new Commands();
                commands1st.setGatewayID(gatewayArray.get(0));
                commands1st.socket = socket;
            } else // RS-485
            {
                if (commands2nd == null)
                    commands2nd = new Commands2nd();
                commands2nd.setGatewayID(gatewayArray.get(0));
                commands2nd.socket = socket;
            }
            homeStates.gatewayID = gatewayArray.get(0);	// 게이트웨이

            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

            // The receive thread is created once; on a later call only its listener is rebound, so
            // it keeps reading the socket it was first given.
            if (receive_thread == null) {
                receive_thread = new ReceiveThread();
                receive_thread.setSocket(socket);
                receive_thread.setReceivedListener(this);
                receive_thread.start();
            }
            else
                receive_thread.setReceivedListener(this);

            // check connecting gateway
            if(homeStates.roomType == HomeStates.RoomType.RoomCon1nd) // 직접제어
            {
                // A missing "id" entry yields null, which the concatenation turns into the text
                // "null".
                Map<?, ?> map = new NwUtil(this).LoginCacheRead();
                String ID = (String) map.get("id");
                String Type = "iPhone1.0";
                String GW = gatewayArray.get(0);
                // Dollar-separated login line: user id, fixed type tag, gateway id from index 0.
                String DataTotal = ID + "$" + Type + "$" + GW;
                try{
                    if(bw == null){
                        bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    }

                    // getBytes() uses the platform default charset.
                    socket.getOutputStream().write(DataTotal.getBytes());
                }catch (IOException e) {
                    e.printStackTrace();
                    if(bw != null){
                        bw.close();
                        bw = null;
                    }
                }
            }
            else // RS485
            {
                // START INIT COMMAND
                m_CommonHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (commands2nd == null)
                            commands2nd = new Commands2nd();
                        commands2nd.cmd = -49;
                        commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_INIT_STATUS);
                    }
                }, 500);
            }

            // Remove then post, so exactly one updateTimer is pending, due 10 minutes after
            // connecting.
            m_CommonHandler.removeCallbacks(updateTimer);
            m_CommonHandler.postDelayed(updateTimer, 600000);
        } catch (Exception e) {
            e.printStackTrace();
            this.disconnServer(false, false);
        }
    }

    @Override
    public void OnReceivedData(final byte[] data, final String result) {
        LogUtil.e("===== OnReceivedData : " + result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                // Each reply cancels the pending updateTimer; this method does not post it again.
                m_CommonHandler.removeCallbacks(updateTimer);
                // Three fixed result strings, a null socket or a null homeStates count as a lost
                // connection: isDisconnect is set and nothing is parsed.
                if("000000000000000000000000000000".equals(result) || "444444444400000000000000000000".equals(result) ||
                        "04040404040404040404".equals(result) || socket == null || homeStates == null) {
                    // 네트워크가 끊기거나 비정상 데이터가 오면 연결 해제 처리
                    isDisconnect = true;
                    disconnServer(false, false);
                    return;
                }

                homeStates.setState(data, new HomeStates.HomeStateListener() {
                    @Override
                    @SuppressLint("StringFormatMatches")
                    public void onChanged(boolean iTemp, boolean isError) {
                        LogUtil.e("===== onChanged : selectedIdx " + selectedIdx + " , isError : " + isError);
                        // For a parse error the message shows the error code; codes 65533 and
                        // 65534 use a second format and add one more line of text.
                        if(isError) {
                            int code = homeStates.errorCode;
                            String errMsg = String.format(getString(R.string.socket_error2), code);
                            if(code == 65533 || code == 65534) {
                                errMsg = String.format(getString(R.string.socket_error2_new), code) + "\n";
                                errMsg += getString(R.string.error_code_65543);
                            }
                            isDisconnect = true;
                            popupMsg = errMsg;
                            disconnServer(false, false);
                            return;
                        }

                        // DID isDIDException
                        if (isDIDException()) {
                            LogUtil.e("===== isDIDException  " );
                            goDIDException();
                            return;
                        }

                        // On the settings tab the UI is not redrawn, so a reply does not move the
                        // user off settings.
                        if(selectedIdx != 3){ // 설정 탭일때는 UI 재갱신 제외
                            LogUtil.e("===== refreshUI " );
                            refreshUI();   // UI 재갱신
                        }
                    }
                });

                // A command that set activity gets this reply once through OnReceived, and
                // clearing it keeps later replies from reaching it again.
                m_CommonHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(commands1st != null) {
                            if(commands1st.activity != null) {
                                commands1st.activity.OnReceived(data, result);
                                commands1st.activity = null;
                            }
                        }

                        if(commands2nd != null) {
                            if( commands2nd.activity != null) {
                                commands2nd.activity.OnReceived(data, result);
                                commands2nd.activity = null;
                            }
                        }
                    }
                });
                // The broadcast goes out for every reply that passes the disconnect check,
                // including replies that fail to parse.
                sendBroadcast(new Intent(ACTION_DATA_RECEIVED)); //Pushmode 업데이트


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog appears when the change_reg_id flag is true; the flag is
                        // cleared as soon as the dialog shows, so later replies do not show it
                        // again.
                        boolean changedRegId = PreferenceManager.getDefaultSharedPreferences(RemoteMains.this).getBoolean("change_reg_id", false);
                        if (Boolean.TRUE.equals(changedRegId)) {
                            AlertDialog dialog = Utils.getOSDefaultDialog(RemoteMains.this)
                                    .setTitle(R.string.remotesetting_push_alert)
                                    .setMessage(R.string.change_push_id)
                                    .setNegativeButton(R.string.ok, null)
                                    .setCancelable(false)
                                    .create();
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    PreferenceManager.getDefaultSharedPreferences(RemoteMains.this).edit().putBoolean("change_reg_id", false).commit();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Temperatures are stored in half degrees, so 46 becomes 23.0. For rooms other than
     * RoomCon1nd, min, max and current inside temperature must lie in 10 to 40; for RoomCon1nd
     * only inside and floor temperature must be at least 10.
     */
    public boolean isDIDException() {
        loadString("ROOM_TYPE");
        float insideTemp = homeStates.insideHeatTemp/2f;
        float ondolTemp = homeStates.ondolHeatTemp/2f;

        if(homeStates.roomType != HomeStates.RoomType.RoomCon1nd) {
            float insideMin = homeStates.insideHeatMin/2f;
            float insideMax = homeStates.insideHeatMax/2f;

            if(insideMin < 10 || insideMax > 40 || insideTemp < 10 || insideTemp > 40)
                return true;
        } else {
            if(insideTemp < 10 || ondolTemp < 10)
                return true;
        }

        return false;
    }

    /**
     * Handled the same way as a lost connection: isDisconnect is set and disconnServer(false,
     * false) is called.
     */
    public void goDIDException() {
        isDisconnect = true;
        disconnServer(false, false);
    }

    /**
     * The mode is captured on the calling thread. The tab follows it unless isRefresh is set or
     * the room type is RoomEtc2nd; unlike onNewIntent, an unmatched mode keeps the settings tab.
     * isRefresh is cleared on each call, so it skips the mode mapping only once.
     */
    public void refreshUI() {
        final byte checkMode = homeStates.getRoomState(roomSelectedIdx).currentMode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isRefresh && homeStates.roomType != HomeStates.RoomType.RoomEtc2nd) {
                    switch((int)checkMode) {
                        case 3:
                        case 4:
                            selectedIdx = 0;
                            break;
                        case 5:
                        case 6:
                            selectedIdx = 1;
                            break;
                        case 8:
                            selectedIdx = 2;
                            break;
                    }
                    // 빠른 온수 상태일 때는 급탕 탭으로 이동시킨다.
                    if(homeStates.statFastHotwater == 2)
                        selectedIdx	= 2;
                }
                isRefresh = false;
                setCurrentInflateItem(selectedIdx);
            }
        });
    }

    /**
     * Serves the four prebuilt views in place of creating pages, so each page keeps its state
     * across removal.
     */
    private class PagerAdapterClass extends PagerAdapter
    {
        private boolean isLoaded = false;

        public PagerAdapterClass(Context context){}

        @Override
        public int getCount(){
            return views.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // selectedIdx follows the page the pager shows; only the first call refreshes the tab,
            // and later refreshes come from setCurrentInflateItem.
            selectedIdx = position;
            if(!isLoaded) {
                isLoaded = true;
                tabs.get(position).refreshUI();
            }
        }

        @Override
        public Object instantiateItem(View pager, int position){
            View v = views.get(position);
            ViewPager vp = ((ViewPager)pager);
            // The insert index is clamped to the child count, so pages added out of order do not
            // throw.
            vp.addView(v, vp.getChildCount() <= position ? vp.getChildCount() : position);

            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view){
            ((ViewPager)pager).removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj){
            return pager == obj;
        }
    }

    /**
     * A read timeout from ReceiveThread ends the session the same way the 10-minute watchdog does.
     */
    @Override
    public void OnTimeout() {
        isTimeout = true;
        disconnServer(false, true);
    }

    /**
     * ReceiveThread reports a closed connection, which is handled like the disconnect replies in
     * OnReceivedData.
     */
    @Override
    public void OnDisconnected() {
        isDisconnect = true;
        disconnServer(false, false);
    }
}

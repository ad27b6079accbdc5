/*
 * Drives the hot-water tab of the remote-control screen. refreshUI reads room 0 from the shared
 * BaseActivity.homeStates and shows either a temperature slider or up to six level buttons,
 * depending on hotwaterUnit. onClick moves the slider, picks a level, or, after a confirmation
 * dialog, sends the hot-water-only, quick hot-water or set-temperature command. Each confirmed
 * command posts message 2 to the activity handler, submits through whichever of commands1st and
 * commands2nd is non-null, and schedules the activity's updateTimer. Raw temperatures are twice
 * the shown value, so reads halve and saves double them.
 */
package com.kd.SmartTokRus.activity.tabs.hotwater;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.common.RemoteBase;
import com.kd.SmartTokRus.activity.tabs.heats.CustomSlider;
import com.kd.SmartTokRus.server.Commands;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.utils.Utils;

public class RemoteHotwaters extends RemoteBase {

    /**
     * Level button ids in display order. Index idx stands for level idx+1, both when restoring the
     * selection in refreshUI and when reading it back on save.
     */
    private final int[] resId = new int[] {
            R.id.btnHotwater1, R.id.btnHotwater2, R.id.btnHotwater3,
            R.id.btnHotwater4, R.id.btnHotwater5, R.id.btnHotwater6};
    /**
     * Keeps the owning activity; the dialogs later use its m_CommonHandler and updateTimer.
     */
    public RemoteHotwaters(RemoteMains activity)
    {
        super();
        setActivity(activity);
    }

    @Override
    public void refreshUI() {
        // Assigned before the base refresh runs, so the tab index is already in place when it is
        // called.
        tabIdx = 2;
        super.refreshUI();
        if ( customSlider == null ) {
            customSlider = new CustomSlider( tabView );
        }

        // The detail redraw is posted to the main looper, so it runs on the UI thread after the
        // current work. It receives the checkMode field as it stands at posting time.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){

            public void run(){
                refreshUI(checkMode);
            }
        });
    }

    public void refreshUI(int checkMode_) {
        // Without shared home state the tab is left as it was, and only a log line is printed.
        if( BaseActivity.homeStates == null ) {
            System.out.println( "BaseActivity.homeStates is null" );
            return;
        }

        roomState = BaseActivity.homeStates.getRoomState(0);
        // checkMode is updated here, but this pass highlights the mode from the checkMode_
        // argument. A new mode therefore only shows on the next refresh.
        checkMode = roomState.currentMode;

        TextView txt_model_title = (TextView) tabView.findViewById(R.id.txt_model_title);
        txt_model_title.setText(R.string.hotwater_tab_text);

        ImageButton btn_refresh = (ImageButton) tabView.findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.INVISIBLE);

        ImageView title_right_line1 = (ImageView) tabView.findViewById(R.id.title_right_line1);
        title_right_line1.setVisibility(View.INVISIBLE);

        ImageView btn_heat_goOut = (ImageView) tabView.findViewById(R.id.btn_heat_goOut);
        btn_heat_goOut.setVisibility(View.INVISIBLE);

        // The two mode buttons, the level buttons and the LCN layout are reset first. Later
        // branches then only turn on what applies, and highlights from an earlier refresh cannot
        // linger.
        Button btn_only_hotwater = (Button) tabView.findViewById(R.id.Btn_only_hotwater);
        btn_only_hotwater.setSelected(false);

        Button btn_hotwater_lcn = (Button) tabView.findViewById(R.id.btn_hotwater_lcn);
        btn_hotwater_lcn.setSelected(false);

        Button btn_active = (Button)tabView.findViewById(R.id.btn_active);
        // For RoomEtc2nd the active button's visibility is left as it was.
        if( BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomEtc2nd ) {
            btn_active.setVisibility( roomState.isActive ? View.VISIBLE : View.INVISIBLE );
        }

        LinearLayout lylcn = (LinearLayout) tabView.findViewById(R.id.layoutLCN);
        lylcn.setVisibility(View.INVISIBLE);

        for( int levelButtonId : resId ) {
            tabView.findViewById(levelButtonId).setSelected(false);
        }

        LinearLayout layoutSmartTok = (LinearLayout) tabView.findViewById(R.id.layoutSmartTok);
        layoutSmartTok.setVisibility(View.VISIBLE);

        LinearLayout layoutThermometer = (LinearLayout) tabView.findViewById(R.id.layoutSmartTok_thermometer);
        layoutThermometer.setVisibility(View.VISIBLE);

        // Limits and the current value are halved for display. For example, hotwaterMin 70,
        // hotwaterMax 120 and hotwaterTemp 111 give a slider range of 35 to 60 at 55.5.
        float min = BaseActivity.homeStates.hotwaterMin;
        min = min / 2;
        float max = BaseActivity.homeStates.hotwaterMax;
        max = max / 2;
        float unit = BaseActivity.homeStates.wUnit;
        float hotwatertemp = roomState.hotwaterTemp;
        hotwatertemp = hotwatertemp / 2;
        // This overload is public, so the slider is created here too in case it is called before
        // refreshUI().
        if ( customSlider == null ) {
            customSlider = new CustomSlider( tabView );
        }
        customSlider.unit = unit;
        customSlider.minValue = min;
        customSlider.maxValue = max;
        customSlider.isShowTemp = true;
        customSlider.hideUI();

        customSlider.refreshUI( hotwatertemp );

        TextView txtInsideTemp = (TextView) tabView.findViewById(R.id.insidetemp_heat_text);
        View viewInsideTemp = (View) txtInsideTemp.getParent();
        viewInsideTemp.setVisibility(View.VISIBLE);
        txtInsideTemp.setVisibility(View.VISIBLE);
        // The float is widened to double for the text, so 111 / 2 shows as "55.5" and 110 / 2 as
        // "55.0".
        txtInsideTemp.setText( Double.toString( hotwatertemp ) );

        View view_heat_save1 = tabView.findViewById(R.id.btn_heat_save1);
        view_heat_save1.setVisibility(View.VISIBLE);
        View view_heat_save2 = tabView.findViewById(R.id.btn_heat_save2);
        view_heat_save2.setVisibility(View.VISIBLE);

        // mode 8: hot water only
        if (checkMode_ == 8) {
            // Both mode buttons show the same hot-water-only state.
            btn_only_hotwater.setSelected(true);
            btn_hotwater_lcn.setSelected(true);
        }

        // hot water unit 4: level buttons instead of the temperature slider
        if( BaseActivity.homeStates.hotwaterUnit == 4 ) {
            lylcn.setVisibility(View.VISIBLE);
            layoutSmartTok.setVisibility(View.INVISIBLE);
            layoutThermometer.setVisibility(View.INVISIBLE);

            // hotwaterMin and hotwaterMax act as a 1-based level range. Button idx is visible when
            // hotwaterMin-1 <= idx < hotwaterMax; for example, min 2 and max 5 show buttons 2 to 5
            // (idx 1 to 4). The bottom row stays GONE unless max exceeds 2.
            int division = BaseActivity.homeStates.hotwaterMin - 1;
            int divisionMax = BaseActivity.homeStates.hotwaterMax;
            tabView.findViewById(R.id.ll_hotwater_bottom).setVisibility( View.GONE );

            if ( divisionMax > 2 ) {
                tabView.findViewById(R.id.ll_hotwater_bottom).setVisibility( View.VISIBLE );
            }

            for( int idx=0; idx<resId.length; idx++ ) {
                if ( division <= idx && divisionMax > idx) {
                    tabView.findViewById(resId[idx]).setVisibility( View.VISIBLE );
                }
                else {
                    tabView.findViewById(resId[idx]).setVisibility( View.GONE );
                }
            }

            // In level mode hotwaterTemp holds the level itself, not halved. Only values 1 to 6
            // select a button, which keeps resId[hotwaterTemp-1] in range.
            if( roomState.hotwaterTemp > 0 && roomState.hotwaterTemp < 7 ) {
                View wl_view = tabView.findViewById(resId[roomState.hotwaterTemp-1]);
                if ( wl_view != null ) {wl_view.setSelected(true); }
            }
        }

        // RoomCon1nd skips the whole availability block, so its buttons keep whatever enabled
        // state they already had.
        if( BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon1nd ) {
            // The mode buttons are enabled only when usableOnlyHotwater is 2.
            btn_only_hotwater.setEnabled(BaseActivity.homeStates.usableOnlyHotwater == 2 );
            btn_hotwater_lcn.setEnabled(BaseActivity.homeStates.usableOnlyHotwater == 2 );

            if( BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomCon2nd ) {
                // On RoomCon2nd the two mode rows are hidden for any value other than 2 or 0. With
                // 0 they stay visible but disabled.
                if (BaseActivity.homeStates.usableOnlyHotwater != 2 && BaseActivity.homeStates.usableOnlyHotwater != 0 ) {
                    tabView.findViewById(R.id.Layout_only_hotwater).setVisibility(View.INVISIBLE);
                    tabView.findViewById(R.id.Layaout_hotwater_lcn).setVisibility(View.INVISIBLE);
                }
            }

            // The thermometer layout is enabled only for hotwaterUnit 2 and above.
            layoutThermometer.setEnabled(BaseActivity.homeStates.hotwaterUnit >= 2 );

            if( BaseActivity.homeStates.usableOnlyHotwater == 2 && BaseActivity.homeStates.hotwaterUnit == 1) {
                //온도설정을 OFF
                TextView text = (TextView) tabView.findViewById(R.id.insidetemp_heat_text);
                View view = (View) text.getParent();
                view.setVisibility(View.INVISIBLE);

                // The slider is collapsed to a 0..1 range and pinned at 1, with the readout and
                // save buttons hidden, so no temperature can be chosen.
                customSlider.minValue = 0;
                customSlider.maxValue = 1;
                customSlider.refreshUI( customSlider.maxValue );

                View view_heat_save1_ = tabView.findViewById(R.id.btn_heat_save1);
                view_heat_save1_.setVisibility(View.INVISIBLE);
                View view_heat_save2_ = tabView.findViewById(R.id.btn_heat_save2);
                view_heat_save2_.setVisibility(View.INVISIBLE);
            }
        }

        // The quick hot-water button appears only when usableQuickHotwater is 2 and the room type
        // is not RoomCon1nd. It shows as selected when statFastHotwater is 2.
        if( BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon1nd
                && BaseActivity.homeStates.usableQuickHotwater == 2) {
            tabView.findViewById(R.id.btn_fast_hotwater).setVisibility(View.VISIBLE);
            tabView.findViewById(R.id.btn_fast_hotwater).setSelected( BaseActivity.homeStates.statFastHotwater == 2 );
        }
        else {
            tabView.findViewById(R.id.btn_fast_hotwater).setVisibility(View.GONE);
        }
    }

    /**
     * Makes the tapped level the single selected one, as the level case in onClick does. Nothing
     * is sent until a save button is confirmed.
     */
    public void btnWaterLevel( View v ) {

        for( int levelButtonId : resId ) {
            tabView.findViewById(levelButtonId).setSelected(false);
        }

        v.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlus:
                customSlider.goPlus();
                break;
            case R.id.btnMinus:
                customSlider.goMinus();
                break;
            case R.id.btn_hotwater_lcn:
            case R.id.Btn_only_hotwater:
                // The dialog opens only when the power button is selected and this mode is not
                // already on. Otherwise the tap does nothing, so this button never turns the mode
                // off.
                boolean powerOn = ((ImageView) tabView.findViewById(R.id.btn_heat_power)).isSelected();
                if (powerOn && v.isSelected() == false) {
                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(getActivity());
                    builder.setTitle(R.string.hotwater_title);
                    builder.setMessage(R.string.hotwater_content);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Message code 2 reaches the activity handler 100 ms after
                            // confirmation, before the command calls below run.
                            activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 2), 100);

                            if (BaseActivity.commands1st != null) {
                                BaseActivity.commands1st.setCommand(Commands.CMD_OPERATEMODE_HOTWATER_ON, (byte) 1);
                            }
                            if (BaseActivity.commands2nd != null) {
                                // cmd is set to -50 before each commands2nd submission on every
                                // command path in this class.
                                BaseActivity.commands2nd.cmd = -50;
                                BaseActivity.commands2nd.submitHotwaterMode(Commands2nd.CMD_OPERATEMODE_HOTWATER_ON, 2);
                            }
                            // updateTimer is scheduled 600000 ms, i.e. ten minutes, after the
                            // command.
                            activity.m_CommonHandler.postDelayed(activity.updateTimer, 600000);
                        }
                    });
                    builder.setNegativeButton(R.string.cancle, null);
                    builder.setCancelable(false);

                    builder.show();
                }
                break;
            case R.id.btnHotwater1:
            case R.id.btnHotwater2:
            case R.id.btnHotwater3:
            case R.id.btnHotwater4:
            case R.id.btnHotwater5:
            case R.id.btnHotwater6:
                // Only the UI selection changes here; the chosen level is read back when a save
                // button is confirmed.
                for( int levelButtonId : resId ) {
                    tabView.findViewById(levelButtonId).setSelected(false);
                }
                v.setSelected(true);
                break;

            case R.id.btn_fast_hotwater:
                boolean hotwaterOn = ((ImageView) tabView.findViewById(R.id.btn_heat_power)).isSelected();
                // The same power and not-yet-selected check applies as for the hot-water-only
                // mode. The quick command exists only on commands2nd, so commands1st is never
                // called here.
                if (hotwaterOn && v.isSelected() == false) {
                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(getActivity());
                    builder.setTitle(R.string.fast_hotwater_title);
                    builder.setMessage(R.string.fast_hotwater_content);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 2), 100);

                            if( BaseActivity.commands2nd != null ) {
                                BaseActivity.commands2nd.cmd = -50;
                                BaseActivity.commands2nd.submitHotwaterMode(Commands2nd.CMD_OPERATEMODE_QUICK_HOTWATER, 2);
                            }
                            activity.m_CommonHandler.postDelayed(activity.updateTimer, 600000);
                        }
                    });
                    builder.setNegativeButton(R.string.cancle, null);
                    builder.setCancelable(false);

                    builder.show();
                }
                break;

            case R.id.btn_heat_save1:
            case R.id.btn_heat_save2:
                boolean powerOn2 = ((ImageView) tabView.findViewById(R.id.btn_heat_power)).isSelected();
                if( powerOn2 ) {
                    // The message shows the slider's displayed value, while f_temp doubles it back
                    // to the raw scale; revValue 55.5 sends 111.
                    String content = String.format(getActivity().getString(R.string.txt_hotwater_content), customSlider.revValue);
                    int f_temp = (int)(customSlider.revValue * 2);
                    // In level mode the first selected button's idx+1 replaces the doubled value;
                    // for example, the third button sends 3. If no button is selected, the doubled
                    // slider value is sent instead.
                    if ( BaseActivity.homeStates.hotwaterUnit == 4 ) {
                        for( int idx=0; idx<resId.length; idx++ ) {
                            if (  tabView.findViewById(resId[idx]).isSelected() ) {
                                f_temp = idx+1;
                                break;
                            }
                        }
                        content = String.format(getActivity().getString(R.string.btn_heat_save1), f_temp);
                    }

                    AlertDialog.Builder builder = Utils.getOSDefaultDialog(getActivity());
                    builder.setTitle(R.string.txt_hotwater_title);
                    builder.setMessage(content);

                    // A final copy lets the anonymous listener capture the value computed above.
                    final int temp_ = f_temp;
                    builder.setPositiveButton(R.string.popup_title_noti, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 2), 100);
                            if( BaseActivity.commands1st != null )  {
                                // Both command objects receive the same raw value. commands1st
                                // gets it with byte 1, commands2nd with CMD_OPERATEMODE_NO_ROOM.
                                BaseActivity.commands1st.submitTemp(Commands.CMD_OPERATEMODE_WATER_SET_TEMP, (byte) 1, temp_ );
                            }
                            if (BaseActivity.commands2nd != null) {
                                BaseActivity.commands2nd.cmd = -50;
                                BaseActivity.commands2nd.submitTemp(Commands2nd.CMD_OPERATEMODE_WATER_SET_TEMP, Commands2nd.CMD_OPERATEMODE_NO_ROOM, temp_);
                            }
                            activity.m_CommonHandler.postDelayed(activity.updateTimer, 600000);
                        }
                    });
                    builder.setNegativeButton(R.string.cancle, null);
                    builder.setCancelable(false);

                    builder.show();
                }
                break;
        }

    }

}

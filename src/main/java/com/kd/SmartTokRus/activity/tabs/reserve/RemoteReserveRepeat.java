/*
 * Shows and edits a room's repeat-reservation hour and minute. For the RoomEtc2nd home type it
 * also offers power and away toggles, a room spinner and horizontal swipes between rooms. State
 * comes from inherited fields such as homeStates, roomSelectedIdx, commands1st and commands2nd.
 * refreshUI redraws everything from homeStates.getRoomState(roomSelectedIdx) and runs on creation,
 * on each spinner selection and on each received reply. The +/- handlers only change the on-screen
 * digits; nothing is sent until the save dialog is confirmed, which parses the displayed hour and
 * minute back and submits them.
 */
package com.kd.SmartTokRus.activity.tabs.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.server.Commands;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.RoomState;
import com.kd.SmartTokRus.utils.Utils;

public class RemoteReserveRepeat extends BaseActivity
{
    /**
     * Rebuilt by refreshUI only for RoomEtc2nd homes with more than one room; while it is null,
     * dispatchTouchEvent skips gesture handling.
     */
    public GestureDetector gestureDetector;
    /**
     * Builds the room spinner from the inherited roomName list and roomSelectedIdx, keeps the
     * right-hand title area hidden unless the home is RoomEtc2nd, and ends with refreshUI so the
     * first frame reflects the stored state.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_reserve_repeat);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setText(sView, R.id.txt_model_title, getString(R.string.reserve_repeate));

        Button btn_left = (Button)findViewById(R.id.btn_left);
        LinearLayout lly_right = (LinearLayout)findViewById(R.id.lly_right);
        // Hidden by default; only the RoomEtc2nd check below reveals it, together with the
        // spinner.
        lly_right.setVisibility(View.INVISIBLE);
        Spinner spinner =  (Spinner)findViewById(R.id.spinner1);

        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, R.id.text1, roomName);
        spinner.setAdapter(adapter);
        spinner.setSelection(roomSelectedIdx);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the index into homeStates rooms and
                // into room[] when commands are sent, so both must follow the same order as
                // roomName.
                roomSelectedIdx = position;
                refreshUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if(homeStates != null && homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
            lly_right.setVisibility(View.VISIBLE);
            findViewById(R.id.lly_spinner1).setVisibility(View.VISIBLE);
            findViewById(R.id.spinner1).setVisibility(View.VISIBLE);
        }

        refreshUI();
    }
    /**
     * Registers this screen as commands2nd's activity only while in the foreground and only for
     * RoomEtc2nd homes; onPause clears it again under the same test.
     */
    public void onResume() {
        super.onResume();
        if (homeStates != null) {
            if(homeStates.roomType == HomeStates.RoomType.RoomEtc2nd && commands2nd != null)
                commands2nd.activity = this;
        }
    }

    public void onPause() {
        super.onPause();
        if (homeStates != null) {
            if(homeStates.roomType == HomeStates.RoomType.RoomEtc2nd && commands2nd != null)
                commands2nd.activity = null;
        }
    }

    /**
     * With a null homeStates it logs and returns, leaving the layout as inflated. Otherwise only
     * RoomEtc2nd homes get the control buttons, overlay and swipe detector, while every home gets
     * the time label and the two digit fields.
     */
    private void refreshUI() {
        if (homeStates == null) {
            System.out.println("BaseActivity.homeStates is null");
            return;
        }
        RoomState roomState = homeStates.getRoomState(roomSelectedIdx);

        byte operateMode = roomState.currentMode;

        if(homeStates.roomType == HomeStates.RoomType.RoomEtc2nd){
            ImageButton btnGoOut = (ImageButton) findViewById(R.id.btn_heat_goOut);
            btnGoOut.setVisibility(View.VISIBLE);
            // Starting state on each refresh is away unselected and power selected; the mode
            // checks below override these.
            btnGoOut.setSelected(false);
            btnGoOut.setEnabled(true);

            ImageView btnPower = (ImageView)findViewById(R.id.btn_heat_power);
            btnPower.setVisibility(View.VISIBLE);
            btnPower.setSelected(true);

            ImageView img_r_line1 = (ImageView)findViewById(R.id.title_right_line1);
            img_r_line1.setVisibility(View.VISIBLE);
            ImageView img_r_line2 = (ImageView)findViewById(R.id.title_right_line2);
            img_r_line2.setVisibility(View.VISIBLE);

            // Overlay that swallows touches to block the controls beneath it
            LinearLayout Layout_hidden_window = (LinearLayout)findViewById(R.id.Layout_hidden_window);
            // For RoomEtc2nd the overlay is reset on each refresh to transparent and visible, with
            // its touch listener removed; only mode 1 or 2 below makes it dim and consume touches.
            if(Layout_hidden_window!=null){
                if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd){
                    Layout_hidden_window.setOnTouchListener(null);
                    Layout_hidden_window.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    Layout_hidden_window.setVisibility(View.VISIBLE);
                }else {
                    Layout_hidden_window.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    Layout_hidden_window.setBackgroundColor(Color.argb(150, 0, 0, 0));
                    Layout_hidden_window.setVisibility(View.INVISIBLE);
                }
            }
            if(homeStates.roomType != HomeStates.RoomType.RoomCon1nd){
                // Each button is enabled only when its usable flag equals 2; mode 1 below then
                // disables away regardless of the flag.
                btnGoOut.setEnabled(homeStates.usableGoout == 2);
                btnPower.setEnabled(homeStates.usablePower == 2);
            }

            // Power off: the power button shows unselected and away is disabled. The overlay is
            // dimmed with alpha 150 and returns true from onTouch, so touches on it stop there.
            if (operateMode == 1) {                                         // power off
                btnPower.setSelected(false);
                btnGoOut.setEnabled(false);
                if(Layout_hidden_window!=null){
                    Layout_hidden_window.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    Layout_hidden_window.setBackgroundColor(Color.argb(150, 0, 0, 0));
                    Layout_hidden_window.setVisibility(View.VISIBLE);
                }
            }
            // Away mode: the away button shows selected, so onGoOut will offer the OFF command,
            // and the same dimmed, touch-consuming overlay is shown.
            if (operateMode == 2) {                                     // away mode
                btnGoOut.setSelected(true);
                if(Layout_hidden_window!=null){
                    Layout_hidden_window.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    Layout_hidden_window.setBackgroundColor(Color.argb(150, 0, 0, 0));
                    Layout_hidden_window.setVisibility(View.VISIBLE);
                }
            }

            Spinner spinner = (Spinner) findViewById(R.id.spinner1);
            // A new detector replaces any earlier one on every refresh; single-room homes keep
            // whatever detector already existed, which is null on the first run.
            if(homeStates.roomType == HomeStates.RoomType.RoomEtc2nd && homeStates.roomCnt > 1){
                gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                    private static final int SWIPE_THRESHOLD = 100;
                    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Checked again at fling time because homeStates can change after the
                        // detector was built.
                        if(homeStates.roomType != HomeStates.RoomType.RoomEtc2nd || homeStates.roomCnt <= 1)
                            return false;

                        try {
                            float diffY = e2.getY() - e1.getY();
                            float diffX = e2.getX() - e1.getX();

                            // A horizontal swipe switches to the previous or next room
                            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                // Swipe right selects the previous room with wrap-around: with 3
                                // rooms at position 0, (0 - 1 + 3) % 3 = 2. Swipe left adds one
                                // instead: from position 2, (2 + 1 + 3) % 3 = 0. The listener set
                                // in onCreate then updates roomSelectedIdx and redraws.
                                if (diffX > 0) {
                                    spinner.setSelection(((spinner.getSelectedItemPosition() - 1) + spinner.getCount())%spinner.getCount());
                                } else {
                                    spinner.setSelection(((spinner.getSelectedItemPosition() + 1) + spinner.getCount())%spinner.getCount());
                                }
                                return true;
                            } else {
                                // Flings that are not clearly horizontal, or are too short or too
                                // slow, also return true; dispatchTouchEvent ignores the result
                                // either way.
                                return true;
                            }
                        } catch (Exception e) {
                            // Any exception in the fling handling is printed and the fling is
                            // reported as unhandled.
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
            }
        }

        // Only the repeat hour and minute are read here; the label passes minute first, then hour,
        // to the reserve_repeate_hour format.
        int hour = roomState.repeatReserveHour;
        int minute = roomState.repeatReserveMinu;

        String dateStr = String.format(getString(R.string.reserve_repeate_hour),minute,hour);
        TextView timeText = (TextView) findViewById(R.id.txt_time);
        timeText.setText(dateStr);
        timeText.setTextColor(Color.DKGRAY);

        // currentMode 5 swaps in the reserve_repeate_hour_work text and shows it in orange
        // (255,167,0) instead of dark grey.
        if(roomState.currentMode == 5){
            dateStr = String.format(getString(R.string.reserve_repeate_hour_work),minute,hour);
            timeText.setText(dateStr);
            timeText.setTextColor(Color.rgb(255,167,0));
        }

        // Zero-padded, e.g. 7 becomes "07"; the +/- and save handlers parse these fields back with
        // Integer.parseInt, which reads "07" as 7.
        dateStr = String.format("%02d",hour);
        TextView clockText = (TextView) findViewById(R.id.Text_RepeatTime);
        clockText.setText(dateStr);

        dateStr = String.format("%02d",minute);
        clockText = (TextView) findViewById(R.id.Text_RepeatMinute);
        clockText.setText(dateStr);
    }

    /**
     * Serves both the back button and the save button, told apart by view id.
     */
    public void btnClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }

        if (v.getId() == R.id.Btn_Repeat_save) {
            TextView text_h = (TextView) findViewById(R.id.Text_RepeatTime);
            TextView text_s = (TextView) findViewById(R.id.Text_RepeatMinute);
            // What gets saved is what the digit fields show, including unsaved +/- changes, not
            // the values held in roomState.
            final String hourstr = (String) text_h.getText();
            final String minstr = (String) text_s.getText();
            String message = String.format(getString(R.string.reserve_repeate_dialog),hourstr,minstr);
            AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
            builder.setTitle(R.string.reserve_repeate_control);
            builder.setMessage(message);
            // On OK the reservation goes through every non-null sender: commands1st with room byte
            // 1, and commands2nd with the selected room's id and cmd set to -50. Message 2 reaches
            // the handler after 100 ms, and updateTimer is scheduled 600000 ms (10 minutes) later.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

                    int hour = Integer.parseInt(hourstr);
                    int min = Integer.parseInt(minstr);
                    if(commands1st != null)
                    {
                        commands1st.activity = RemoteReserveRepeat.this;
                        commands1st.submitReserve(Commands.CMD_OPERATEMODE_REPEAT_RESERVE, (byte) 1,hour,min);
                    }
                    if(commands2nd != null)
                    {
                        // The room id comes from room[] at the spinner's index, narrowed to a
                        // byte.
                        byte roomID =  (byte) room[roomSelectedIdx];
                        commands2nd.activity = RemoteReserveRepeat.this;
                        commands2nd.cmd = -50;
                        commands2nd.submitReserve(Commands2nd.CMD_OPERATEMODE_REPEAT_RESERVE, roomID, hour, min);
                    }
                    m_CommonHandler.postDelayed(updateTimer, 600000L);
                }
            });
            builder.setNegativeButton(R.string.cancle, null);
            // Not cancelable, so only OK or cancel closes the dialog.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Runs the base handling first. Then, 10 ms later on m_CommonHandler, a RoomEtc2nd home
     * re-registers with commands2nd and redraws, while any other home type closes this screen.
     */
    public void OnReceived(byte[] data,String result) {
        super.OnReceived(data, result);
        m_CommonHandler.postDelayed(new Runnable(){
            public void run(){
                if(homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
                    if(commands2nd != null){
                        commands2nd.activity = RemoteReserveRepeat.this;
                    }
                    refreshUI();
                }else{
                    finish();
                }
            }
        }, 10);
    }

    /* Toggles away mode after confirmation */
    public void onGoOut(View v) {
        ImageButton btnGoOut = (ImageButton) findViewById(R.id.btn_heat_goOut);
        // The button's selected state sets the direction: selected (set by refreshUI in mode 2)
        // sends GOOUT_OFF, otherwise GOOUT_ON, and the dialog title and message follow the same
        // test.
        final byte command = btnGoOut.isSelected() ? Commands.CMD_OPERATEMODE_GOOUT_OFF : Commands.CMD_OPERATEMODE_GOOUT_ON;
        AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
        builder.setTitle(btnGoOut.isSelected() ? R.string.heat_out_title_off : R.string.heat_out_title_on);
        builder.setMessage(btnGoOut.isSelected() ? R.string.heat_out_content_off : R.string.heat_out_content_on);
        // Sends through each non-null sender as the save handler does: commands1st targets room
        // byte 1, commands2nd the selected room with cmd -50; the same handler message and
        // 10-minute updateTimer follow.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
                if(commands1st != null)
                {
                    commands1st.activity = RemoteReserveRepeat.this;
                    commands1st.setCommand(command, (byte) 1);
                }
                if(commands2nd != null)
                {
                    commands2nd.activity = RemoteReserveRepeat.this;
                    commands2nd.cmd = -50;
                    commands2nd.setCommand(command, (byte) room[roomSelectedIdx]);
                }
                m_CommonHandler.postDelayed(updateTimer, 600000L);
            }
        });
        builder.setNegativeButton(R.string.cancle, null);
        builder.setCancelable(false);
        builder.show();
    }

    /* Toggles power after confirmation */
    public void onPower(View v) {
        ImageView btnPower = (ImageView)findViewById(R.id.btn_heat_power);
        // After refreshUI the power button is selected in every mode except 1, so it sends
        // POWER_OFF there and POWER_ON in mode 1; the title and message use the same state.
        final byte command = btnPower.isSelected() ? Commands.CMD_OPERATEMODE_POWER_OFF : Commands.CMD_OPERATEMODE_POWER_ON;
        AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
        builder.setTitle(btnPower.isSelected() ? R.string.heat_power_title_off: R.string.heat_power_title_on);
        builder.setMessage(btnPower.isSelected() ? R.string.heat_power_content_off: R.string.heat_power_content_on);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

                if(commands1st != null)
                {
                    commands1st.activity = RemoteReserveRepeat.this;
                    commands1st.setCommand(command, (byte) 1);
                }
                if(commands2nd != null)
                {
                    commands2nd.activity = RemoteReserveRepeat.this;
                    commands2nd.cmd = -50;
                    commands2nd.setCommand(command, (byte) room[roomSelectedIdx]);
                }
                m_CommonHandler.postDelayed(updateTimer, 600000L);
            }
        });
        builder.setNegativeButton(R.string.cancle, null);
        builder.setCancelable(false);
        builder.show();
    }

    /* Increments the repeat hour, wrapping back to 1 */
    public void left_plus(View v) {
        TextView text = (TextView) findViewById(R.id.Text_RepeatTime);
        String txtTime = (String) text.getText();
        int intTime = Integer.parseInt(txtTime);
        intTime++;
        // The range is 1–24 for RoomEtc2nd and 1–12 otherwise: 24 + 1 = 25 wraps to 1 and 12 + 1 =
        // 13 wraps to 1. A starting 0 simply becomes 1.
        if(homeStates.roomType == HomeStates.RoomType.RoomEtc2nd){
            if(intTime>=25)intTime=1;
        }else{
            if(intTime>=13)intTime=1;
        }
        txtTime = String.format("%02d",intTime);
        text.setText(txtTime);
        text.invalidate();
    }

    /* Decrements the repeat hour, wrapping to the maximum */
    public void left_minus(View v) {
        TextView text = (TextView) findViewById(R.id.Text_RepeatTime);
        String txtTime = (String) text.getText();
        int intTime = Integer.parseInt(txtTime);
        intTime--;
        // Going below 1 wraps to the top of the range: 1 - 1 = 0 becomes 24 for RoomEtc2nd and 12
        // otherwise.
        if(homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
            if(intTime<=00)intTime=24;
        }else{
            if(intTime<=00)intTime=12;
        }
        txtTime = String.format("%02d", intTime);
        text.setText(txtTime);
        text.invalidate();
    }

    /* Increases the repeat minutes in steps of 10 */
    public void right_plus(View v) {
        TextView text = (TextView) findViewById(R.id.Text_RepeatMinute);
        String txtTime = (String) text.getText();
        int intTime = Integer.parseInt(txtTime);
        intTime += 10;
        // Only 60 wraps, to 10, so repeated presses cycle 10, 20, 30, 40, 50, and a starting 00
        // becomes 10.
        if(intTime==60)intTime=10;
        txtTime = String.format("%02d", intTime);
        text.setText(txtTime);
        text.invalidate();
    }

    /* Decreases the repeat minutes in steps of 10 */
    public void right_minus(View v) {
        TextView text = (TextView) findViewById(R.id.Text_RepeatMinute);
        String txtTime = (String) text.getText();
        int intTime = Integer.parseInt(txtTime);
        intTime -= 10;
        // Anything at or below zero wraps to 50: 10 - 10 = 0 becomes 50, and so does a starting 00
        // (0 - 10 = -10).
        if( intTime <= 00 )
        {
            intTime=50;
        }
        txtTime = String.format("%02d", intTime);
        text.setText(txtTime);
        text.invalidate();
    }

    /**
     * Feeds every touch to the swipe detector before normal dispatch, so flings are seen even when
     * they start on child views. The detector's return value is ignored and the event always
     * continues to the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}

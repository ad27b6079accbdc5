/*
 * Provides a form for creating or editing one weekly schedule entry: rooms, weekdays, operating
 * mode, temperature and time of day. onCreate builds the mode list from the homeStates capability
 * flags and wires the mode spinner, whose listener rebuilds the temperature spinner through
 * settingTempAdapter. In update mode, onReceived copies the passed Schedule into the controls, and
 * its isReceived flag makes the next mode selection use the stored temperature. btnClick turns the
 * selected rooms and days into bitmasks and converts the time to 24-hour form, then rejects
 * clashes with existing entries and, after confirmation, submits the whole schedule list through
 * commands2nd. The server reply arrives in OnReceived, which either refreshes through remoteMains
 * or closes the screen.
 */
package com.kd.SmartTokRus.activity.tabs.reserve;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.CustomBroadcastReceiver;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.contents.Schedule;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class RemoteReserveWeeklyDetail extends BaseActivity {

    /**
     * REGIST appends a new entry and UPDATE replaces the entry whose idx matches; onCreate chooses
     * UPDATE when the "WeeklySubmitType" extra is positive.
     */
    public enum WeeklySubmitType {
        REGIST,
        UPDATE
    }

    /**
     * Set just before the schedule list is submitted, so OnReceived can tell the reply to that
     * submit apart from any other reply, which closes the screen instead.
     */
    private boolean isRequested = false;
    private WeeklySubmitType submitType = WeeklySubmitType.REGIST;
    private CustomBroadcastReceiver dataReceiveReceiver;

    private ArrayAdapter<String> modeAdapter = null;
    private ArrayAdapter<String> tempAdapter = null;

    /**
     * modes and value are parallel lists: modes holds the labels shown in spinner1, and value at
     * the same index holds the mode code written to schedule.mode, so selectedModeIdx indexes
     * both.
     */
    private ArrayList<String> modes = new ArrayList<>();
    private ArrayList<Integer> value = new ArrayList<>();
    private ArrayList<String> temps = new ArrayList<>();
    private int selectedModeIdx = 0;
    /**
     * Holds the temperature in display units (the stored value halved), or the hot water level 1
     * to 3 when hotwaterUnit is 4; btnClick converts it back when saving.
     */
    private int selectedTemp = 0;
    private Schedule schedule = new Schedule();
    /**
     * Raised by onReceived so that the next mode selection takes its temperature from the loaded
     * schedule rather than from the current device state; the listener clears it after one use.
     */
    private boolean isReceived = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_reserve_weekly_detail);

        // Without extras, or with a WeeklySubmitType of 0, the screen stays in REGIST mode with a
        // blank Schedule; any positive value loads the parcelled Schedule to edit.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getInt("WeeklySubmitType", 0) > 0){
                submitType = WeeklySubmitType.UPDATE;
                schedule = extras.getParcelable("Schedule");
            }
        }

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);

        TextView titleView = (TextView) findViewById(R.id.txt_model_title);
        titleView.setTextSize(16);
        titleView.setText(R.string.reserve_weekly_data_title);

        Button right_btn = (Button) findViewById(R.id.btn_right);
        right_btn.setBackground(ContextCompat.getDrawable(activity, R.drawable.login_common_black_btn_click));
        right_btn.setText(this.getString(R.string.save));

        // room 버튼 갯수
        int[] rooms = {
                R.id.living_room, R.id.room1, R.id.room2, R.id.room3,
                R.id.room4, R.id.room5, R.id.room6, R.id.room7
        };

        // Buttons at or past roomCnt are hidden; for example, roomCnt 3 hides room3 through room7.
        // INVISIBLE keeps their space in the layout.
        for (int i = 0; i < rooms.length; i++) {
            if (i >= homeStates.roomCnt) {
                findViewById(rooms[i]).setVisibility(View.INVISIBLE);
            }
        }

        // modes -- start
        if (homeStates.insideHeatUnit != 1) {
            // Each offered mode appends its label and its code together, in a fixed order, so the
            // two lists stay aligned; a mode is left out when its homeStates flag does not allow
            // it.
            modes.add(getString(R.string.modes_01));
            value.add(5);
        }
        if (homeStates.ondolHeatUnit != 1) {
            modes.add(getString(R.string.modes_02));
            value.add(6);
        }
        if (homeStates.usableGoout == 2) {
            modes.add(getString(R.string.modes_03));
            value.add(4);
        }
        if (homeStates.usableOnlyHotwater == 2) {
            modes.add(getString(R.string.modes_04));
            value.add(10);
        }
        if (homeStates.usablePower == 2) {
            modes.add(getString(R.string.modes_05_1));
            value.add(1);
        }
        // modes -- end

        // 방 선택
        LinearLayout layout = findViewById(R.id.lly_room);
        // The room row is shown only for RoomEtc2nd homes; btnClick demands a room only in that
        // case.
        layout.setVisibility(View.GONE);
        if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
            layout.setVisibility(View.VISIBLE);
        }

        // handle mode change --start
        selectedTemp = homeStates.insideHeatTemp / 2;
        // Initial value only; the mode listener overwrites selectedTemp as soon as a mode is
        // reported.
        Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedModeIdx = position;
                // Maps the spinner position back to the mode code through the parallel value list.
                int mode = value.get(selectedModeIdx);
                int _selectedTemp = 0;
                int max;
                int min;

                Button room_01 = findViewById(R.id.room1);
                Button room_02 = findViewById(R.id.room2);
                Button room_03 = findViewById(R.id.room3);
                Button room_04 = findViewById(R.id.room4);
                Button room_05 = findViewById(R.id.room5);
                Button room_06 = findViewById(R.id.room6);
                Button room_07 = findViewById(R.id.room7);

                Drawable bg_room_01 = room_01.getBackground();
                Drawable bg_room_02 = room_02.getBackground();
                Drawable bg_room_03 = room_03.getBackground();
                Drawable bg_room_04 = room_04.getBackground();
                Drawable bg_room_05 = room_05.getBackground();
                Drawable bg_room_06 = room_06.getBackground();
                Drawable bg_room_07 = room_07.getBackground();

                // Hot water mode (code 10) deselects and disables room1 to room7 and dims their
                // backgrounds to alpha 100, leaving only the living room usable; every other mode
                // re-enables them at full alpha 255.
                if (value.get(selectedModeIdx) == 10) {
                    room_01.setSelected(false);
                    room_01.setEnabled(false);
                    bg_room_01.setAlpha(100);

                    room_02.setSelected(false);
                    room_02.setEnabled(false);
                    bg_room_02.setAlpha(100);

                    room_03.setSelected(false);
                    room_03.setEnabled(false);
                    bg_room_03.setAlpha(100);

                    room_04.setSelected(false);
                    room_04.setEnabled(false);
                    bg_room_04.setAlpha(100);

                    room_05.setSelected(false);
                    room_05.setEnabled(false);
                    bg_room_05.setAlpha(100);

                    room_06.setSelected(false);
                    room_06.setEnabled(false);
                    bg_room_06.setAlpha(100);

                    room_07.setSelected(false);
                    room_07.setEnabled(false);
                    bg_room_07.setAlpha(100);
                } else {
                    room_01.setEnabled(true);
                    room_02.setEnabled(true);
                    room_03.setEnabled(true);
                    room_03.setEnabled(true);
                    room_04.setEnabled(true);
                    room_05.setEnabled(true);
                    room_06.setEnabled(true);
                    room_07.setEnabled(true);

                    bg_room_01.setAlpha(255);
                    bg_room_02.setAlpha(255);
                    bg_room_03.setAlpha(255);
                    bg_room_04.setAlpha(255);
                    bg_room_05.setAlpha(255);
                    bg_room_06.setAlpha(255);
                    bg_room_07.setAlpha(255);
                }

                // Chooses the temperature range and the default value per mode. Code 5 uses the
                // selected room's heating temperature, code 6 uses the ondol settings and code 10
                // uses the hot water settings, all halved. Any other code ends with min = max = 0.
                if (mode == 5) {
                    _selectedTemp = homeStates.getRoomState(roomSelectedIdx).insideHeatTemp / 2;
                    min = homeStates.insideHeatMin / 2;
                    max = homeStates.insideHeatMax / 2;
                } else {
                    min = 0;
                    max = 0;
                }

                if (mode == 6) {
                    _selectedTemp = homeStates.ondolHeatTemp / 2;
                    min = homeStates.ondolHeatMin / 2;
                    max = homeStates.ondolHeatMax / 2;
                }

                if (mode == 10) {
                    _selectedTemp = homeStates.getRoomState(roomSelectedIdx).hotwaterTemp / 2;
                    min = homeStates.hotwaterMin / 2;
                    max = homeStates.hotwaterMax / 2;
                    // With hotwaterUnit 4, hot water is set by level 1 to 3 instead of by
                    // temperature, and the default level is 1.
                    if ( homeStates.hotwaterUnit == 4) {
                        _selectedTemp = 1;
                        min = 1;
                        max = 3;
                    }
                }


                // The stored temperature is used only once after onReceived: a hot water level is
                // taken as is, and any other temperature is halved, so a stored 44 becomes 22.
                if (isReceived) {

                    isReceived = false;

                    if (value.get(selectedModeIdx) == 10 && homeStates.hotwaterUnit == 4) {
                        selectedTemp = schedule.temp;
                    } else {
                        selectedTemp = schedule.temp / 2;
                    }

                } else {
                    selectedTemp = _selectedTemp;
                }


                // Builds one label per value from min to max, and index records where selectedTemp
                // falls. For example, min 20, max 30 and selectedTemp 22 give 11 labels with index
                // 2. A value outside the range leaves index at 0.
                String[] temp = new String[max - min + 1];

                int index = 0;
                for (int i = min; i < max + 1; i++) {
                    temp[i - min] = String.format("%d", i);
                    if (i == selectedTemp) {
                        index = i - min;
                    }
                }

                // Modes 1 and 4 carry no temperature, so a single "-" entry replaces the range;
                // settingTempAdapter then disables the spinner.
                if (mode == 1 || mode == 4) {
                    temp = new String[]{"-"};
                }

                temps = new ArrayList<String>(Arrays.asList(temp));
                settingTempAdapter(temp, index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listener is attached before the adapter, so the selection the spinner reports after
        // the adapter is set already fills the temperature spinner.
        modeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, modes);
        modeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown3);
        spinner1.setAdapter(modeAdapter);
        // handle mode change --end

        if (submitType == WeeklySubmitType.UPDATE) {
            onReceived();
        }

        // Created here but registered only in OnReceived after a submit. On ACTION_DATA_RECEIVED
        // it posts message 3 after 100 ms, and it unregisters itself after any broadcast, so each
        // registration handles a single broadcast.
        dataReceiveReceiver = new CustomBroadcastReceiver(this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_DATA_RECEIVED.equals(intent.getAction())) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                }
                // 브로드케스트 중복 실행 방지
                dataReceiveReceiver.unregisterReceiver();
            }
        };
    }

    /**
     * Copies schedule into the controls: room and day buttons from bitmasks, the mode spinner from
     * the mode code, and the clock fields from the 24-hour time.
     */
    private void onReceived() {
        isReceived = true;
        int _selectedHour = 12;
        byte _selectedMinu = 0;

        int[] rooms = {
                R.id.living_room, R.id.room1, R.id.room2, R.id.room3,
                R.id.room4, R.id.room5, R.id.room6, R.id.room7
        };

        // 방 비트 마스크
        byte[] roomCodes = {1, 2, 4, 8, 16, 32, 64, -128};

        // 1. roomType == RoomEtc2nd 인 경우만 처리
        if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
            // Room bits are applied only for RoomEtc2nd homes, which are the only homes that show
            // the room row.
            for (int i = 0; i < roomCodes.length; i++) {
                if ((schedule.num & roomCodes[i]) == roomCodes[i]) {
                    findViewById(rooms[i]).setSelected(true);
                }
            }
        }

        // 2. day 선택
        int[] days = {
                R.id.sun, R.id.mon, R.id.tues, R.id.wed,
                R.id.thurs, R.id.fri, R.id.sat
        };

        // 요일 비트 마스크 (일~토)
        byte[] dayCodes = {1, 2, 4, 8, 16, 32, 64};

        // Bit 0 is Sunday and bit 6 is Saturday; a week value of 65 (1 + 64) selects Sunday and
        // Saturday.
        for (int i = 0; i < dayCodes.length; i++) {
            if ((schedule.week & dayCodes[i]) == dayCodes[i]) {
                findViewById(days[i]).setSelected(true);
            }
        }

        // 3. mode 처리
        for (int i = 0; i < value.size(); i++) {
            // The first offered mode whose code matches is selected. If schedule.mode is not among
            // the offered modes, the spinner keeps its current position and isReceived stays
            // raised.
            if (schedule.mode == value.get(i)) {
                selectedModeIdx = i;
                Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
                spinner1.setSelection(selectedModeIdx);
                break;
            }
        }

        // 4. timer 설정
        _selectedHour = schedule.hour;

        TextView dayText = (TextView) findViewById(R.id.Text_RepeatDay);
        // Converts the 24-hour time to a 12-hour clock: 0 shows as 12 AM, 1 to 11 as AM, 12 as 12
        // PM, and 13 to 23 as 1 to 11 PM, so 18 shows as 06 PM.
        if (_selectedHour == 0) {
            _selectedHour = 12;
            dayText.setText(R.string.reserve_circle_am);
        } else if (_selectedHour >= 12) {
            dayText.setText(R.string.reserve_circle_pm);
            if(_selectedHour != 12) {
                _selectedHour %= 12;
            } else {
                _selectedHour =12;
            }
        } else {
            dayText.setText(R.string.reserve_circle_am);
        }

        ((TextView) findViewById(R.id.Text_RepeatTime)).setText(String.format("%02d", _selectedHour));
        // Minutes are shown with two digits, which btnClick parses back as is.
        _selectedMinu = schedule.minu;
        ((TextView) findViewById(R.id.Text_RepeatMinute)).setText(String.format("%02d", _selectedMinu));

    }

    /**
     * Appends the degree suffix to each numeric label in place, which also alters the caller's
     * array; "-" stays bare. The item listener reverses this by stripping the suffix before
     * parsing. For hot water levels it uses position + 1 instead. A label that fails to parse,
     * such as "-", is ignored and leaves selectedTemp unchanged.
     */
    private void settingTempAdapter(String[] temp, int extraIdx) {

        for (int i = 0; i < temp.length; i++) {
            if (!"-".equals(temp[i])) {
                temp[i] = temp[i] + getString(R.string.degree);
            }
        }

        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
        final String[] tempTemp = temp;

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    if ( value.get(selectedModeIdx) == 10 && homeStates.hotwaterUnit == 4) {
                        selectedTemp = position + 1;
                    } else {
                        String temp = tempTemp[position].replaceAll(RemoteReserveWeeklyDetail.this.getString(R.string.degree),"");
                        selectedTemp = Integer.parseInt(temp);
                    }

                } catch (NumberFormatException ne) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // For hot water levels, the adapter shows the first hotwaterMax names from the
        // hotwater_level array instead of the numeric labels; this needs the array to hold at
        // least hotwaterMax entries.
        if (value.get(selectedModeIdx) == 10 && homeStates.hotwaterUnit == 4) {

            int tempLength = homeStates.hotwaterMax;
            String[] newTemp = new String[homeStates.hotwaterMax];

            String[] tempLevel = getResources().getStringArray(R.array.hotwater_level);
            for (int i = 0; i < tempLength; i++) {
                newTemp[i] = tempLevel[i];
            }

            tempAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, newTemp);
        } else {
            tempAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, temp);
        }

        tempAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner2.setAdapter(tempAdapter);
        // extraIdx is the position the caller computed for selectedTemp, so the current value
        // appears preselected.
        spinner2.setSelection(extraIdx);

        // A single-entry list, such as the "-" of modes 1 and 4, cannot be changed, so the spinner
        // is disabled. The check uses the numeric array even when the level names are shown.
        if (temp.length == 1) {
            spinner2.setEnabled(false);
        } else {
            spinner2.setEnabled(true);
        }
    }

    /**
     * Toggles the label between AM and PM; day_minus calls it because there are only two states.
     */
    public void day_plus(View view) {
        TextView dayText = (TextView) findViewById(R.id.Text_RepeatDay);
        String day = dayText.getText().toString();
        if (getString(R.string.reserve_circle_am).equals(day)) {
            dayText.setText(R.string.reserve_circle_pm);
        } else {
            dayText.setText(R.string.reserve_circle_am);
        }
    }

    public void day_minus(View view) {
        day_plus(view);
    }

    /**
     * Steps the hour on a 12-hour dial, wrapping 12 to 1; left_minus wraps 1 to 12. The label must
     * hold a plain number for the parse to succeed.
     */
    public void left_plus(View view) {
        TextView hourText = (TextView) findViewById(R.id.Text_RepeatTime);
        int h = Integer.parseInt((String) hourText.getText());
        h++;
        if (h >= 13) h = 1;

        hourText.setText(String.format("%02d", h));
        hourText.invalidate();
    }

    public void left_minus(View view) {
        TextView hourText = (TextView) findViewById(R.id.Text_RepeatTime);
        int h = Integer.parseInt((String) hourText.getText());
        h--;
        if (h <= 0) h = 12;

        hourText.setText(String.format("%02d", h));
        hourText.invalidate();
    }

    /**
     * Steps the minute, wrapping 59 to 00; right_minus wraps 00 to 59.
     */
    public void right_plus(View view) {
        TextView minText = (TextView) findViewById(R.id.Text_RepeatMinute);
        int h = Integer.parseInt((String) minText.getText());
        h++;
        if (h == 60) h = 0;

        minText.setText(String.format("%02d", h));
        minText.invalidate();
    }

    public void right_minus(View view) {
        TextView minText = (TextView) findViewById(R.id.Text_RepeatMinute);
        int h = Integer.parseInt((String) minText.getText());
        h--;
        if (h < 0) h = 59;

        minText.setText(String.format("%02d", h));
        minText.invalidate();
    }

    /**
     * A button's selected state is the only record of a room or day choice; btnClick and
     * onReceived read and write it directly.
     */
    public void perform_action(View v) {
        v.setSelected(!v.isSelected());
    }

    /**
     * Dispatches on the clicked view: the left button closes the screen, the right button
     * validates and saves, all_room selects every room shown, and any other view toggles its
     * selected state.
     */
    public void btnClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left) {
            this.finish();

        } else if (viewId == R.id.btn_right) {
            // New entries are refused once 40 schedules exist; updates are not limited.
            if (submitType == WeeklySubmitType.REGIST && homeStates.schedules.size() >= 40) {
                alert(getString(R.string.reserve_weekly_count));
                return;
            }

            // Every save marks the entry with enable value 2, whether new or edited.
            schedule.enable = 2;

            byte sum = 0;
            int[] rooms = {
                    R.id.living_room, R.id.room1, R.id.room2, R.id.room3,
                    R.id.room4, R.id.room5, R.id.room6, R.id.room7
            };

            byte[] roomCodes = {1, 2, 4, 8, 16, 32, 64, -128};

            boolean roomSelected = false;
            // Adds the code of each selected room; the codes are distinct bits, so the sum is a
            // bitmask. For example, the living room and room3 give 1 + 8 = 9, and room7's -128
            // sets the top bit of the byte.
            for (int i = 0; i < roomCodes.length; i++) {
                if (findViewById(rooms[i]).isSelected()) {
                    sum += roomCodes[i];
                }
            }

            // A room selection is required only when the room row is visible.
            if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
                roomSelected = true;
            }

            if (roomSelected && sum == 0) {
                alert(getString(R.string.popup_msg_week_select_room));
                return;
            }

            byte mode = value.get(selectedModeIdx).byteValue();
            schedule.num = sum;
            schedule.mode = mode;

            // Converts back to stored units: a hot water level is kept as is, and any other
            // temperature is doubled, so 22 becomes 44.
            if (value.get(selectedModeIdx) == 10 && homeStates.hotwaterUnit == 4) {
                schedule.temp = (byte) selectedTemp;
            } else {
                schedule.temp = (byte) (selectedTemp * 2);
            }

            TextView hourText = (TextView) findViewById(R.id.Text_RepeatTime);
            int selectedHour = Integer.parseInt((String) hourText.getText());
            String _amPm = ((TextView) findViewById(R.id.Text_RepeatDay)).getText().toString();
            String AM = getString(R.string.reserve_circle_am);
            String PM = getString(R.string.reserve_circle_pm);
            // Converts the 12-hour clock to 24 hours: 12 AM becomes 0, 1 to 11 PM become 13 to 23,
            // and 12 PM stays 12. The modulo keeps the result within 0 to 23.
            if (AM.equals(_amPm) && selectedHour == 12) {
                selectedHour = 0;
            } else if (PM.equals(_amPm) && selectedHour != 12) {
                selectedHour = selectedHour + 12;
                selectedHour %= 24;
            }
            schedule.hour = (byte) selectedHour; //시간 24시기준
            TextView minuteText = (TextView) findViewById(R.id.Text_RepeatMinute);
            int selectedMinu = Integer.parseInt((String) minuteText.getText()); //분단위
            schedule.minu = (byte) selectedMinu; //분단위

            // 요일 처리
            int[] days = {
                    R.id.sun, R.id.mon, R.id.tues, R.id.wed,
                    R.id.thurs, R.id.fri, R.id.sat
            };

            String[] dayNames = {
                    getString(R.string.sun), getString(R.string.mon), getString(R.string.tues), getString(R.string.wed),
                    getString(R.string.thurs), getString(R.string.fri), getString(R.string.sat)
            };

            byte[] dayCodes = {1, 2, 4, 8, 16, 32, 64};

            sum = 0;
            String selectedDays = "";

            // Builds the day bitmask and a comma-separated list of day names for the message;
            // Monday and Wednesday give week 10.
            for (int i = 0; i < dayCodes.length; i++) {
                if (findViewById(days[i]).isSelected()) {
                    sum += dayCodes[i];

                    if (!"".equals(selectedDays)) {
                        selectedDays += ", " + dayNames[i];
                    } else {
                        selectedDays += dayNames[i];
                    }
                }
            }

            schedule.week = sum;


            // At least one day is required; the day mask is already stored on schedule when this
            // check fails.
            if ("".equals(selectedDays)) {
                alert(getString(R.string.popup_msg_week_select_day));
                return;
            }

            // 같은 시간대에 방과 요일이 겹치는 예약이 있는지 확인
            for (Schedule s : homeStates.schedules) {

                // Only entries at the same hour and minute can clash, and when updating, the entry
                // being edited is skipped by its idx.
                if ((submitType == WeeklySubmitType.UPDATE && schedule.idx == s.idx) || schedule.hour != s.hour || schedule.minu != s.minu) continue;

                byte[] roomCode = {1, 2, 4, 8, 16, 32, 64, -128};

                boolean isRoomSame = false;
                // Two entries clash when they share a room bit, or always when the home is not
                // RoomEtc2nd, and they also share a day bit.
                if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
                    for (byte code : roomCode) {
                        if ((schedule.num & code) == code && (s.num & code) == code) {
                            isRoomSame = true;
                            break;
                        }
                    }
                } else {
                    isRoomSame = true;
                }

                if (isRoomSame) {
                    for (byte code : dayCodes) {
                        if ((schedule.week & code) == code && (s.week & code) == code) {
                            alert(getString(R.string.already_check));
                            return;
                        }
                    }
                }
            }


            String title = getString(R.string.reserve_weekly_data);
            String msg = getString(R.string.popup_msg_week_save);
            String _selectedTemp = String.valueOf(selectedTemp);
            // For hot water levels, the message shows the level name instead of a number; a level
            // of 0 is raised to 1 so the array index stays valid.
            if (value.get(selectedModeIdx) == 10 && homeStates.hotwaterUnit == 4) {
                String[] tempLevel = getResources().getStringArray(R.array.hotwater_level);

                if(selectedTemp == 0) {
                    selectedTemp  =1;
                }

                _selectedTemp = tempLevel[selectedTemp - 1];
            }

            // Modes 1 and 4 use a message without temperature. The hour and minute are read again
            // from the labels so the message shows 12-hour values rather than the 24-hour hour.
            if (schedule.mode == 1 || schedule.mode == 4) {
                msg = getString(R.string.popup_msg_week_save2);
                selectedHour = Integer.parseInt((String) hourText.getText());
                selectedMinu = Integer.parseInt((String) minuteText.getText());
                msg = String.format(msg, modes.get(selectedModeIdx), _amPm, selectedHour, selectedMinu, selectedDays);
            } else {
                String selectedTempScale = _selectedTemp + getString(R.string.degree);
                if (value.get(selectedModeIdx) == 10 && homeStates.hotwaterUnit == 4) {
                    // Removes the "℃" sign, since a level name is not a temperature.
                    selectedTempScale = selectedTempScale.replace("℃", "").trim();
                }
                selectedHour = Integer.parseInt((String) hourText.getText());
                selectedMinu = Integer.parseInt((String) minuteText.getText());
                msg = String.format(msg, modes.get(selectedModeIdx), selectedTempScale, _amPm, selectedHour, selectedMinu, selectedDays);
            }

            // On confirm, the current list is copied, then the edited entry replaces the item with
            // the same idx at its position, or a new entry is appended. The whole list is then
            // submitted with cmd -50, and updateTimer is posted to run after 600000 ms.
            confirm(title, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<Schedule> schedules = new ArrayList<>();
                    for (Schedule item : homeStates.schedules) {
                        schedules.add(item);
                    }

                    if (submitType != WeeklySubmitType.REGIST) {

                        for (int i = 0; i < schedules.size(); i++) {
                            if (schedules.get(i).idx == schedule.idx) {
                                schedules.remove(i);
                                schedules.add(i, schedule);
                                break;
                            }
                        }

                    } else {
                        schedules.add(schedule);
                    }

                    isRequested = true;
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
                    commands2nd.activity = RemoteReserveWeeklyDetail.this;
                    commands2nd.cmd = -50;
                    commands2nd.submitSchedule(Commands2nd.CMD_OPERATEMODE_SCHEDULES, schedules);
                    m_CommonHandler.postDelayed(updateTimer, 600000L);
                }
            }, null);

        } else if (viewId == R.id.all_room) {
            //모두선택
            int[] rooms = {
                    R.id.living_room, R.id.room1, R.id.room2, R.id.room3,
                    R.id.room4, R.id.room5, R.id.room6, R.id.room7
            };

            int mode = value.get(selectedModeIdx);
            if (mode == 10) {
                for (int i = 1; i < rooms.length; i++) {
                    if (i < BaseActivity.homeStates.roomCnt) {
                        findViewById(rooms[i]).setSelected(false);
                    }
                }
            }

            for (int i = 0; i < rooms.length; i++) {
                if (i < BaseActivity.homeStates.roomCnt) {
                    findViewById(rooms[i]).setSelected(true);
                    // 온수 모드는 거실만 선택
                    if (mode == 10 && i == 0) {
                        return;
                    }
                }
            }

        } else {
            v.setSelected(!v.isSelected());
        }
    }

    /**
     * A reply to a pending submit sends message 2 at once when remoteMains exists. After 100 ms it
     * re-registers the one-shot data receiver and asks remoteMains to refresh, and that broadcast
     * then posts message 3. Any other reply closes the screen.
     */
    @Override
    public void OnReceived(byte[] data, String result) {
        super.OnReceived(data, result);

        if (isRequested) {
            isRequested = false;
            if (remoteMains != null) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 0);
            }
            m_CommonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (remoteMains != null) {
                        dataReceiveReceiver.unregisterReceiver();
                        dataReceiveReceiver.registerReceiver(new IntentFilter(ACTION_DATA_RECEIVED));
                        commands2nd.activity = RemoteReserveWeeklyDetail.this;
                        remoteMains.onRefresh(null);
                    }
                }
            }, 100);

        } else {
            this.finish();
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver may still be registered after a submit, so it is released before the
        // activity goes away.
        if (dataReceiveReceiver != null) dataReceiveReceiver.unregisterReceiver();
        super.onDestroy();
    }
}

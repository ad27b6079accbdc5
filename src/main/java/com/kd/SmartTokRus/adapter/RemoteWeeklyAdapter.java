/*
 * Renders the RemoteReserveWeekly screen's schedule list, one row per Schedule. Each row shows a
 * 12-hour time, an on/off switch, a mode label, a temperature or hot-water level, the selected
 * weekdays and the rooms. The screen supplies the inflater, the per-row selection flags and the
 * resources. The switch writes back into the screen's own schedules list by position before
 * submitting it, so that list must line up with this adapter's list.
 */
package com.kd.SmartTokRus.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.reserve.RemoteReserveWeekly;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.contents.Schedule;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;

public class RemoteWeeklyAdapter extends BaseAdapter {
	private RemoteReserveWeekly activity;
	private ArrayList<Schedule> schedules;

	public void setDatas(ArrayList<Schedule> s) {
		schedules = s;
	}

	public RemoteWeeklyAdapter(RemoteReserveWeekly activity, ArrayList<Schedule> schedules) {
		this.activity = activity;
		this.schedules = schedules;
	}

	@Override
	public int getCount() {
        return schedules.size();
	}

	@Override
	public Object getItem(int i) {
		return schedules.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.row_reserve_weekly, null);
		}

		if (BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
			view.findViewById(R.id.rooms).setVisibility(View.VISIBLE);
		}

        final ToggleButton btnSwitch = (ToggleButton) view.findViewById(R.id.toggleButton1);

		// Selection state lives in the screen's isSelected list, indexed by the same position as
		// the schedule.
		boolean isSelected = activity.isSelected.get(position);
		view.findViewById(R.id.rowBack).setSelected(isSelected);

		final Schedule schedule = schedules.get(position);

		String t = String.format("%02d:%02d", schedule.hour, schedule.minu);
		TextView ampmView = ((TextView) view.findViewById(R.id.ampm));
		ampmView.setText(R.string.reserve_circle_am); // default

		// Hour 0 becomes 12 AM, hours 1 to 11 stay AM, and hour 12 stays 12 PM. Hours 13 to 23
		// drop by 12, so hour 13 minute 5 reads 01:05 PM.
		if (schedule.hour == (byte) 0) {
			t = String.format("%02d:%02d", 12, schedule.minu);
			ampmView.setText(R.string.reserve_circle_am);
		} else if (schedule.hour < (byte) 12) {
			t = String.format("%02d:%02d", schedule.hour, schedule.minu);
			ampmView.setText(R.string.reserve_circle_am);
		} else {
			t = String.format("%02d:%02d", schedule.hour == (byte) 12 ? 12 : schedule.hour % 12, schedule.minu);
			ampmView.setText(R.string.reserve_circle_pm);
		}
		((TextView) view.findViewById(R.id.time)).setText(t);


        // The switch is reset first because the row may be recycled. An enable value of 2 means
        // on, and any other value leaves it off.
        btnSwitch.setChecked(false);
        if (schedule.enable == (byte) 2) {
			btnSwitch.setChecked(true);
		}

		// Each bind replaces the previous listener, so the captured position is this row's current
		// one.
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ArrayList<Schedule> sche = activity.schedules;
				// This writes into the screen's schedules list, not this adapter's. It sets enable
				// to 2 or 1 from the switch's new state, marks a request as pending and submits
				// the whole list.
				sche.get(position).enable = (btnSwitch.isChecked() ? (byte) 2 : (byte) 1);
				activity.isRequested = true;
				activity.submitSchedule(sche);

			}
		});

		TextView modeView = (TextView) view.findViewById(R.id.mode);
		// Mode codes 1, 4, 5, 6 and 10 each map to a label. Other codes leave it blank.
		modeView.setText("");
		if (schedule.mode == (byte) 1) {
			modeView.setText(R.string.modes_05_1);
		}else if (schedule.mode == (byte) 4) {
			modeView.setText(R.string.modes_03);
		} else if (schedule.mode == (byte) 5) {
			modeView.setText(R.string.modes_01);
		} else if (schedule.mode == (byte) 6) {
			modeView.setText(R.string.modes_02);
		} else if (schedule.mode == (byte) 10) {
			modeView.setText(R.string.modes_04);
		}

		TextView tempView = (TextView) view.findViewById(R.id.temp);
		tempView.setText("");

		ImageView deg = (ImageView) view.findViewById(R.id.tempiCon);
		deg.setVisibility(View.INVISIBLE);

		// Temperature shows only for modes 5, 6 and 10. The stored value is halved before
		// formatting, so 44 gives 22 and 45 gives 22.5.
		boolean showDeg = (schedule.mode == 5 || schedule.mode == 6 || schedule.mode == 10);
		if (showDeg) {
			deg.setVisibility(View.VISIBLE);
			LogUtil.e("schedule.temp[" + schedule.temp + "]");
			String str = Utils.getDoubleString(1, schedule.temp / 2f);
			LogUtil.e("schedule.temp str[" + str + "]");
			// For mode 10 when hotwaterUnit is 4, temp is a 1-based level instead of degrees. A
			// temp of 3 shows the third hotwater_level entry, while 0 or 7 and up show nothing,
			// and the degree icon is hidden.
			if (schedule.mode == 10 && BaseActivity.homeStates.hotwaterUnit == 4) {
				if (schedule.temp > 0 && schedule.temp < 7) {
					str = activity.getResources().getStringArray(R.array.hotwater_level)[schedule.temp - 1];
				} else {
					str = "";
				}
				deg.setVisibility(View.INVISIBLE);
			}
			tempView.setText(str);
		}

		// Weekday bits run from Sunday at bit 0 to Saturday at bit 6, so week 65 (1 + 64) selects
		// Sunday and Saturday.
		int[] days = { R.id.sun, R.id.mon, R.id.tues, R.id.wed, R.id.thurs, R.id.fri, R.id.sat };
		byte[] bytes = { (byte) 1, (byte) 2, (byte) 4, (byte) 8, (byte) 16, (byte) 32, (byte) 64 };
		for (int i = 0; i < bytes.length; i++) {
			byte v = bytes[i];
			int id = days[i];

			View dayView = view.findViewById(id);
			dayView.setSelected(false);
			if ((schedule.week & v) == v) {
				dayView.setSelected(true);
			}
		}

		// Rooms use the same bit scheme: bit 0 is the living room and bits 1 to 7 are rooms 1 to
		// 7. For example, num 5 (1 + 4) shows the living room and room 2.
		int[] num = { R.id.living_room, R.id.room1, R.id.room2, R.id.room3, R.id.room4, R.id.room5, R.id.room6, R.id.room7, };
		byte[] numByte = { (byte) 1, (byte) 2, (byte) 4, (byte) 8, (byte) 16, (byte) 32, (byte) 64, (byte)128 };
		for (int i = 0; i < numByte.length; i++) {
			byte v = numByte[i];
			int id = num[i];
			View roomView = view.findViewById(id);
			roomView.setVisibility(View.INVISIBLE);
			if ((schedule.num & v) == v) {
				roomView.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

}

/*
 * Builds the reserve tab's menu from homeStates capability flags and roomState. It adds up to
 * three rows, for repeat, 24-hour and weekly reservations, each with detail text that shows only
 * for the active check mode. A tap opens the matching activity, chosen by the row's menu index.
 */
package com.kd.SmartTokRus.activity.tabs.reserve;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.common.RemoteBase;
import com.kd.SmartTokRus.adapter.RemoteReservesAdapter;
import com.kd.SmartTokRus.contents.RemoteReservesData;
import com.kd.SmartTokRus.server.HomeStates;

import java.util.ArrayList;

public class RemoteReserves extends RemoteBase {
	private ArrayList<RemoteReservesData> menus;
	private RemoteReservesAdapter adapter = null;

	public RemoteReserves(RemoteMains activity) {
		menus = new ArrayList<RemoteReservesData>();
		setActivity(activity);
	}

	@Override
	public void refreshUI() {
		// tabIdx is set before the base refresh, and the inherited checkMode is then passed to the
		// overload.
		tabIdx = 1;
		super.refreshUI();
		
		refreshUI(checkMode);
	}

	public void refreshUI(int checkMode) {
		// Returns before touching any view while homeStates is not loaded.
		if ( BaseActivity.homeStates == null ) {
			System.out.println("BaseActivity.homeStates is null");
			return;
		}
		
		((TextView) tabView.findViewById(R.id.txt_model_title)).setText(R.string.reserve_tab_text);
		tabView.findViewById(R.id.btn_refresh).setVisibility(View.INVISIBLE);
		
		// The RoomEtc2nd room type hides the right-hand panel and blockView.
		if ( BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd ) {
			tabView.findViewById(R.id.lly_right).setVisibility(View.INVISIBLE);
			blockView.setVisibility(View.INVISIBLE);
		}

		// each set bit of the three reserve bytes marks one reserved hour (0-23)
		byte hour24ReserveTimes[] = { (byte) roomState.hour24ReserveTime1, (byte) roomState.hour24ReserveTime2, (byte) roomState.hour24ReserveTime3 };
		// The filter runs from the top bit to the bottom bit, so hour = byte index × 8 + bit
		// position. For example, a first byte of 0x81 yields "0 7 ".
		byte filter[] = { -128, 64, 32, 16, 8, 4, 2, 1 };
		String hour24Times = "";
		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 8; j++ ) {
				// Comparing against filter[j] also works for the sign bit, since (byte) -128 &
				// -128 equals -128.
				if ( (hour24ReserveTimes[i] & filter[j]) == filter[j] ) {
					hour24Times += Integer.toString(i * 8 + j) + " ";
				}
			}
		}
		
		String repeate = "";
		
		menus.clear();
		// The repeat row appears for RoomCon1nd rooms or when usableRepeatReserve is 2.
		if (( BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomCon1nd )
				|| (BaseActivity.homeStates.usableRepeatReserve == 2) ) {
			int checkValue = 0;
			
			// Repeat detail text appears only in check mode 5. RoomEtc2nd blanks it, and other
			// rooms get the pressed icon only while isActive.
			if ( checkMode == 5 ) {
				repeate = String.format(getActivity().getString(R.string.reserve_repeate_hour), roomState.repeatReserveMinu, roomState.repeatReserveHour); 
				
				if ( BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd ) {
					repeate = "";
				} else {
					checkValue = BaseActivity.homeStates.isActive ? R.drawable.remotecontrol_operate_btn_press : 0;
				}
			}
			menus.add(new RemoteReservesData(getActivity().getString(R.string.reserve_repeate), repeate, checkValue, 0));
		}
		if ( BaseActivity.homeStates.usable24HourReserve == 2 ) {
			int checkValue = 0;
			
			// The hour list is shown only in check mode 6 and is blanked in every other case.
			if ( checkMode == 6 ) {
				if ( BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd ) {
					hour24Times = "";
				} else {
					checkValue = BaseActivity.homeStates.isActive ? R.drawable.remotecontrol_operate_btn_press : 0;
				}
			} else {
				hour24Times = "";
			}
			menus.add(new RemoteReservesData(getActivity().getString(R.string.reserve_circle), hour24Times, checkValue, 1));
		}
		if ( BaseActivity.homeStates.usableSchedule == 2 ) {
			menus.add(new RemoteReservesData(getActivity().getString(R.string.reserve_weekly_data), "", 0, 2));
		}
		
		// The adapter and click listener are created on the first call. Later calls refresh it
		// from the same menus list.
		if ( adapter == null ) {
			ListView listView = (ListView) tabView.findViewById(R.id.listView1);
			
			adapter = new RemoteReservesAdapter(activity, menus);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
					// Dispatch uses the menu index, not the position, because rows are optional.
					// For example, without the repeat row, position 0 is the 24-hour row with
					// index 1.
					int menuIdx = menus.get(pos).getMenuIdx();

					if (menuIdx == 0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RemoteReserveRepeat.class);
						activity.startActivity(intent);
					} else if (menuIdx == 1) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RemoteReserveCircle.class);
						activity.startActivity(intent);
					} else if (menuIdx == 2) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RemoteReserveWeekly.class);
						activity.startActivity(intent);
					}
				}
			});
		} else {
			adapter.setDatas(menus);
			adapter.notifyDataSetChanged();
		}
	}
}

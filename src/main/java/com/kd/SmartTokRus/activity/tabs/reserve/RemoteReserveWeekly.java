/*
 * Shows the device's weekly schedules and lets the user add, edit or delete them. The list is
 * copied from homeStates.schedules in OnReceived, which also runs on every resume, and isSelected
 * holds one delete mark per row at the same index. The minus button's selected state is delete
 * mode: a tap marks a row in that mode and otherwise opens RemoteReserveWeeklyDetail. Deleting
 * sends the unmarked schedules through submitSchedule and sets isRequested. The next OnReceived
 * then asks remoteMains to refresh and registers a receiver that handles one ACTION_DATA_RECEIVED
 * broadcast.
 */
package com.kd.SmartTokRus.activity.tabs.reserve;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.adapter.RemoteWeeklyAdapter;
import com.kd.SmartTokRus.common.CustomBroadcastReceiver;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.contents.Schedule;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;

public class RemoteReserveWeekly extends BaseActivity {
	private RemoteWeeklyAdapter scheduleAdapter = null;
	/**
	 * Parallel to isSelected by index: flag i marks schedule i for deletion, and OnReceived
	 * rebuilds both together so their sizes match.
	 */
	public ArrayList<Schedule> schedules = new ArrayList<Schedule>();
	public ArrayList<Boolean> isSelected = new ArrayList<Boolean>();
	/**
	 * Set by submitSchedule and cleared by the next OnReceived, so only the reply to a submit
	 * triggers the follow-up refresh.
	 */
	public boolean isRequested = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_remote_reserve_weekly);
		
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_plus, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_minus, View.VISIBLE);

		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.reserve_weekly_data_title);

		// The right button is hidden straight after being made visible, so only the title, left,
		// plus and minus controls stay shown.
		Button btn = (Button) findViewById(R.id.btn_right);
		
		btn.setVisibility(View.GONE);


		ListView listView = (ListView) findViewById(R.id.weekly_listView);
		listView.setItemsCanFocus(false);

		scheduleAdapter = new RemoteWeeklyAdapter(this, schedules);
		listView.setAdapter(scheduleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// A selected minus button means delete mode, where a tap only flips the row's
				// mark.
				if ( findViewById(R.id.btn_minus).isSelected() ) {
					boolean selected = isSelected.get(position);
					// Remove then add at the same index replaces the flag, e.g. marks [false,
					// true] and a tap on row 1 give [false, false].
					isSelected.remove(position);
					isSelected.add(position, ! selected);
					scheduleAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RemoteReserveWeeklyDetail.class);
	
					Bundle b = new Bundle();
					// The existing schedule goes to the editor with submit type 1, while the plus
					// button starts the editor with no extras.
					b.putInt("WeeklySubmitType", 1);
					b.putParcelable("Schedule", schedules.get(position));
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long arg3) {
				if ( findViewById(R.id.btn_minus).isSelected() == false ) {
					String title	= getString(R.string.reserve_weekly_delete_title);
					String content	= getString(R.string.reserve_weekly_delete_content);

					confirm(title, content, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which) {
							// Marks only the long-pressed row, so removeSchedule(true) submits
							// every other row, e.g. three rows and a press on row 1 give marks
							// [false, true, false] and submit rows 0 and 2.
							isSelected.clear();
							for ( int i = 0; i < schedules.size(); i++ ) {
								if ( i == position ) {
									isSelected.add(true);
								} else {
									isSelected.add(false);
								}
							}
							removeSchedule(true);
						}
					}, null);
				}

				return true;
			}
		});
		
		requestSchedule();

        dataReceiveReceiver = new CustomBroadcastReceiver(this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast unregisters the receiver below, so each registration handles at
                // most one delivery.
                if (ACTION_DATA_RECEIVED.equals(intent.getAction())) {
                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);

                    scheduleAdapter.notifyDataSetChanged();
                }

                dataReceiveReceiver.unregisterReceiver();
            }
        };
	}

	private CustomBroadcastReceiver dataReceiveReceiver;

	@Override
	protected void onDestroy() {
        if (dataReceiveReceiver != null) dataReceiveReceiver.unregisterReceiver();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilds the list from the cached homeStates on each resume, so changes saved in the
		// detail screen show without a new request.
		OnReceived(null, null);
	}

	private void requestSchedule() {
		m_CommonHandler.post(new Runnable() {
			@Override
			public void run() {
				// Sends handler message 2 after 100 ms, then issues the schedule query and
				// schedules updateTimer 600000 ms (10 minutes) later.
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
				commands2nd.activity = RemoteReserveWeekly.this;
				commands2nd.cmd = -49;
				commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_SCHEDULES);
				m_CommonHandler.postDelayed(updateTimer, 1000 * 60 * 10);
			}
		});
	}

	@Override
	public void OnReceived(byte[] data, String result) {
		super.OnReceived(data, result);
		
		schedules.clear();
		// Elements are copied into this activity's own list, so the clear above leaves
		// homeStates.schedules untouched.
		for ( Schedule sch : homeStates.schedules ) schedules.add(sch);

		isSelected.clear();
		for ( int i = 0; i < schedules.size(); i++ ) isSelected.add(false);

		// Guards calls that come before onCreate has built the adapter.
		if (scheduleAdapter != null) {
			scheduleAdapter.setDatas(schedules);
			scheduleAdapter.notifyDataSetChanged();
		}

		if (isRequested) {
			isRequested = false;

			if ( remoteMains != null ) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 0);
			}

	        // After 100 ms the receiver is unregistered before being registered again, so it is
	        // never registered twice, and then remoteMains is asked to refresh.
	        m_CommonHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if ( remoteMains != null ) {
						dataReceiveReceiver.unregisterReceiver();
						dataReceiveReceiver.registerReceiver(new IntentFilter(ACTION_DATA_RECEIVED));
						
						remoteMains.onRefresh(null);
					}
				}
			}, 100);
		}
	}
	
	public void btnClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_minus) {
			// In delete mode a second press tries to delete the marked rows. Otherwise it enters
			// the mode with all marks cleared.
			if ( v.isSelected() ) {
				removeSchedule(false);
			} else {
				isSelected.clear();
				for ( int i = 0; i < schedules.size(); i++ ) isSelected.add(false);
				scheduleAdapter.notifyDataSetChanged();

				v.setSelected(! v.isSelected());
			}
		} else if (v.getId() == R.id.btn_plus) {
			// At 40 or more schedules the editor is not opened and an alert is shown instead.
			if ( homeStates.schedules.size() >= 40 ) {
				alert(getString(R.string.reserve_weekly_count));
				return;
			}
			
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RemoteReserveWeeklyDetail.class);
			startActivity(intent);
		}
	}

	private void removeSchedule(boolean confirmed) {
		// The unconfirmed path comes from the minus button and asks for confirmation only if some
		// row is marked.
		if ( confirmed == false ) {
			final View minusButton = findViewById(R.id.btn_minus);
						
			boolean selected = false;
			// Stops at the first marked row. selected ends false only if nothing is marked.
			for ( int i = 0; i < isSelected.size(); i++ ) {
				selected = isSelected.get(i);
				if (selected) break;
			}
			if (selected) {
				String title = getString(R.string.reserve_weekly_delete_title);
				String content = getString(R.string.reserve_weekly_delete_content);

				confirm(title, content, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						removeSchedule(true);
						
						// Leaves delete mode once the deletion has been submitted.
						if ( minusButton.isSelected() ) minusButton.setSelected(! minusButton.isSelected());
					}
				}, null);
				
				return;
			}
			
			// With nothing marked, pressing minus just leaves delete mode and sends no request.
			minusButton.setSelected(! minusButton.isSelected());
			
			return;
		}
		
		// keep only the schedules that are not marked for deletion
		ArrayList<Schedule> remaining = new ArrayList<Schedule>();
		// For example, marks [true, false, true] leave only row 1 in the list that is sent.
		for ( int i = 0; i < schedules.size(); i++ ) {
			if (isSelected.get(i) == false) remaining.add(schedules.get(i));
		}
		
		submitSchedule(remaining);
	}

	public void submitSchedule(ArrayList<Schedule> sch) {
		isRequested = true;
		
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

		commands2nd.activity = RemoteReserveWeekly.this;
		commands2nd.cmd = -50;
		// The list passed holds the schedules to keep, not the rows removed.
		commands2nd.submitSchedule(Commands2nd.CMD_OPERATEMODE_SCHEDULES, sch);

		m_CommonHandler.postDelayed(updateTimer, 1000 * 60 * 10);
	}
}

/*
 * Shows and edits one room's daily repeat reservation as a grid of 24 hour views, with power and
 * go-out buttons alongside. onCreate sets up the title bar and, for RoomEtc2nd homes, a room
 * spinner and swipe switching, both of which change roomSelectedIdx and call refreshUI. refreshUI
 * repaints the buttons, the touch-blocking overlay and the hour grid from homeStates. The save,
 * power and go-out handlers each confirm in a dialog, then send through commands1st and/or
 * commands2nd. OnReceived repaints after a reply, and commands2nd.activity points here only
 * between onResume and onPause.
 */
package com.kd.SmartTokRus.activity.tabs.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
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
import com.kd.SmartTokRus.server.HomeStates.RoomType;
import com.kd.SmartTokRus.server.RoomState;
import com.kd.SmartTokRus.utils.Utils;

public class RemoteReserveCircle extends BaseActivity {

	/**
	 * Rebuilt by each refreshUI when a RoomEtc2nd home has more than one room, and fed from
	 * dispatchTouchEvent; it stays null otherwise.
	 */
	public GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_reserve_circle);
		
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		TextView txtViewTitle = (TextView)findViewById(R.id.txt_model_title);
		txtViewTitle.setText(R.string.reserve_circle);

		Button btnLeft = (Button)findViewById(R.id.btn_left);

		// The right-hand title area and the room spinner start hidden and are shown only for
		// RoomEtc2nd homes.
		LinearLayout llyRight = (LinearLayout)findViewById(R.id.lly_right);
		llyRight.setVisibility(View.INVISIBLE);

		LinearLayout llyRoomSpinner = (LinearLayout)findViewById(R.id.lly_spinner1);
		llyRoomSpinner.setVisibility(View.GONE);
		
		if (homeStates != null && homeStates.roomType == RoomType.RoomEtc2nd) {
			llyRight.setVisibility(View.VISIBLE);
			llyRoomSpinner.setVisibility(View.VISIBLE);

			final Spinner spnRoomList = (Spinner)findViewById(R.id.spinner1);
			spnRoomList.setVisibility(View.VISIBLE);
			// roomName supplies the spinner labels, so spinner positions match the indexes that
			// getRoomState and room[] use.
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, roomName); 
			spnRoomList.setAdapter(spinnerAdapter);
			spnRoomList.setSelection(roomSelectedIdx);
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
			spnRoomList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a room only repaints from the cached homeStates; nothing is sent to
					// the device.
					roomSelectedIdx = position;
					refreshUI();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		// Runs for every room type, so the hour grid is painted even when the spinner is hidden.
		refreshUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(homeStates != null) {
			if (homeStates.roomType == RoomType.RoomEtc2nd) {
				if(commands2nd != null) {
					// Replies are routed to this screen only while it is in the foreground;
					// onPause clears the reference again.
					commands2nd.activity = this;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if(homeStates != null) {
			if (homeStates.roomType == RoomType.RoomEtc2nd) {
				if(commands2nd != null) {
					commands2nd.activity = null;
				}
			}
		}
	}

	/**
	 * Repaints everything from the cached state of roomSelectedIdx. The buttons and overlay are
	 * first reset to a powered-on, touchable state, and then the mode checks may block them again.
	 * Without that reset, switching from an off room to an on room would leave the overlay in
	 * place.
	 */
	private void refreshUI() {
		if(homeStates == null) {
			System.out.println("BaseActivity.homeStates is null");
			return;
		}
		// A room's state holds currentMode and three bytes with one bit for each hour.
		RoomState lastState = homeStates.getRoomState(roomSelectedIdx);
		
		byte mode = lastState.currentMode;

		// 원격/예약 화면에서는 외출/전원 버튼 activate 처리하여야 함
		if (homeStates.roomType == RoomType.RoomEtc2nd) {
			ImageButton btnGoOut = (ImageButton)findViewById(R.id.btn_heat_goOut);
			btnGoOut.setVisibility(View.VISIBLE);
			btnGoOut.setSelected(false);
			btnGoOut.setEnabled(true);

			ImageView btnPower = (ImageView)findViewById(R.id.btn_heat_power);
			btnPower.setVisibility(View.VISIBLE);
			btnPower.setSelected(true);

			ImageView titleLine1 = (ImageView)findViewById(R.id.title_right_line1);
			titleLine1.setVisibility(View.VISIBLE);
			ImageView titleLine2 = (ImageView)findViewById(R.id.title_right_line2);
			titleLine2.setVisibility(View.VISIBLE);

			LinearLayout llyHiddenWindow = (LinearLayout)findViewById(R.id.Layout_hidden_window);

			if(llyHiddenWindow != null) {
				if (homeStates.roomType == RoomType.RoomEtc2nd) {
					llyHiddenWindow.setOnTouchListener(null);
					llyHiddenWindow.setBackgroundColor(0);
					llyHiddenWindow.setVisibility(View.VISIBLE);
				} else {
					llyHiddenWindow.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;			// touch event 를 consume 하여 더 이상 child view 에 전달하지 않음
						}
					});
					llyHiddenWindow.setBackgroundColor(Color.argb(150, 0, 0, 0));
					llyHiddenWindow.setVisibility(View.INVISIBLE);		
				}
			}

			if (homeStates.roomType != RoomType.RoomCon1nd) {
				// The value 2 in usableGoout or usablePower enables the button; any other value
				// disables it.
				btnGoOut.setEnabled(homeStates.usableGoout == 2);
				btnPower.setEnabled(homeStates.usablePower == 2);
			}

			// Mode 1 (power off) and mode 2 (go-out) both put a 150-alpha black overlay over the
			// grid and swallow its touches, so hours can't be edited in either state.
			if(mode == 1) {
				// power off
				btnPower.setSelected(false);
				btnGoOut.setEnabled(false);

				if(llyHiddenWindow != null) {
					// 전원이 꺼져 있는 경우 touch event 가 발생하지 않도록 처리하기 위해 OnTouchListener 를 지정하고 true 를 return 하도록 함
					llyHiddenWindow.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;			// touch event 를 consume 하여 더 이상 child view 에 전달하지 않음
						}
					});
					llyHiddenWindow.setBackgroundColor(Color.argb(150, 0, 0, 0));
					llyHiddenWindow.setVisibility(View.VISIBLE);
				}		
			}

			if(mode == 2) {
				// goOut
				btnGoOut.setSelected(true);

				if(llyHiddenWindow != null) {
					// 재택/외출 상태이면서 전원 켜져 있는 경우 touch event 가 발생하지 않도록 처리하기 위해 OnTouchListener 를 지정하고 true 를 return 하도록 함
					llyHiddenWindow.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;			// touch event 를 consume 하여 더 이상 child view 에 전달하지 않음
						}
					});
					llyHiddenWindow.setBackgroundColor(Color.argb(150, 0, 0, 0));
					llyHiddenWindow.setVisibility(View.VISIBLE);
				}		
			}

			Spinner spnRoomList = (Spinner)findViewById(R.id.spinner1);
			if ((homeStates.roomType == RoomType.RoomEtc2nd) && (homeStates.roomCnt > 1)) {

				// The listener tests the room type and count again on each fling, because
				// homeStates may change after the detector is built.
				gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
					private static final int SWIPE_THRESHOLD = 100;
					private static final int SWIPE_VELOCITY_THRESHOLD = 100;

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if ((homeStates.roomType == RoomType.RoomEtc2nd) && (homeStates.roomCnt > 1)) {
							try {
								float diffY = e2.getY() - e1.getY();
								float diffX = e2.getX() - e1.getX();

								if (Math.abs(diffX) > Math.abs(diffY)) {
									// A fling counts only when it is mostly horizontal and longer
									// than 100 px at more than 100 px/s. For example, a drag 150
									// px right at 300 px/s moves from room 2 to room 1. The index
									// is clamped to the ends, and setSelection triggers
									// onItemSelected, which repaints.
									if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
										if (diffX > 0) {

											if (spnRoomList.getSelectedItemPosition() - 1 > -1) {
												spnRoomList.setSelection(spnRoomList.getSelectedItemPosition() - 1);												
											}
											else {
												spnRoomList.setSelection(0);
											}
										} else {

											if (spnRoomList.getSelectedItemPosition() + 1 < spnRoomList.getCount()) {
												spnRoomList.setSelection(spnRoomList.getSelectedItemPosition() + 1);
											}
											else {
												spnRoomList.setSelection(spnRoomList.getCount() - 1);
											}
										}
									}
								}

								return true;
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}

						return false;
					}
				});
			}
		}
		
		// Hours are read most significant bit first. Hour n is bit (7 - n%8) of byte n/8, so hour
		// 0 is 0x80 of hour24ReserveTime1 and hour 9 is 0x40 of hour24ReserveTime2. Both operands
		// of & are sign-extended bytes, so the bit 0x80 compares as -128 == -128 and still
		// matches.
		byte[] arrHour24Value = { (byte) lastState.hour24ReserveTime1, (byte) lastState.hour24ReserveTime2, (byte) lastState.hour24ReserveTime3 };
		byte[] bitValue = { (byte) 128, (byte) 64, (byte) 32, (byte) 16, (byte) 8, (byte) 4, (byte) 2, (byte) 1 };
		for (int idx1 = 0; idx1 < arrHour24Value.length; idx1++) {
			for (int idx2 = 0; idx2 < bitValue.length; idx2++) {
				int nValue = (arrHour24Value[idx1] & bitValue[idx2]);
				if(nValue == bitValue[idx2]) {
					// This relies on the 24 hour view ids being consecutive from R.id.hour1.
					View view = findViewById(R.id.hour1 + (idx1 * bitValue.length) + idx2);
					view.setSelected(true);
				} else {
					// A clear bit clears its view, so another room's hours do not stay marked.
					findViewById(R.id.hour1 + (idx1 * bitValue.length) + idx2).setSelected(false);
				}
			}
		}
	}

	/**
	 * Shared click handler. The back button closes the screen, the save button confirms and sends,
	 * and any other view routed here, such as an hour cell, toggles its selected state.
	 */
	public void btnClick(View v) {
		int id = v.getId();

		if(id == R.id.btn_left) {
			finish();
		} else if(id == R.id.Btn_Repeat_save) {
			// The confirmation text lists each selected hour as a range from i to i+1, read from
			// the views rather than from the stored state.
			String strContent = getString(R.string.reserve_content) + "\n";

			for(int i =0; i<24; i++) {
				View view = findViewById(R.id.hour1 + i);

				if(view.isSelected()) {
					strContent = strContent + String.format(getString(R.string.reserve_repeate_hour_work_save), i, (i+1));
					strContent = strContent + "\n";
				}
			}

			AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteReserveCircle.this);
			builder.setTitle(getString(R.string.reserve_circle1));
			builder.setMessage(strContent);
			builder.setPositiveButton(getString(R.string.popup_title_noti),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Message code 2 is posted to the shared handler 100 ms after confirming,
					// before the command is sent.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100); 

					byte[] reservationData = new byte[3];
					// The save packs hours least significant bit first unless the room type is
					// RoomCon1nd, which keeps the most-significant-first order. With hours 0 and 9
					// selected, that gives bytes 1,2,0 in one case and 128,64,0 in the other.
					byte[] bitValue = { (byte) 128, (byte) 64, (byte) 32, (byte) 16, (byte) 8, (byte) 4, (byte) 2, (byte) 1 };
					if (homeStates.roomType != RoomType.RoomCon1nd) {
						bitValue[0] = (byte) 1; bitValue[1] = (byte) 2; bitValue[2] = (byte) 4; bitValue[3] = (byte) 8;
						bitValue[4] = (byte) 16; bitValue[5] = (byte) 32; bitValue[6] = (byte) 64; bitValue[7] = (byte) 128;
					}

					for (int idx1 = 0; idx1 < reservationData.length; idx1++) {
						int value = 0;
						for (int idx2 = 0; idx2 < bitValue.length; idx2++) {
							int nIndex = (idx1 * bitValue.length) + idx2;
							View view = findViewById(R.id.hour1 + nIndex);
							if(view.isSelected()) {
								// The byte 128 is -128 here, but the sum wraps back when cast.
								// With all eight hours set, 1+2+…+64-128 = -1, which is 0xFF.
								value = value + bitValue[idx2];
							}
						}
						reservationData[idx1] = (byte) value;
					}

					// The first-generation path always addresses room 1. The second-generation
					// path addresses room[roomSelectedIdx]. When both commands1st and commands2nd
					// are non-null, both are sent.
					if(commands1st != null) {
						commands1st.activity = RemoteReserveCircle.this;
						commands1st.submitReserve(Commands2nd.CMD_OPERATEMODE_CIRCLE_RESERVE, (byte)1, reservationData[0], reservationData[1], reservationData[2]);
					}
					
					if(commands2nd != null) {
						commands2nd.activity = RemoteReserveCircle.this;
						commands2nd.cmd = -50; 
						commands2nd.submitReserve(Commands2nd.CMD_OPERATEMODE_CIRCLE_RESERVE, (byte)room[roomSelectedIdx], reservationData[0], reservationData[1], reservationData[2]);
					}
					
					// Schedules updateTimer 600000 ms (ten minutes) after the send.
					m_CommonHandler.postDelayed(updateTimer, 600000); 
				}
			});
			builder.setNegativeButton(getString(R.string.cancle), null);

			builder.setCancelable(false);
			AlertDialog dlg = builder.show();

			// The dialog title is found through the framework's "alertTitle" id. If it can't be
			// found, the null cast fails inside the try, and the dialog is left with its default
			// alignment.
			try {
				TextView titleView = (TextView) dlg.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
				titleView.setGravity(Gravity.CENTER);
				TextView messageView = (TextView) dlg.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
			} catch(Exception e) {}
		} else {
			v.setSelected(!v.isSelected());
		}
	}

	/**
	 * The command is chosen from the button's current selected state: selected sends GOOUT_OFF,
	 * otherwise GOOUT_ON. The dialog text is chosen the same way.
	 */
	public void onGoOut(View v) {
		final ImageButton btnGoOut = (ImageButton)findViewById(R.id.btn_heat_goOut);
		// The button is hidden at once. Cancel shows it again; after OK, refreshUI is what makes
		// it visible again.
		btnGoOut.setVisibility(View.GONE);

		byte command = Commands.CMD_OPERATEMODE_GOOUT_ON;

		if(btnGoOut.isSelected()) {
			command = Commands.CMD_OPERATEMODE_GOOUT_OFF;
		}
		final byte selectedCommand = command;

		AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteReserveCircle.this);
		builder.setTitle(btnGoOut.isSelected()? R.string.heat_out_title_off : R.string.heat_out_title_on);
		builder.setMessage(btnGoOut.isSelected()? R.string.heat_out_content_off : R.string.heat_out_content_on);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100); 

				if(commands1st != null) {
					commands1st.activity = RemoteReserveCircle.this;
					commands1st.setCommand(selectedCommand, (byte)1);
				}
				
				if(commands2nd != null) {
					commands2nd.activity = RemoteReserveCircle.this;
					commands2nd.cmd = -50; 
					commands2nd.setCommand(selectedCommand, (byte)room[roomSelectedIdx]);
				}
				
				m_CommonHandler.postDelayed(updateTimer, 600000); 
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				btnGoOut.setVisibility(View.VISIBLE);
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Works like onGoOut but toggles power, and the button stays visible while the dialog is open.
	 */
	public void onPower(View v) {
		ImageView btnPower = (ImageView)findViewById(R.id.btn_heat_power);
		byte command = Commands.CMD_OPERATEMODE_POWER_ON;
		if(btnPower.isSelected()) {
			command = Commands.CMD_OPERATEMODE_POWER_OFF;
		}
		final byte selectedCommand = command;

		AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteReserveCircle.this);
		builder.setTitle(btnPower.isSelected()? R.string.heat_power_title_off : R.string.heat_power_title_on);
		builder.setMessage(btnPower.isSelected()? R.string.heat_power_content_off : R.string.heat_power_content_on);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100); 

				if(commands1st != null) {
					commands1st.activity = RemoteReserveCircle.this;
					commands1st.setCommand(selectedCommand, (byte)1);
				}
				
				if(commands2nd != null) {
					commands2nd.activity = RemoteReserveCircle.this;
					commands2nd.cmd = -50; 
					commands2nd.setCommand(selectedCommand, (byte)room[roomSelectedIdx]);
				}
				
				m_CommonHandler.postDelayed(updateTimer, 600000); 
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), null);

		builder.setCancelable(false);
		builder.show();

	}

	@Override
	public void OnReceived(byte[] data, String result) {
		super.OnReceived(data, result);

		m_CommonHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (homeStates.roomType == RoomType.RoomEtc2nd) {
					// view refresh

					if(commands2nd != null) {
						commands2nd.activity = RemoteReserveCircle.this;
					}
					
					refreshUI();
				} else {
					finish();
				}
			}	
		}, 10);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(gestureDetector != null)
			gestureDetector.onTouchEvent(ev); 
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Drives a remote-control heating tab. refreshUI reads the shared BaseActivity.homeStates and
 * roomState, chooses which layouts, status labels and outdoor-temperature and fuel panels are
 * shown, and loads a CustomSlider with a range and set value halved from the stored values.
 * onClick routes taps: the inside and floor tiles re-run refreshUI with mode 3 or 4, which also
 * sets heatType. The save button then reads heatType and the slider value, confirms in a dialog,
 * and submits the doubled temperature through commands1st and/or commands2nd. For the RoomEtc2nd
 * room type, a room spinner and horizontal swipes pick which room the tab shows.
 */
package com.kd.SmartTokRus.activity.tabs.heats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.Help;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.common.RemoteBase;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingGas;
import com.kd.SmartTokRus.server.Commands;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.utils.Utils;

/**
 * 
 * 리모컨 난방 화면
 * 
 */

public class RemoteHeats extends RemoteBase {
	
	private final String TAG = RemoteHeats.class.getSimpleName();

	/**
	 * Target of the save button: NONE makes save show a notice and send nothing. refreshUI(int)
	 * sets it to INSIDE or NONE by room type on every call, and modes 3 and 4 then change it to
	 * INSIDE or ONDOL.
	 */
	private HeatType heatType = HeatType.NONE;

	ImageView Img_operate;

	/**
	 * Stays null until the first refresh; the null check below makes the spinner adapter and
	 * listener be attached only once instead of on every redraw.
	 */
	private ArrayAdapter<String> adapter = null;

	public RemoteHeats(RemoteMains parentActivity) {
		setActivity(parentActivity);
	}
	
	@Override
	public void refreshUI() {
		// checkMode comes from the base class; after the base refresh the tab is redrawn with it
		// as the mode.
		tabIdx = 0;
		
		super.refreshUI();
		refreshUI(checkMode);
	}
	
	/*
	 * 실내온도 설정, 바닥온도 설정
	 */
	public void refreshUI(int mode) {
		
		// Every step below reads homeStates, so without it nothing on the tab is updated.
		if(BaseActivity.homeStates == null) {
			Log.e(TAG, "BaseActivity.homeStates is null");
			return;
		}

		TextView modeTitle = (TextView) tabView.findViewById(R.id.txt_model_title);
		modeTitle.setText(R.string.heat_tab_text);

		ImageButton refresh = (ImageButton) tabView.findViewById(R.id.btn_refresh);
		refresh.setVisibility(View.VISIBLE);

		LinearLayout heatTabsLayout = (LinearLayout) tabView.findViewById(R.id.lly_remote_heats1); // common
		LinearLayout roomSpinnerLayout = (LinearLayout) tabView.findViewById(R.id.lly_remote_heats2); // etc2nd

		// For RoomEtc2nd the tile row is swapped for the room spinner and heatType starts as
		// INSIDE, so save works without tapping a tile; other room types start at NONE and need a
		// tile tap first.
		if(BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) { // etc2nd
			heatTabsLayout.setVisibility(View.INVISIBLE);
			roomSpinnerLayout.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.VISIBLE);
			heatType = HeatType.INSIDE;
		}
		else { // common
			heatTabsLayout.setVisibility(View.VISIBLE);
			roomSpinnerLayout.setVisibility(View.INVISIBLE);
			heatType = HeatType.NONE;
		}

		// Spinner 골라
		Spinner spinner = (Spinner) tabView.findViewById(R.id.spinner1);
		// A selection change stores the index in the activity and calls the no-argument refreshUI,
		// which redraws with checkMode for the newly chosen room.
		if(adapter == null) {
			adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, R.id.text1, activity.roomName);
			spinner.setAdapter(adapter);
			spinner.setSelection(activity.roomSelectedIdx);
			adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					activity.roomSelectedIdx = position;
					refreshUI();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		// 실내온도 레이아웃
		RelativeLayout insideTempLayout = (RelativeLayout) tabView.findViewById(R.id.layout_heat_insideTemp);
		insideTempLayout.setSelected(false);

		// 바닥온도 레이아웃
		RelativeLayout ondolTempLayout = (RelativeLayout) tabView.findViewById(R.id.layout_heat_ondolTemp);
		ondolTempLayout.setSelected(false);
		TextView txt_heat_ondolTemp = (TextView) tabView.findViewById(R.id.txt_heat_ondolTemp);

		// RoomCon1nd skips this block, so its tiles keep whatever enabled state they already had.
		// For other types a unit value below 2 disables the tile, and for the floor tile it also
		// greys the text.
		if(BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon1nd) {
			// 실내난방 부분 --------------------------------------------
			boolean isInsideEnable = true;
			if(BaseActivity.homeStates.insideHeatUnit < 2) {
				isInsideEnable = false;
			}

			insideTempLayout.setEnabled(isInsideEnable);

			// 바닥난방 부분-------------------------------------------
			boolean isOndolEnable = true;
			if(BaseActivity.homeStates.ondolHeatUnit < 2) {
				txt_heat_ondolTemp.setTextColor(getActivity().getResources().getColor(R.color.gray_ondol_text));
				isOndolEnable = false;
			}

			ondolTempLayout.setEnabled(isOndolEnable);
		}

		Button temp_state1 = (Button) tabView.findViewById(R.id.temp_state1);
		Button temp_state2 = (Button) tabView.findViewById(R.id.temp_state2);
		Button temp_state3 = (Button) tabView.findViewById(R.id.temp_state3);
		Button temp_state4 = (Button) tabView.findViewById(R.id.temp_state4);

		// All status labels are hidden first and turned back on by the checks below; temp_state4
		// uses GONE so it gives up its space.
		temp_state1.setVisibility(View.INVISIBLE);
		temp_state2.setVisibility(View.INVISIBLE);
		temp_state3.setVisibility(View.INVISIBLE);
		temp_state4.setVisibility(View.GONE);


		// The two branches differ only in whether the operating icon is shown.
		boolean isActive=roomState.isActive;

		Img_operate = (ImageView) tabView.findViewById(R.id.Img_operate);
		if(isActive) {
			temp_state3.setVisibility(View.INVISIBLE);
			temp_state4.setVisibility(View.GONE);
			Img_operate.setVisibility(View.VISIBLE);
			Img_operate.invalidate();
		}else{
			temp_state3.setVisibility(View.INVISIBLE);
			temp_state4.setVisibility(View.GONE);
			Img_operate.setVisibility(View.GONE);
			Img_operate.invalidate();
		}

		// 바닥난방 온도 외기온 제어 상태
		if(BaseActivity.homeStates.statusHeatStopOuterTemp==2) {
			temp_state3.setVisibility(View.INVISIBLE);
			temp_state4.setVisibility(View.VISIBLE);
			Img_operate.setVisibility(View.GONE);
			Img_operate.invalidate();
		}

		// 외출, 국내외여행
		if (mode == 5 || mode == 6) {//  OutGoLongIn : 5, OverSeasLongIn : 6
			temp_state1.setVisibility(View.VISIBLE);
			if (mode == 5) {
				temp_state1.setText(getActivity().getString(R.string.temp_state1));
			} else { // 국내외여행
				temp_state1.setText(getActivity().getString(R.string.temp_state4));
			}
		}

		// 주간난방 상태
		if (roomState.usableWeekly== 2) {
			temp_state2.setVisibility(View.VISIBLE);
		}

		//외기온 표시 및 외기온 제어 상태
		String outerTemp = Float.toString(BaseActivity.homeStates.currentOuterTemp);
		TextView t = (TextView) tabView.findViewById(R.id.outdoor_temp);
		t.setText(outerTemp);
		// temp_state4 is visible only when statusHeatStopOuterTemp is 2, so the outdoor
		// temperature turns red only in that state.
		t.setTextColor(temp_state4.getVisibility()==View.VISIBLE?Color.RED:Color.BLACK);
		View myParent = (View) t.getParent();
		if (BaseActivity.homeStates.statusDisplayOuterTemp == 2) {
			myParent.setVisibility(View.VISIBLE);
		} else {
			myParent.setVisibility(View.INVISIBLE);
		}
		Button out_deg = (Button) tabView.findViewById(R.id.outside_degree);
		if (BaseActivity.homeStates.statusControlOuterTemp == 2) {
			out_deg.setVisibility(View.VISIBLE);
		} else {
			out_deg.setVisibility(View.INVISIBLE);
		}

		// 현재 연료량
		LinearLayout llay_gas = (LinearLayout) tabView.findViewById(R.id.lly_heat_gas);
		// This VISIBLE is always overwritten by the check below; the panel stays only when
		// usableGasAmount is 2.
		llay_gas.setVisibility(View.VISIBLE);
		if (BaseActivity.homeStates.usableGasAmount == 2) {
			llay_gas.setVisibility(View.VISIBLE);
		} else {
			llay_gas.setVisibility(View.GONE);
		}

		// 항상 실내온도 기준으로 움직이는 슬라이더
		float minVal = (BaseActivity.homeStates.insideHeatMin / 2f);
		float maxVal = (BaseActivity.homeStates.insideHeatMax / 2f);
		float unit = BaseActivity.homeStates.iUnit;
		float value = (roomState.currentInsideTemp / 2f);
		float revValue = (roomState.insideHeatTemp / 2f);
		TextView insideTempTitle = (TextView) tabView.findViewById(R.id.Txt_tempTitle);
		insideTempTitle.setText(R.string.temp_title);

		// 실내온도 표시
		TextView insideTempTxt = (TextView) tabView.findViewById(R.id.insidetemp_heat_text);
		insideTempTxt.setText(Double.toString(value));

		// 슬라이더 설정
		if (customSlider == null) {
			// Created once on the first refresh and reused after that; every refresh reloads it
			// with the inside range, step and the room's set value.
			customSlider = new CustomSlider(tabView);
		}
		customSlider.unit = unit;
		customSlider.minValue = minVal;
		customSlider.maxValue = maxVal;
		customSlider.hideUI();
		customSlider.refreshUI(revValue);
		if(roomState.currentMode == 0) {
			customSlider.isShowTemp = false;
		}else{
			customSlider.isShowTemp = true;
		}

		// In modes 5, 6 and 8 the slider is pinned at 10.0 (a stored value of 20) in place of the
		// room's set value.
		if(roomState.currentMode == 5 || roomState.currentMode == 6 || roomState.currentMode == 8) {
			customSlider.refreshUI(10f);
		}

		// 실내온도 탭이 눌렸을경우
		if (mode == 3) {
			insideTempLayout.setSelected(true);
			heatType = HeatType.INSIDE;
			customSlider.refreshUI(revValue);

			// 외출, 국내외여행
			if (roomState.currentMode == 5 || roomState.currentMode == 6) { // OutGoLongIn : 5, OverSeasLongIn : 6
				temp_state1.setVisibility(View.VISIBLE);
				if (roomState.currentMode == 5) {
					temp_state1.setText(getActivity().getString(R.string.temp_state1));
				} else {
					temp_state1.setText(getActivity().getString(R.string.temp_state4));
				}
			}
		}

		// 바닥난방 탭이 눌렸을경우,
		if (mode == 4) {
			ondolTempLayout.setSelected(true);
			heatType = HeatType.ONDOL;

			insideTempTitle.setText(R.string.temp_title_ondol);
			
			minVal = (BaseActivity.homeStates.ondolHeatMin / 2f);
			maxVal = (BaseActivity.homeStates.ondolHeatMax / 2f);
			unit = BaseActivity.homeStates.oUnit;
			
			revValue = (BaseActivity.homeStates.ondolHeatTemp / 2f);

			customSlider.minValue = minVal;
			customSlider.maxValue = maxVal;
			customSlider.unit = unit;
			customSlider.refreshUI(revValue);

			insideTempTxt.setText(Double.toString(revValue));

			// 외출, 국내외여행
			if (roomState.currentMode == 5 || roomState.currentMode == 6) { // OutGoLongIn : 5, OverSeasLongIn : 6
				temp_state1.setVisibility(View.VISIBLE);
				if (roomState.currentMode == 5) {
					temp_state1.setText(getActivity().getString(R.string.temp_state1));
				} else {
					temp_state1.setText(getActivity().getString(R.string.temp_state4));
				}
			}
		}

		// etc2nd
		if((BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd)
				&& (BaseActivity.homeStates.roomCnt > 1)) {
			activity.gestureDetector = new GestureDetector(tabView.getContext(), new GestureDetector.SimpleOnGestureListener() {
				private static final int SWIPE_THRESHOLD = 100;
				private static final int SWIPE_VELOCITY_THRESHOLD = 100;

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// The conditions are checked again when the fling happens, because homeStates
					// or the selected tab may have changed since the detector was installed.
					if((activity.selectedIdx == 0) && (BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd)
							&& (BaseActivity.homeStates.roomCnt > 1)) {
						try {
							float diffY = e2.getY() - e1.getY();
							float diffX = e2.getX() - e1.getX();
							// A swipe counts only when it is mostly horizontal and both its
							// distance and speed exceed 100. The method still returns true for
							// shorter swipes once the outer check passes.
							if (Math.abs(diffX) > Math.abs(diffY)) {
								if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
									if (diffX > 0) {
										// Selection wraps around: with 3 rooms at position 0, a
										// rightward swipe gives (0-1+3)%3 = 2, and a leftward
										// swipe at 2 gives (2+1+3)%3 = 0. The spinner listener
										// then stores the index and redraws.
										spinner.setSelection((spinner.getSelectedItemPosition()-1+spinner.getCount())%spinner.getCount());
									} else {
										spinner.setSelection((spinner.getSelectedItemPosition()+1+spinner.getCount())%spinner.getCount());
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


	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.btnMinus:
			customSlider.goMinus();
			break;
		case R.id.btnPlus:
			customSlider.goPlus();
			break;
		case R.id.layout_heat_insideTemp: // 실내온도버튼 클릭
			refreshUI(3);
			break;

		case R.id.layout_heat_ondolTemp: // 바닥온도 버튼 클릭
			refreshUI(4);
			break;

		case R.id.btn_heat_save: // 저장하기 버튼 클릭

			// Reached for non-RoomEtc2nd homes until a tile has been tapped; the notice is shown
			// and nothing is sent.
			if(heatType == HeatType.NONE) {
				AlertDialog.Builder dialog = Utils.getOSDefaultDialog(getActivity());
				dialog.setTitle(R.string.agree_alert);
				dialog.setMessage(R.string.popup_msg_heat_save_none);
				dialog.setPositiveButton(R.string.popup_title_noti, null);
				dialog.setCancelable(false);
				dialog.show();
				break;
			}

			// The command and message default to inside heating and switch to floor heating only
			// for ONDOL. Both show the slider's current value.
			byte cmdDefault = Commands.CMD_OPERATEMODE_INSIDE_HEAT;

			String msg = String.format(getActivity().getString(R.string.popup_msg_heat_save_inside), customSlider.revValue);
			if(heatType == HeatType.ONDOL) {
				cmdDefault = Commands.CMD_OPERATEMODE_ONDOL_HEAT;
				msg = String.format(getActivity().getString(R.string.popup_msg_heat_save_ondol), customSlider.revValue);
			}

			final byte cmd = cmdDefault;

			AlertDialog.Builder dialog = Utils.getOSDefaultDialog(getActivity());
			dialog.setTitle(R.string.agree_alert);
			dialog.setMessage(msg);
			dialog.setPositiveButton(R.string.popup_title_noti, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {

					// Posts message code 2 to the shared handler with a 100 ms delay before the
					// commands are submitted.
					activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 2), 100);

					// etc1st
					if(BaseActivity.commands1st != null) {
						// The two channels are checked separately, so when both exist both send.
						// The first always targets room 1; the second uses the room id at the
						// spinner index. The value is doubled and truncated to an int: 22.5
						// becomes 45.
						BaseActivity.commands1st.submitTemp(cmd, (byte) 1, (int) (customSlider.revValue * 2));
					}

					// etc2nd
					if(BaseActivity.commands2nd != null) {
						byte room = (byte) activity.room[activity.roomSelectedIdx];
						// The second channel's cmd field is set before each submit.
						BaseActivity.commands2nd.cmd = -50;
						BaseActivity.commands2nd.submitTemp(cmd, room, (int) (customSlider.revValue * 2));
					}

					// Schedules the activity's updateTimer to run 600000 ms (ten minutes) after
					// saving.
					activity.m_CommonHandler.postDelayed(activity.updateTimer, 1000 * 60 * 10);
				}
			});
			dialog.setNegativeButton(R.string.cancle, null);
			dialog.setCancelable(false);
			dialog.show();
			break;

		case R.id.btn_heat_gas: // 연료량 버튼 클릭

			AlertDialog.Builder gasDialog = Utils.getOSDefaultDialog(getActivity());
			gasDialog.setTitle(R.string.agree_alert);
			gasDialog.setMessage(R.string.heat_gas_content);
			// The gas settings screen opens only when the dialog is confirmed; cancel just closes
			// the dialog.
			gasDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), RemoteSettingGas.class);
					RemoteMains.activity.startActivity(intent);
				}
			});
			gasDialog.setNegativeButton(R.string.cancle, null);
			gasDialog.setCancelable(false);
			gasDialog.show();
			break;

		case R.id.btn_HelpBox_heat:
			Intent intent = new Intent();
			intent.setClass(getActivity(), Help.class);
			//파라메터 전달
			intent.putExtra("RemoteHeats", "RemoteHeats");
			RemoteMains.activity.startActivity(intent);
			break;
		}

	}


}

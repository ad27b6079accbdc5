/*
 * Refreshes the shared title bar and overlay of one remote-control tab from the global home state.
 * It is meant to be subclassed by the heating, reservation, hot-water and settings tabs, which it
 * tells apart with instanceof checks. refreshUI reads BaseActivity.homeStates and picks the
 * RoomState for the activity's selected room. It then sets button visibility, enabled and selected
 * states, the model title and the blocking overlay, and finally shows a toast chosen from the
 * room's current mode. Subclasses must set activity and tabIdx before refreshUI runs, since it
 * dereferences both.
 */
package com.kd.SmartTokRus.activity.tabs.common;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.heats.CustomSlider;
import com.kd.SmartTokRus.activity.tabs.heats.RemoteHeats;
import com.kd.SmartTokRus.activity.tabs.hotwater.RemoteHotwaters;
import com.kd.SmartTokRus.activity.tabs.reserve.RemoteReserves;
import com.kd.SmartTokRus.activity.tabs.setting.RemoteSettings;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.RoomState;

public class RemoteBase {
	public RemoteMains activity = null;
	/**
	 * Index into activity.views for this tab's root view; refreshUI looks up every control under
	 * that view.
	 */
	public int tabIdx = 0;
	public View tabView = null;
	public View blockView = null;
	/**
	 * Copy of roomState.currentMode taken on each refresh; mode numbers 1, 2, 3, 4, 5, 6 and 8
	 * drive the button states, the overlay and the toast text below.
	 */
	public int checkMode = 0;
	/**
	 * Last toast shown, kept so the next refresh can cancel it before showing a new one and toasts
	 * do not queue up.
	 */
	private Toast toast = null;
	public RoomState roomState = new RoomState();
	public CustomSlider customSlider;

	public RemoteMains getActivity() {
		return activity;
	}

	public void setActivity(RemoteMains activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
	}

	public void refreshUI() {
		// 집을 선택하지 않음
		if (BaseActivity.homeStates == null) {
			System.out.println("BaseActivity.homeStates is null");
			return;
		}

		// The selected room index comes from the activity; the hot-water tab may override it just
		// below.
		roomState = BaseActivity.homeStates
				.getRoomState(activity.roomSelectedIdx);

		// 난방에서 기타2는 RoomState가 2개 이상일때만 사용
		if (BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
			if (this instanceof RemoteHotwaters) {
				// Example: with roomCnt 3 the hot-water tab reads room 1, and with roomCnt 1 it
				// falls back to room 0.
				int roomIdx = BaseActivity.homeStates.roomCnt > 1 ? 1 : 0;
				roomState = BaseActivity.homeStates.getRoomState(roomIdx);
			}
		}

		checkMode = roomState.currentMode;
		tabView = activity.views.get(tabIdx);

		ImageButton btnRefresh = (ImageButton) tabView
				.findViewById(R.id.btn_refresh);
		TextView txtModel = (TextView) tabView
				.findViewById(R.id.txt_model_title0);
		ImageView lineView1 = (ImageView) tabView
				.findViewById(R.id.title_right_line1);
		ImageView btnGoOut = (ImageView) tabView
				.findViewById(R.id.btn_heat_goOut);
		ImageView lineView2 = (ImageView) tabView
				.findViewById(R.id.title_right_line2);
		ImageView btnPower = (ImageView) tabView
				.findViewById(R.id.btn_heat_power);

		// 리프레시 버튼 안보이도록 설정
		btnRefresh.setVisibility(View.INVISIBLE);

		// The settings tab hides both title buttons and both divider lines; other tabs show power
		// as selected, and hot water hides only the go-out button and the first line.
		if (this instanceof RemoteSettings) {
			btnGoOut.setVisibility(View.INVISIBLE);
			btnPower.setVisibility(View.INVISIBLE);

			lineView1.setVisibility(View.INVISIBLE);
			lineView2.setVisibility(View.INVISIBLE);
		} else {
			if (this instanceof RemoteHotwaters) {
				btnGoOut.setVisibility(View.INVISIBLE);
			} else {
				// These defaults are later overridden by the usable flags and the current mode, so
				// this order of steps must be kept.
				btnGoOut.setVisibility(View.VISIBLE);
				btnGoOut.setSelected(false);
				btnGoOut.setEnabled(true);
			}

			btnPower.setVisibility(View.VISIBLE);
			btnPower.setSelected(true);

			if (this instanceof RemoteHotwaters) {
				lineView1.setVisibility(View.INVISIBLE);
			} else {
				lineView1.setVisibility(View.VISIBLE);
			}
			lineView2.setVisibility(View.VISIBLE);
		}

		// 보일러 이름 보이도록 처리함
		if (BaseActivity.homeStates.boilerStr > 0) {
			// boilerStr is passed to setText(int), so it is used as a string resource id; zero or
			// less hides the title instead.
			txtModel.setText(BaseActivity.homeStates.boilerStr);
			txtModel.setVisibility(View.VISIBLE);
		} else {
			txtModel.setText(R.string.model_name_LCL_Serise);
			txtModel.setVisibility(View.INVISIBLE);
		}

		blockView = tabView.findViewById(R.id.Layout_hidden_window);
		if (blockView != null) {
			// In RoomEtc2nd the overlay is visible but transparent with no touch handler;
			// otherwise it is prepared as a semi-transparent, touch-swallowing layer but stays
			// hidden until a mode needs it.
			if (BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
				blockView.setOnTouchListener(null);
				blockView.setBackgroundColor(0);
				blockView.setVisibility(View.VISIBLE);
			} else {
				blockView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return true;
					}
				});
				blockView.setBackgroundColor(Color.argb(150, 0, 0, 0));
				blockView.setVisibility(View.INVISIBLE);
			}
		}

		// 외출, 전원 버튼 활성화 처리함
		if (BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon1nd) {
			// Buttons are enabled only when the matching usable flag equals 2; for RoomCon1nd the
			// enabled state set earlier is kept.
			btnGoOut.setEnabled(BaseActivity.homeStates.usableGoout == 2);
			btnPower.setEnabled(BaseActivity.homeStates.usablePower == 2);
		}

		// Resource id of the toast text, where -1 means none; later mode checks overwrite earlier
		// ones, so the last matching rule wins.
		int toastStringIdx = -1;

		// 현재 동작모드에 따라 설정
		if (checkMode == 1) {
			btnPower.setSelected(false);
			btnGoOut.setEnabled(false);

			if (blockView != null) {
				blockView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return true;
					}
				});
				blockView.setBackgroundColor(Color.argb(150, 0, 0, 0));
				blockView.setVisibility(View.VISIBLE);
			}

			if (this instanceof RemoteHeats || this instanceof RemoteReserves
					|| this instanceof RemoteHotwaters) {
				toastStringIdx = R.string.tab_toast1;
			}
		}
		// Mode 2 selects go-out; only the heating and reservation tabs are blocked, while hot
		// water just gets the toast.
		if (checkMode == 2) {
			btnGoOut.setSelected(true);

			if (this instanceof RemoteHeats || this instanceof RemoteReserves
					|| this instanceof RemoteHotwaters) {
				toastStringIdx = R.string.tab_toast2;

				if ((this instanceof RemoteHeats)
						|| (this instanceof RemoteReserves)) {
					if (blockView != null) {
						blockView.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View arg0, MotionEvent arg1) {
								return true;
							}
						});
						blockView.setBackgroundColor(Color.argb(150, 0, 0, 0));
						blockView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// 예약난방, 예약급탕
		if (this instanceof RemoteReserves || this instanceof RemoteHotwaters) {
			if (checkMode == 3) {
				toastStringIdx = R.string.tab_toast5;
			}
			if (checkMode == 4) {
				toastStringIdx = R.string.tab_toast6;
			}
		}
		// 실내난방, 지금급탕
		if (this instanceof RemoteHeats || this instanceof RemoteHotwaters) {
			if (checkMode == 5) {
				toastStringIdx = R.string.tab_toast3;
			}
			if (checkMode == 6) {
				toastStringIdx = R.string.tab_toast4;
			}
		}
		// 절약 모드 일경우
		if ((this instanceof RemoteHeats) || (this instanceof RemoteReserves)) {
			if (checkMode == 8) {
				toastStringIdx = R.string.tab_toast7;
			}
		}

		// In RoomEtc2nd every tab except heating drops the toast, whatever the mode.
		if (BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd) {
			if (!(this instanceof RemoteHeats))
				toastStringIdx = -1;
		}

		// Toast 처리함
		if (!activity.isPaused) {
			// 현재 처리할 메시지가 없을때는 이전 메시지가 설정되어 있더라도 표시되지 않도록 처리함
			if (toastStringIdx > -1) {
				// The previous toast is cancelled first so the new message replaces it at once; a
				// paused activity shows nothing.
				Toast t = this.toast;
				if (t != null)
					t.cancel();

				this.toast = Toast.makeText(getActivity(), toastStringIdx,
						Toast.LENGTH_SHORT);
				this.toast.show();
			}
		}
	}
}

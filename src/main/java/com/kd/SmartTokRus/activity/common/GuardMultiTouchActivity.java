/*
 * Filters touch input before normal dispatch: while the guard is on it drops extra-finger down
 * events, and it always drops any down arriving within 250 ms of the last accepted one.
 */
package com.kd.SmartTokRus.activity.common;

import android.app.Activity;
import android.view.MotionEvent;

public class GuardMultiTouchActivity extends Activity {

	private boolean guardMultiTouch = true;

	public void guardMultiTouch(boolean guard) {
		guardMultiTouch = guard;
	}

	private long lastDownTimeMillis = System.currentTimeMillis();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (guardMultiTouch) {
			if (ev.getAction() == MotionEvent.ACTION_POINTER_2_DOWN || ev.getAction() == MotionEvent.ACTION_POINTER_3_DOWN)
				return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_POINTER_DOWN
				|| ev.getAction() == MotionEvent.ACTION_POINTER_1_DOWN) {
			// Example: downs at 1000 and 1200 ms drop the second and keep the timestamp at 1000,
			// so one at 1300 passes.
			if (System.currentTimeMillis() - lastDownTimeMillis < 250) {
				return true;
			}
			lastDownTimeMillis = System.currentTimeMillis();
		}
		return super.dispatchTouchEvent(ev);
	}

}

/*
 * Detects the soft keyboard appearing or disappearing by comparing the display height with the
 * view's height or the window's visible frame. The check runs in onSizeChanged or onLayout,
 * depending on which monitor flag is set, and both are off by default. A detected change flips
 * mShownKeyboard, records the height on show, and calls the matching listener. With autoHideMode
 * set, a touch on the view asks to hide a shown keyboard. The view's context is cast to Activity,
 * so it must be one.
 */
package com.kd.SmartTokRus.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardDetectorView extends View {
    /**
     * This flag changes only on a transition, so each listener fires once per show or hide, not on
     * every layout pass.
     */
    private boolean mShownKeyboard;
    private OnShownKeyboardListener mOnShownSoftKeyboard;
    private boolean autoHideMode;
    private boolean monitorOnSizeChanged = false;
    private boolean monitorOnLayout = false;
    /**
     * Set only when a show is detected, so the hide callback and getKeyboardHeight report the last
     * shown height.
     */
    private int keyboardHeight = 0;
    private OnHiddenKeyboardListener onHiddenSoftKeyboard;

    public SoftKeyboardDetectorView(Context context) {
        this(context, null);
    }

    public SoftKeyboardDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * heightDiff is display height minus the visible frame's top minus the new view height. For
     * example, 1920 − 60 − 1100 = 760, which is over 100 and counts as shown. A difference of
     * exactly 100 changes nothing.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (monitorOnSizeChanged) {
            Activity activity = (Activity) getContext();

            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int offset = r.top;
            int heightDiff = activity.getWindowManager().getDefaultDisplay().getHeight() - offset - h;

            if (heightDiff > 100 && !mShownKeyboard) {
                keyboardHeight = heightDiff;
                mShownKeyboard = true;
                onShownSoftKeyboard();
            } else if (heightDiff < 100 && mShownKeyboard) {
                mShownKeyboard = false;
                onHiddenSoftKeyboard();
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (monitorOnLayout) {
            Activity activity = (Activity) getContext();

            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int offset = r.top;
            // Uses the visible frame's height in place of the view's height. For example, a frame
            // from 60 to 1160 gives 1920 − 60 − 1100 = 760.
            int heightDiff = activity.getWindowManager().getDefaultDisplay().getHeight() - offset - Math.abs(r.bottom - r.top);

            if (heightDiff > 100 && !mShownKeyboard) {
                keyboardHeight = heightDiff;
                mShownKeyboard = true;
                onShownSoftKeyboard();
            } else if (heightDiff < 100 && mShownKeyboard) {
                mShownKeyboard = false;
                onHiddenSoftKeyboard();
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hide request is made only while a keyboard is detected and auto-hide is on. The
        // event is still passed to super either way.
        if (mShownKeyboard && autoHideMode) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.onTouchEvent(event);
    }

    /**
     * The listener receives the last height recorded on show, because hiding does not update
     * keyboardHeight.
     */
    public void onHiddenSoftKeyboard() {
        if (onHiddenSoftKeyboard != null) {
            onHiddenSoftKeyboard.onHiddenSoftKeyboard(keyboardHeight);
        }
    }

    public void onShownSoftKeyboard() {
        if (mOnShownSoftKeyboard != null) {
            mOnShownSoftKeyboard.onShowSoftKeyboard(keyboardHeight);
        }
    }

    public boolean isShownKeyboard() {
        return mShownKeyboard;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setAutoHideMode(boolean autoHideMode) {
        this.autoHideMode = autoHideMode;
    }

    public void setOnShownKeyboard(OnShownKeyboardListener onShownSoftKeyboard) {
        mOnShownSoftKeyboard = onShownSoftKeyboard;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener onHiddenSoftKeyboard) {
        this.onHiddenSoftKeyboard = onHiddenSoftKeyboard;
    }

    public void setMonitorOnSizeChanged(boolean monitor) {
        monitorOnSizeChanged = monitor;
    }

    public void setMonitorOnLayout(boolean monitor) {
        monitorOnLayout = monitor;
    }

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard(int keyboardHeight);
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard(int keyboardHeight);
    }
}

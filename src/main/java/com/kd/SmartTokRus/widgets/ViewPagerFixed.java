/*
 * Blocks paging by touch while enableDrag is false: the pager then refuses to intercept or handle
 * any touch event, so ViewPager's swipe logic never sees one. With the flag true, both calls defer
 * to ViewPager.
 */
package com.kd.SmartTokRus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, so pages then change only from code.
 */
public class ViewPagerFixed extends ViewPager {
    private boolean enableDrag = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the touch stream to the child views of the current page.
        return enableDrag && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableDrag && super.onTouchEvent(ev);
    }
}

package com.kd.SmartTokRus.components;

import android.content.Context;
import android.util.AttributeSet;

import com.kd.SmartTokRus.widgets.ViewPagerFixed;

/**
 * A ViewPager the user cannot swipe; pages change only through setCurrentItem.
 */
public class NonSwipeableViewPager extends ViewPagerFixed {

    public NonSwipeableViewPager(Context context) {
        super(context);
        setEnableDrag(false);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnableDrag(false);
    }
}

package com.kd.SmartTokRus.common;

import android.os.Message;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.CommonActivity;

/**
 * Two-press exit: the first press shows the exit toast, a second press within three seconds
 * finishes the activity. Both are done by CommonActivity's EXIT_TOAST handler.
 */
public class BackPressCloseHandler {
    private final CommonActivity activity;

    public BackPressCloseHandler(CommonActivity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        Message.obtain(activity.m_CommonHandler, CommonActivity.EXIT_TOAST, activity.getString(R.string.txt_back_end)).sendToTarget();
    }
}

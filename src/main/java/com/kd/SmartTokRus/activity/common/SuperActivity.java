/*
 * Stores the window's decor view in sView during onCreate, so sView is null before then and
 * afterwards gives subclasses a whole-window root.
 */
package com.kd.SmartTokRus.activity.common;

import android.os.Bundle;
import android.view.View;

public class SuperActivity extends GuardMultiTouchActivity {
    public View sView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.sView = getWindow().getDecorView();
    }
}

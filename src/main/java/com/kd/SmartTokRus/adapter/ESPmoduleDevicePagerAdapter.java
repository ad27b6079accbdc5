/*
 * Backs a fragment pager whose page count is chosen by the caller. Position 0 maps to one fragment
 * and position 1 to another, and both are created once in the constructor.
 */
package com.kd.SmartTokRus.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.kd.SmartTokRus.activity.login.APListActivity_espmodule_3;
import com.kd.SmartTokRus.activity.login.LoginRegister_espmodule_1;
import com.kd.SmartTokRus.activity.login.WiFiListActivity_espmodule_2;

public class ESPmoduleDevicePagerAdapter extends FragmentPagerAdapter {
    private int pageCount;
    private LoginRegister_espmodule_1 register1;
    private WiFiListActivity_espmodule_2 register2;
    private APListActivity_espmodule_3 register3;

    public ESPmoduleDevicePagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
        register1 = new LoginRegister_espmodule_1();
        register3 = new APListActivity_espmodule_3();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // The same fragment instances are returned on every call, so the pager works with the
        // objects built in the constructor rather than fresh ones.
        switch (position) {
            case 0:
                fragment = register1;
                break;

            case 1: fragment = register3;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}

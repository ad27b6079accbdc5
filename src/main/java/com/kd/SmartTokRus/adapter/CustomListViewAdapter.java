/*
 * Feeds a list view with LoginInfoData rows. The constructor keeps the caller's list and an
 * inflater. getCount, getItem and getView then read that list directly, so later changes the
 * caller makes to it are seen on their next call. getView fills three text fields per row and
 * picks the row's background.
 */
package com.kd.SmartTokRus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.contents.LoginInfoData;

import java.util.List;

public class CustomListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<LoginInfoData> mLoginInfoData = null;
    private LayoutInflater mLayoutInflater;

    public CustomListViewAdapter(Context c, List<LoginInfoData> data) {
        mContext = c;
        mLoginInfoData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mLoginInfoData.size();
    }

    @Override
    public Object getItem(int position) {
        return mLoginInfoData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list view is reused as is. A new row is inflated with no parent,
        // so layout params from the list view are not applied to it.
        if (convertView == null)
            convertView = mLayoutInflater.inflate(R.layout.row_login_info, null);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView content2 = (TextView) convertView.findViewById(R.id.content2);

        LinearLayout llyInfo = (LinearLayout) convertView.findViewById(R.id.lly_row_info);

        LoginInfoData loginListData = mLoginInfoData.get(position);
        title.setText(loginListData.getTitle());
        content.setText(loginListData.getContent());
        content2.setText(loginListData.getContent2());

        // Both branches set a background, so a recycled row never keeps the background of the item
        // it showed before.
        if (loginListData.hasSubPage())
            llyInfo.setBackgroundResource(R.drawable.login_btn_device_click);
        else
            llyInfo.setBackgroundResource(R.drawable.device_info_cell_only);

        return convertView;
    }
}

/*
 * Holds an in-memory list of RemoteSettingsData rows that callers fill through addItem, and shows
 * each row's two titles in a list view. getCount, getItem and getItemId all index into that same
 * list, so positions follow the order in which items were added.
 */
package com.kd.SmartTokRus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.tabs.setting.RemoteSettings;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {
    // Adapter에 추가된 데이터를 저장하기 위한 ArrayList
    private ArrayList<RemoteSettings.RemoteSettingsData> listViewItemList = new ArrayList<RemoteSettings.RemoteSettingsData>();

    // ListViewAdapter의 생성자
    public ListViewAdapter() {
    }


    @Override
    public int getCount() {
        return listViewItemList.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the parent's context, so the adapter needs no context of its
        // own.
        final Context context = parent.getContext();

        // "listview_item" Layout을 inflate하여 convertView 참조 획득.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated against the parent without attaching, so it takes the parent's
            // layout params while the list view stays in charge of adding it.
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
        }

        // 화면에 표시될 View(Layout이 inflate된)으로부터 위젯에 대한 참조 획득
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.imageView1);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.textView1);
        TextView titleTextView2 = (TextView) convertView.findViewById(R.id.textView2);

        // Data Set(listViewItemList)에서 position에 위치한 데이터 참조 획득
        final RemoteSettings.RemoteSettingsData listViewItem = listViewItemList.get(position);

        // 아이템 내 각 위젯에 데이터 반영
        titleTextView.setText(listViewItem.getTitle());
        titleTextView2.setText(listViewItem.getTitle2());

        return convertView;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position);
    }

    // 아이템 데이터 추가를 위한 함수.
    public void addItem(Drawable icon, String title, String title2, int position) {
        // The position given here is stored in the item but does not place it; add always appends
        // to the end of the list.
        RemoteSettings.RemoteSettingsData item = new RemoteSettings.RemoteSettingsData(title, title2, position);

        item.setTitle(title);
        item.setTitle2(title2);

        listViewItemList.add(item);
    }

    /**
     * This is the single-title variant. The item's second title is left as the constructor sets
     * it, and getView still reads it for every row.
     */
    public void addItem(Drawable icon, String title, int position) {
        RemoteSettings.RemoteSettingsData item = new RemoteSettings.RemoteSettingsData(title, position);

        item.setTitle(title);

        listViewItemList.add(item);
    }

}

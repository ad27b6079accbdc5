/*
 * Shows RemoteSettingsData rows with a title and a second title line. It uses a view holder kept
 * in each row's tag, so recycled rows skip the view lookups. setDatas lets the caller swap the
 * whole list after construction.
 */
package com.kd.SmartTokRus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.tabs.setting.RemoteSettings;

import java.util.ArrayList;

public class RemoteSettingsAdapter extends BaseAdapter {
    LayoutInflater inflater = null;

    ArrayList<RemoteSettings.RemoteSettingsData> datas;


    static class ViewHolder {
        public TextView title;
        public TextView title2;
    }

    public RemoteSettingsAdapter(Context context, ArrayList<RemoteSettings.RemoteSettingsData> datas) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.datas = datas;
    }

    /**
     * Only the reference changes. getCount and getView read the new list from their next call,
     * which the list view makes after notifyDataSetChanged.
     */
    public void setDatas(ArrayList<RemoteSettings.RemoteSettingsData> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {

        ViewHolder holder;

        // On a row's first use, it is inflated without attaching to the parent, both text views
        // are found once, and they are kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_setting, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.txt_setting);
            holder.title2 = (TextView) convertView.findViewById(R.id.txt_setting2);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are rewritten for each position, so no text from a recycled row's earlier
        // item stays visible.
        holder.title.setText(datas.get(position).getTitle());
        holder.title2.setText(datas.get(position).getTitle2());

        return convertView;
    }
}

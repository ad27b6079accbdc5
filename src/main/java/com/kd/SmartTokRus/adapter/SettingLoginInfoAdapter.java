/*
 * Lists LoginInfoData entries as title and content rows, reusing rows through a view holder kept
 * in each row's tag.
 */
package com.kd.SmartTokRus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.contents.LoginInfoData;

import java.util.ArrayList;

public class SettingLoginInfoAdapter extends BaseAdapter {
    LayoutInflater inflater = null;

    ArrayList<LoginInfoData> datas;


    static class ViewHolder {
        public TextView title;
        public TextView content;
    }

    public SettingLoginInfoAdapter(Context context, ArrayList<LoginInfoData> datas) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // A newly inflated row gets its two text views looked up once and stored in a holder.
        // Later binds of the same row read them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_login_info, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.content = (TextView) convertView.findViewById(R.id.txt_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the item's title and content are shown. Both are set on every bind, so a recycled
        // row shows the current item.
        holder.title.setText(datas.get(position).getTitle());
        holder.content.setText(datas.get(position).getContent());


        return convertView;
    }
}

/*
 * Lists RemoteSettingIotData entries as rows of two images, a title image and a check image, each
 * given as a drawable resource id by the data item. getView keeps the looked-up image views in a
 * holder, so a recycled row skips the findViewById calls.
 */
package com.kd.SmartTokRus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.contents.RemoteSettingIotData;

import java.util.ArrayList;

public class RemoteSettingIotAdapter extends BaseAdapter {
    LayoutInflater inflater = null;

    ArrayList<RemoteSettingIotData> datas;


    static class ViewHolder {
        public ImageView imgTitle;
        public ImageView imgCheck;
    }

    public RemoteSettingIotAdapter(Context context, ArrayList<RemoteSettingIotData> datas) {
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

        // The holder is stored as the row's tag when the row is first inflated. A recycled row
        // must carry that tag, since getTag is cast straight back to ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_iot, parent, false);

            holder.imgTitle = (ImageView) convertView.findViewById(R.id.img_Title);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_Check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both images are set on every call, so a recycled row shows only the current item.
        holder.imgTitle.setImageResource(datas.get(position).getImgTitle());
        holder.imgCheck.setImageResource(datas.get(position).getImgCheck());

        return convertView;
    }
}

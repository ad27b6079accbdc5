/*
 * Shows each LoginWifiData entry as a row with its name and a signal icon, reading the list passed
 * to the constructor by reference.
 */
package com.kd.SmartTokRus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.contents.LoginWifiData;

import java.util.ArrayList;

/**
 * Lists Wi-Fi networks. The number from getRssi is read as a signal level and picks one of four
 * bar icons.
 */
public class LoginWifiAdapter extends BaseAdapter {
    LayoutInflater inflater = null;

    ArrayList<LoginWifiData> datas;


    public LoginWifiAdapter(LayoutInflater inflater, ArrayList<LoginWifiData> datas) {
        this.datas = datas;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. The name and the icon are both set on every call, so
        // nothing from the previous item remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_wifi, null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.mainlist_row_name);
        ImageView iconWifi = (ImageView) convertView.findViewById(R.id.mainlist_row_image);

        int rssi = datas.get(position).getRssi();
        tvName.setText(datas.get(position).getName());

        // Thresholds are checked from strongest down, each branch covering a 10-unit band. For
        // example, -45 picks wifi_1, -55 picks wifi_2, -70 still falls into wifi_3, and -71 or
        // lower picks wifi_4.
        if(rssi>=-50){
            iconWifi.setImageResource(R.drawable.wifi_1);
        }else  if(rssi>=-60&&rssi<-50){
            iconWifi.setImageResource(R.drawable.wifi_2);
        }else  if(rssi>=-70&&rssi<-60){
            iconWifi.setImageResource(R.drawable.wifi_3);
        }else{
            iconWifi.setImageResource(R.drawable.wifi_4);
        }


        return convertView;
    }
}

/*
 * Binds each access point in the caller's list to a row showing its SSID and one of four
 * signal-bar icons, and turns a row tap into a listener call with that row's current adapter
 * position. The view holder looks up the name and icon views once at creation, so binding only
 * sets text and an image.
 */
package com.kd.SmartTokRus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.udp.WifiAP;

import java.util.ArrayList;

/**
 * Rows of the access points the module found. The list instance is the caller's; it is refilled in
 * place.
 */
public class WifiAPListAdapter extends RecyclerView.Adapter<WifiAPListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    private final ArrayList<WifiAP> items;
    private final OnItemClickListener listener;

    public WifiAPListAdapter(ArrayList<WifiAP> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifilist_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WifiAP ap = items.get(position);
        holder.name.setText(ap.ssid);
        // Level 3 is the strongest and shows wifi_1, level 0 shows wifi_4.
        if (ap.rssi >= 3) {
            holder.image.setImageResource(R.drawable.wifi_1);
        } else if (ap.rssi == 2) {
            holder.image.setImageResource(R.drawable.wifi_2);
        } else if (ap.rssi == 1) {
            holder.image.setImageResource(R.drawable.wifi_3);
        } else {
            // Any level below 1, including a negative one, falls through to the weakest icon.
            holder.image.setImageResource(R.drawable.wifi_4);
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null: its size is read directly.
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.mainlist_row_name);
            image = v.findViewById(R.id.mainlist_row_image);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so after
                    // inserts or removals a tap still maps to the row's current index.
                    // NO_POSITION, returned for example while the row is being removed, is skipped
                    // so the listener never gets -1.
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClickListener(position);
                    }
                }
            });
        }
    }
}

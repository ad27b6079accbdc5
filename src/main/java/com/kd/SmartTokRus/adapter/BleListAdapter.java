package com.kd.SmartTokRus.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kd.SmartTokRus.R;

import java.util.ArrayList;

/**
 * Rows of the BLE modules found, by name (or address when nameless). The list instance is the
 * caller's; it is refilled in place.
 */
public class BleListAdapter extends RecyclerView.Adapter<BleListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    private final ArrayList<BluetoothDevice> items;
    private final OnItemClickListener listener;

    public BleListAdapter(ArrayList<BluetoothDevice> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifilist_row, parent, false);
        // The row's signal icon has no meaning for a BLE device.
        v.findViewById(R.id.mainlist_row_image).setVisibility(View.GONE);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BluetoothDevice device = items.get(position);
        String name = device.getName();
        holder.name.setText(name != null ? name : device.getAddress());
    }

    @Override
    public int getItemCount() {
        // The caller's list is null when it was started without one.
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.mainlist_row_name);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClickListener(position);
                    }
                }
            });
        }
    }
}

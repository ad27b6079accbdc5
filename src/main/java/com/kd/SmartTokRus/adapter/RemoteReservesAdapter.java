/*
 * Builds the rows of a reservation list, each with a title, a content line and an optional repeat
 * icon, styled from the shared BaseActivity.homeStates. The current mode decides which row, if
 * any, gets orange text and keeps its content block; the other rows are grayed and their content
 * hidden. setDatas swaps the backing list, and getView reads both the list and the shared state
 * fresh on each call.
 */
package com.kd.SmartTokRus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.contents.RemoteReservesData;
import com.kd.SmartTokRus.server.HomeStates;

import java.util.ArrayList;

public class RemoteReservesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RemoteReservesData> datas;
    static class ViewHolder {
        public TextView title;
        public TextView content;
        public ImageView img;

    }
    public RemoteReservesAdapter(Context context, ArrayList<RemoteReservesData> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Only the list reference is replaced; the new rows appear once the list view is told the data
     * changed.
     */
    public void setDatas(ArrayList<RemoteReservesData> datas) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call instead of reusing convertView. Each row therefore
        // starts from the layout's default colors and visibility before the mode rules below
        // adjust it.
        View row = inflater.inflate(R.layout.row_reserve, parent, false);
        LinearLayout llReserve = (LinearLayout) row.findViewById(R.id.ll_row_reserve);


        TextView textView = (TextView) row.findViewById(R.id.txt_title);
        textView.setText(datas.get(position).getTitle());


        String labelContent = datas.get(position).getContent();

        TextView text = (TextView) row.findViewById(R.id.txt_content);
        text.setText(labelContent);
        // The content block is shown by default, and each branch below hides it again for rows
        // that are not the active one.
        llReserve.setVisibility(View.VISIBLE);

        // only the row matching the current mode is highlighted and shows its content
        if (BaseActivity.homeStates.currentMode == 5) {
             // In mode 5 the first row is the active one. The exception is a RoomEtc2nd home,
             // where even that row is grayed and its content hidden.
             if (position == 0) {
                if (BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomEtc2nd) {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.orange));
                }else {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                        text.setVisibility(View.GONE);
                        llReserve.setVisibility(View.GONE);
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                text.setVisibility(View.GONE);
                llReserve.setVisibility(View.GONE);
            }
        }  else if (BaseActivity.homeStates.currentMode == 6) {
            // In mode 6 the second row is active. It keeps orange text, but its content block is
            // still hidden when the content text is empty.
            if (position == 1) {
                if(text == null || text.getText().equals("")){
                    text.setVisibility(View.GONE);
                    llReserve.setVisibility(View.GONE);
                }
                textView.setTextColor(ContextCompat.getColor(context, R.color.orange));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                text.setVisibility(View.GONE);
                llReserve.setVisibility(View.GONE);
            }
        }else {
            // Any other mode highlights no row.
            textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
            text.setVisibility(View.GONE);
            llReserve.setVisibility(View.GONE);
 }

          ImageView img =  row.findViewById(R.id.Img_Repeat_operate);
          img.setVisibility(View.INVISIBLE);
          int resource = datas.get(position).getImg();
          // The repeat icon appears only for a positive drawable id while homeStates.isActive is
          // set. A value of 0 or less keeps the icon invisible.
          if(resource > 0 && BaseActivity.homeStates.isActive){
              img.setVisibility(View.VISIBLE);

              img.setImageResource(resource);
          }

          // This check runs last, so a RoomEtc2nd home hides the icon even when the check above
          // showed it.
          if(BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomEtc2nd){
              img.setVisibility(View.INVISIBLE);
          }

        return row;
    }
}

/*
 * Shows a swipeable tutorial of image pages and lets the user step through them or jump back to
 * the main screen. onCreate picks one of three image sets from the stored "WIDGET_TYPE" value and
 * hands it to a Viewpager_help_Adapter. It also attaches a page-change listener. That listener
 * reads the adapter and both bottom buttons from fields, so that on the last page the next button
 * is swapped for a go-to-main button. mOnClick and btnClick handle clicks by checking the view id.
 */
package com.kd.SmartTokRus.activity.tabs.setting.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.adapter.Viewpager_help_Adapter;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.Utils;

public class RemoteSettingHelp extends BaseActivity{

    /**
     * Full nine-page tutorial, used for any WIDGET_TYPE value other than "5" or "4".
     */
    private static final int[] tutorialImageResourceIds = new int[]{
            R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial3,
            R.drawable.tutorial4,
            R.drawable.tutorial5,
            R.drawable.tutorial6,
            R.drawable.tutorial7,
            R.drawable.tutorial8,
            R.drawable.tutorial9,
    };

    /**
     * Four-page subset for WIDGET_TYPE "5": pages one to three plus tutorial8.
     */
    private static final int[] tutorialImageResourceIds_40f = new int[]{
            R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial3,
            R.drawable.tutorial8,
    };

    /**
     * Five-page subset for WIDGET_TYPE "4": the same pages as the "5" set, plus tutorial9.
     */
    private static final int[] tutorialImageResourceIds_40d = new int[]{
            R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial3,
            R.drawable.tutorial8,
            R.drawable.tutorial9,
    };

    /**
     * Held in a field so the page-change listener can compare the selected position with this
     * adapter's page count.
     */
    private Viewpager_help_Adapter adapter = null;
    private Button button_next, button_go_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_setting_help);

        Utils.setVisible(sView,R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView,R.id.btn_left, View.VISIBLE);

        //Title Text
        TextView textView = (TextView) findViewById(R.id.txt_model_title);
        textView.setText(R.string.setting_help);

        //Button
        Button left = (Button) findViewById(R.id.btn_left);
        Button right = (Button) findViewById(R.id.btn_right);
        right.setVisibility(View.GONE);

        button_go_main = (Button) findViewById(R.id.button_go_main);
        button_next = (Button) findViewById(R.id.button_next);


        ViewPager pager = (ViewPager) findViewById(R.id.help_pager);

        // Calling equals on the literal means a null stored value falls through to the full set
        // instead of throwing.
        String roomType = loadString("WIDGET_TYPE");

        if("5".equals(roomType)){
            adapter = new Viewpager_help_Adapter(getLayoutInflater(), tutorialImageResourceIds_40f);
        }
        else if("4".equals(roomType)){
            adapter = new Viewpager_help_Adapter(getLayoutInflater(), tutorialImageResourceIds_40d);
        }
        else
            adapter = new Viewpager_help_Adapter(getLayoutInflater(), tutorialImageResourceIds);

        LogUtil.e("roomType ,: " +  roomType + ", adapter.getcount : " + adapter.getCount());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The last index is count minus one. For example, with the four-page set only
                // position 3 hides next and shows go-to-main; every other position restores next.
                if(position == adapter.getCount()-1){
                    button_next.setVisibility(View.GONE);
                    button_go_main.setVisibility(View.VISIBLE);
                }
                else {
                    button_next.setVisibility(View.VISIBLE);
                    button_go_main.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });

    }


    public void mOnClick(View v){

        // The pager is looked up again here because onCreate keeps it only as a local variable.
        ViewPager pager = (ViewPager) findViewById(R.id.help_pager);

        switch(v.getId()){
            case R.id.button_go_main:
                Intent intent = new Intent(RemoteSettingHelp.this, RemoteMains.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing RemoteMains in the task
                // and removes the screens above it, delivering "refresh" to it. finish() then also
                // closes this help screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("refresh", true);
                startActivity(intent);
                finish();
                break;

            case R.id.button_next:
                // ViewPager clamps the index into its page range, so next on the last page or
                // previous on the first page leaves the pager where it is.
                pager.setCurrentItem(pager.getCurrentItem()+1, true);
                break;

            case R.id.button_pre:
                pager.setCurrentItem(pager.getCurrentItem()-1, true);
                break;
        }

    }

    /**
     * Handles the title bar's left button by closing the screen; any other id is ignored.
     */
    public void btnClick(View view){
        switch (view.getId()){

            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
    }
}

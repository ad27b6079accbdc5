/*
 * Shows a help screen whose two title and content pairs are chosen by which string extra the
 * launching intent carries. Text comes from string resources, sometimes depending on the room type
 * in the shared home state or on the stored user model. The close button finishes the screen.
 */
package com.kd.SmartTokRus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.server.HomeStates;

public class Help  extends BaseActivity {

    TextView txt_title1, txt_title2, txt_content1, txt_content2;
    String heatsExtra, outsideExtra, registersExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_help);

        txt_title1 = (TextView) findViewById(R.id.txt_title1);
        txt_content1 = (TextView) findViewById(R.id.txt_content1);
        txt_title2 = (TextView) findViewById(R.id.txt_title2);
        txt_content2 = (TextView) findViewById(R.id.txt_content2);

        heatsExtra = "";
        outsideExtra = "";
        registersExtra = "";

        txt_title1.setText("");
        txt_content1.setText("");
        txt_title2.setText("");
        txt_content2.setText("");


        Intent intent = getIntent();
        heatsExtra = intent.getStringExtra("RemoteHeats");
        outsideExtra = intent.getStringExtra("RemoteSettingOutside");
        registersExtra = intent.getStringExtra("LoginRegisters");

        // Each test calls equals on the literal, so a missing extra (null from getStringExtra)
        // just fails it. The first matching extra wins, and if none matches, all four views stay
        // blank.
        if ("RemoteHeats".equals(heatsExtra)) {
            txt_title1.setText(R.string.heat_txt_title1);
            txt_content1.setText(R.string.heat_txt_content1);

            // Reads the static homeStates inherited from BaseActivity, so it must already be set
            // when this screen opens with this extra.
            if(homeStates.roomType != HomeStates.RoomType.RoomEtc2nd) {
                txt_title2.setText(R.string.heat_txt_title2);
                txt_content2.setText(R.string.heat_txt_content2);
            }

        } else if ("RemoteSettingOutside".equals(outsideExtra)) {
            if(homeStates.roomType != HomeStates.RoomType.RoomEtc2nd){
                txt_title1.setText(R.string.outside_help_title1);
                txt_content1.setText(R.string.outside_help_content1);
                txt_title2.setText(R.string.outside_help_title2);
                txt_content2.setText(R.string.outside_help_content2);
            } else {
                // For RoomEtc2nd only one content text is shown; title1 is hidden, and title2 and
                // content2 keep the empty text set above.
                txt_title1.setVisibility(View.GONE);
                txt_content1.setText(R.string.remoteoutside_content);
            }
        } else if ("LoginRegisters".equals(registersExtra)) {

            String USER_MODEL = loadString("USER_MODEL");
            txt_title2.setVisibility(View.GONE);
            txt_content2.setVisibility(View.GONE);

            int int_contents = R.string.help_login_content;
            int int_title = R.string.help_login_title;

            // The condition holds only when USER_MODEL is "4"; any other value, including null
            // when nothing is stored, keeps the default login texts.
            if (!"3".equals(USER_MODEL) && "4".equals(USER_MODEL)) {
                int_title = R.string.help_login_title_new;
                int_contents = R.string.help_login_content_new;
            }
            txt_title1.setText(int_title);
            txt_content1.setText(int_contents);

        }

    }

    /**
     * Only the help_close view reacts, by closing this screen; null and any other view are
     * ignored.
     */
    public void btnClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {

            case R.id.help_close:
                finish();
                break;
        }

    }


}

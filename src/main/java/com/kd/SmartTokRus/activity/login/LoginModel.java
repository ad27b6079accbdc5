/*
 * Model selection step shared by sign-up, ID/password lookup and device update. It reads which
 * flow was requested from the "member", "id" and "deivce" extras, saves the tapped model button's
 * tag as USER_MODEL, and starts LoginAgree, LoginFind or LoginDeviceUpdate. onCreate sets up the
 * header title, the back button and the right button, and keeps the right button hidden.
 */
package com.kd.SmartTokRus.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.utils.Logs;

public class LoginModel extends BaseActivity {

    String memberExtra;
    String idExtra;
    String deviceExtra;
    private Button model1;
    private Button model2;
    private Button model3;
    private Button model4;
    private Button model5;
    private Button model6;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_model);

        View v;
        int[] resIds = {
                R.id.txt_model_title,//title
                R.id.btn_left,//LEFT BACK 버튼
                R.id.btn_right//RIGHT 버튼
        };

        // Header views are made visible when the layout has them; the right button is hidden again
        // below.
        for(int i=0; i<resIds.length; i++){
            v= findViewById(resIds[i]);
            if(v!=null) v.setVisibility(View.VISIBLE);
        }

        TextView txt_model_title = (TextView)findViewById(R.id.txt_model_title);
        txt_model_title.setText(R.string.model_title);
        txt_model_title.setTextSize(14);

        Button btnLeft	= (Button) findViewById(R.id.btn_left);
        Button btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.INVISIBLE);

        // The buttons in LoginMain send all three extras, with the unused ones empty.
        Intent intent			= getIntent();
        memberExtra					= intent.getStringExtra("member");
        idExtra					= intent.getStringExtra("id");
        deviceExtra					= intent.getStringExtra("deivce");

        model1 = (Button)findViewById(R.id.model1);
        model2 = (Button)findViewById(R.id.model2);
        model3 = (Button)findViewById(R.id.model3);
        model4 = (Button)findViewById(R.id.model4);
        model5 = (Button)findViewById(R.id.model5);
        model6 = (Button)findViewById(R.id.model6);

    }

    /**
     * The back button closes the screen; any of the six model buttons continues the chosen flow.
     */
    public void btnClick(View v){

        int id = v.getId();

        if(id == R.id.btn_left) {//LEFT BACK 버튼
            finish();
            return;
        }



        int[] model = {//MODEL 버튼
                R.id.model1,
                R.id.model2,
                R.id.model3,
                R.id.model4,
                R.id.model6,
        };



        if(id==R.id.model1||id==R.id.model2||id==R.id.model3||id==R.id.model4||id==R.id.model5||id==R.id.model6){

            Intent intent=null;
            String device="";

            if("deivce".equals(deviceExtra)){	// deivce update
                device = deviceExtra;
            }

            // The model is identified by the button's tag, which is saved before the next screen
            // opens.
            saveString("USER_MODEL", String.valueOf(v.getTag()));
            Logs.e("USER_MODEL ::: ", String.valueOf(v.getTag()));

            // "member" is checked first, then "id", then "deivce"; only the sign-up path also
            // passes USER_MODEL in the intent, while the other two rely on the saved string.
            if(memberExtra.equals("member")){	//회원가입

                intent = new Intent(LoginModel.this,LoginAgree.class);
                intent.putExtra("member", "member");
                intent.putExtra("id", "");
                intent.putExtra("deivce", "");
                intent.putExtra("USER_MODEL", String.valueOf(v.getTag()));

            } else if(idExtra.equals("id")) {	//ID,PW찾기
                intent = new Intent(LoginModel.this, LoginFind.class);
                intent.putExtra("member", "");
                intent.putExtra("id", "id");
                intent.putExtra("deivce", "");
            }else if(deviceExtra.equals("deivce")) {	//디바이스 업데이트
                intent = new Intent(LoginModel.this, LoginDeviceUpdate.class);
                intent.putExtra("member", "");
                intent.putExtra("id", "");
                intent.putExtra("deivce", "deivce");
            }
            startActivity(intent);

        }
    }
}

/*
 * Screen that asks for the Wi-Fi password of the SSID passed in the "ssid" extra and hands it back
 * to the caller. btnClick handles the OK and close buttons. OK returns the typed password as the
 * result, while close finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.kd.SmartTokRus.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.utils.CommonUtils;
import com.kd.SmartTokRus.utils.Utils;

public class APPasswordActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    private EditText txtAPPassword;
    private Button Buttonok;
    private ImageView img_show_and_hide;
    private LinearLayout btn_show_and_hide;

    private boolean isShowPW = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_password);

        this.txtAPPassword = findViewById(R.id.txtAPPassword);
        this.Buttonok = findViewById(R.id.Buttonok);

        Intent i = getIntent();
        // The SSID is only shown in the prompt and is not returned with the result.
        String ssid = i.getStringExtra("ssid");
        TextView txtSSID = findViewById(R.id.txtSSID);
        txtSSID.setText(getString(R.string.txt_wifi_set_password,ssid));

        // The shared title bar shows a title and a left button that acts as close. The right
        // button is hidden.
        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.txt_name_wifi_pw);
        findViewById(R.id.btn_left).setBackgroundResource(R.drawable.close_btn_click);

        findViewById(R.id.btn_right).setVisibility(View.GONE);

    }

    public void btnClick(View view) {
        String password;
        switch (view.getId()) {
            case R.id.Buttonok:
                // Read fresh from the view by id, which is the same view held in txtAPPassword.
                password = ((EditText)findViewById(R.id.txtAPPassword)).getText().toString();
                // Logs only that a password was entered, never its value.
                CommonUtils.customLog(TAG, "password entered", 6);
                // getText().toString() does not return null here, so the length test is the one
                // that applies: an empty entry stays on this screen with a toast.
                if(password == null || password.length() <= 0) {
                    CommonUtils.showToastShort(this, getString(R.string.register_pw));
                    return;
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("password", password);
                // RESULT_OK, returned with the password under the "password" key.
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.btn_left:
                // Closing without setResult leaves the result as RESULT_CANCELED with no data.
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}

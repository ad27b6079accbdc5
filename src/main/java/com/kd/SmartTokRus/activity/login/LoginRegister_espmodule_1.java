/*
 * First page of the device-registration pager. Its find button checks location permission and the
 * GPS provider, and only when both are available does it have the host activity start Bluetooth
 * and move to page 1. The host must be LoginRegister_espmodule, which is captured in onCreateView;
 * the click listeners are attached in initLayout after that, so act is set before any click. The
 * back button finishes the host.
 */
package com.kd.SmartTokRus.activity.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.utils.Utils;

/**
 *	디바이스 기기등록 ViewPager page 01  
 */
public class LoginRegister_espmodule_1 extends Fragment implements View.OnClickListener {
    
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		if(id == R.id.btn_find_esp_module ){
		
			// A false result leaves the pager on this page.
			if(checkGPSService()) {//블루투스 스캔
                act.initBlueTooth();
				act.moveToPage(1);
            }
			
		}else if(id == R.id.btn_left){
			act.finish();
		}
			
	}
	
	private LinearLayout layoutOK;
	private Button btn_find_esp_module;
	private ImageView img_rc_1;
    private final String TAG = this.getClass().getSimpleName();

	private LoginRegister_espmodule act;

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View target = inflater.inflate(R.layout.a_login_register_esp_1,
				container, false);

		// The cast throws ClassCastException if this fragment is hosted by any other activity.
		act = (LoginRegister_espmodule) getActivity();
		initLayout(target);

		return target;
	}

	/**
	 * 레이아웃 초기화
	 */
	private void initLayout(View target) {
		
		View v;
		int[] resIds = {
				R.id.txt_model_title,//title
				R.id.btn_left,//LEFT BACK 버튼
				R.id.btn_right//RIGHT 버튼
		};
		
		// Header views are made visible when the layout has them; the right button is hidden again
		// below.
		for(int i=0; i<resIds.length; i++){
			v= target.findViewById(resIds[i]);
			if(v!=null) v.setVisibility(View.VISIBLE);
		}
		
		TextView txt_model_title = target.findViewById(R.id.txt_model_title);
		txt_model_title.setText(R.string.device_connect_viewcontroller_title);
		txt_model_title.setTextSize(14);
		
		Button btnLeft	= target.findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		
		Button btnRight = target.findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);

		btn_find_esp_module = target.findViewById(R.id.btn_find_esp_module);
		btn_find_esp_module.setOnClickListener(this);

	}

    /**
     * Returns true below API 23, and on newer versions only when fine location is granted and the
     * GPS provider is on; every other path shows a prompt and returns false.
     */
    public boolean checkGPSService() {
        if (Build.VERSION.SDK_INT >= 23) {
            int locationPermissionCheck = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
            // 위치 권한 허용이 안되었을 때
            if (locationPermissionCheck == PackageManager.PERMISSION_DENIED) {
                // 사용자가 거절을 눌렀던 적이 있다면
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // After an earlier refusal, the dialog sends the user to this app's details
                    // settings with request code 1002; it is started from the fragment, so the
                    // result returns to the fragment.
                    AlertDialog.Builder dialog = Utils.getOSDefaultDialog(act);
                    dialog.setTitle(R.string.agree_alert);
                    dialog.setMessage(R.string.popup_msg_permission);
                    dialog.setPositiveButton(R.string.btn_name_move, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent =
                                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                            Uri.parse("package:" + act.getPackageName()));
                            startActivityForResult(intent, 1002);
                        }
                    });
                    dialog.setNegativeButton(R.string.btn_name_exit, null);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // 처음 호출
                else {
                    // On the first request the system permission prompt is opened through the host
                    // activity with code 4726, so its result goes to the activity.
                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4726);
                }
                return false;
            }
            // 권한을 허용한 상태일 때
            else {
                // 위치 서비스가 활성화 인지 검사.
                LocationManager locationManager = (LocationManager)act. getSystemService(act.LOCATION_SERVICE);
                // Permission alone is not enough: with the GPS provider off, a dialog offers the
                // location settings with request code 1001.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialog.Builder dialog = Utils.getOSDefaultDialog(act);
                    dialog.setTitle(R.string.agree_alert);
                    dialog.setMessage(R.string.popup_msg_gps_off);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivityForResult(intent, 1001);
                        }
                    });
                    dialog.setNegativeButton(R.string.cancle, null);
                    dialog.setCancelable(false);
                    dialog.show();
                    return false;
                }
                return true;
            }
        }
        return true;
    }

}

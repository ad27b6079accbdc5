/*
 * Moves a user's account to a new device ID. The user ID, password and 16-character device ID are
 * checked, a confirmation is asked for, and then they are sent to the device-change check URL. The
 * first '|'-separated field of the reply picks a toast or a success dialog. The stored USER_MODEL
 * value decides in onCreate which layout section shows and whether the device ID field is
 * editable. The find buttons open WiFiListActivity for a result, and onResume copies
 * MyGlobals.DEVICE_ID into the device ID field; a single tap anywhere hides the soft keyboard.
 */
package com.kd.SmartTokRus.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.Help;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Utils;

import java.util.HashMap;

public class LoginDeviceUpdate extends BaseActivity {
	LinearLayout lly_login_device;
	LinearLayout lly_device_update;
	/**
	 * Input fields for user ID, password and device ID; goChange reads them back by view id
	 * through Utils.getText, and they are cleared after a successful change.
	 */
	EditText uid,upw,pid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_device_update);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);

        TextView model_title = (TextView)findViewById(R.id.txt_model_title);
        model_title.setText(R.string.login_update_device); 

        Button btn_right = (Button)findViewById(R.id.btn_right);
        btn_right.setText(R.string.btn_close); 
        
        lly_login_device = (LinearLayout)findViewById(R.id.lly_login_device);
        lly_device_update = (LinearLayout)findViewById(R.id.lly_device_update);
		uid = (EditText) findViewById(R.id.registerID);
		upw = (EditText) findViewById(R.id.registerPW);
		pid = (EditText) findViewById(R.id.registerUname);
		// Typing is limited to what Utils.filterAlphaNum lets through; lengths are checked only
		// later, in goChange.
		uid.setFilters(new InputFilter[]{Utils.filterAlphaNum});
		upw.setFilters(new InputFilter[]{Utils.filterAlphaNum});
		pid.setFilters(new InputFilter[]{Utils.filterAlphaNum});
		String user_model = loadString("USER_MODEL");
		// For "0" or "1" the update section shows and the device ID can be typed. For "2", "3" or
		// "4" the login-device section shows and the field can't take focus, so its value comes
		// from onResume. Any other value leaves both sections as the layout defines them.
		if("0".equals(user_model) || "1".equals(user_model)){
			lly_login_device.setVisibility(View.GONE);
			lly_device_update.setVisibility(View.VISIBLE);
			pid.setFocusable(true);
			pid.setFocusableInTouchMode(true);
			pid.setLongClickable(true);
		}
		
		if("2".equals(user_model) || "3".equals(user_model) || "4".equals(user_model)){
			lly_login_device.setVisibility(View.VISIBLE);
			lly_device_update.setVisibility(View.GONE);	
			pid.setFocusable(false);
		}
		

    }
    /**
     * A single tap hides the keyboard for whichever view has focus. The true it returns is ignored
     * by dispatchTouchEvent, so the tap still reaches the views.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(getCurrentFocus() != null){
				InputMethodManager m =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0); 
			}
			return true;
		}
	});    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Every touch event is fed to the detector before normal dispatch, which lets a tap on any
    	// view be seen.
    	gestureDetector.onTouchEvent(ev);
    	return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onResume() {
    	super.onResume();
		// For models "2" to "4" the global is cleared after copying, so the alert shows once. For
		// other models it stays set, and each resume writes it into the field again until the
		// close button clears it.
		if(MyGlobals.DEVICE_ID != null){
			pid.setText(MyGlobals.DEVICE_ID);
			String user_model = loadString("USER_MODEL");
			if("2".equals(user_model) || "3".equals(user_model) || "4".equals(user_model)){
				MyGlobals.DEVICE_ID = null;
				alert(getString(R.string.popup_msg_wifi_msg));
			}
		}
    }
    public void btnClick(View v) {
		if (v.getId() == R.id.btn_right) {
			// CLEAR_TOP with SINGLE_TOP brings back an existing LoginMain and removes the
			// activities above it, instead of stacking a new copy.
			MyGlobals.DEVICE_ID = null;
			Intent intent = new Intent(LoginDeviceUpdate.this, LoginMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
        
		// Each button is tested with a separate if rather than else-if. The method goes on after
		// finish(), but a view has only one id, so at most one branch runs.
		String user_model = loadString("USER_MODEL");
		if (v.getId() == R.id.id_find_request || v.getId() == R.id.id_find_reques2){

			AlertDialog.Builder p_alert = Utils.getOSDefaultDialog(this);
			p_alert.setTitle(R.string.agree_alert);
			if("4".equals(user_model))
				p_alert.setMessage(R.string.device_wifi_find_content2);
			else
				p_alert.setMessage(R.string.device_wifi_find_content1);
			p_alert.setPositiveButton(R.string.device_id_next,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// wifiStatus gets the current connection info when the active network
							// is Wi-Fi and null on other types; with no active network it keeps
							// its earlier value.
							ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
							if (activeNetwork != null) {
								if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
									WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
									wifiStatus = wifiManager.getConnectionInfo();
								} else {
									wifiStatus = null;
								}
							}

							Intent next = new Intent(LoginDeviceUpdate.this,
									WiFiListActivity.class);
							next.putExtra("status", "regist");
							// From Android 10 WiFiListActivity needs the module's AP in SCAN_RESULT, as the other callers pass it.
							for (ScanResult r : ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
								// Picks the first scan result whose SSID starts with "NR" and is
								// exactly 9 characters long, e.g. "NR1234567". If none matches,
								// SCAN_RESULT is left out of the intent.
								if (r.SSID != null && r.SSID.startsWith("NR") && r.SSID.length() == 9) {
									next.putExtra("SCAN_RESULT", r);
									break;
								}
							}
							startActivityForResult(next,
									WiFiListActivity.REQUEST_AP_LIST);
						}
					});
			p_alert.setNegativeButton(R.string.cancle, null);
			p_alert.setCancelable(false);
			p_alert.show();

		}
		if (v.getId() == R.id.id_find_help ) {
			AlertDialog.Builder p_alert = Utils.getOSDefaultDialog(this);
			p_alert.setTitle(getString(R.string.agree_alert));
			p_alert.setMessage(getString(R.string.login_find_help));
			p_alert.setPositiveButton(getString(R.string.ok), null);
			p_alert.setCancelable(false);
			p_alert.show();
		}
		// The finish button validates and confirms at once; changeDeviceId is the other path into
		// goChange, run after its PUT succeeds.
		if(v.getId() == R.id.btn_finish){
			goChange();
		}
		if (v.getId() == R.id.Btn_HelpBox_heat) {
			Intent intent = new Intent(LoginDeviceUpdate.this, Help.class);
			intent.putExtra("LoginRegisters", "LoginRegisters");
			startActivity(intent);
		}       
    }
    
    
    /**
     * Sends a PUT with an empty device_id and the entered ID as change_device_id. A 2xx or 409
     * reply goes on to goChange, which validates the fields again and shows its own confirmation;
     * any other code shows an alert.
     */
    void changeDeviceId() {
        // The value to send is read from the device ID field (registerUname), and device_id is sent empty.
        String did = Utils.getText(sView, R.id.registerUname);

        String url = Constants.PUSH_URL;
		// Only the RoomCon1nd room type uses PUSH_URL; every other type uses PUSH_URL2.
		if(homeStates.roomType != HomeStates.RoomType.RoomCon1nd){
			url = Constants.PUSH_URL2;
		}

        HashMap<String,String> param = new HashMap<String,String>();
        param.put("device_id", "");
        param.put("change_device_id", did);
        
        ExHttpURLConnection.connect(url, "PUT", param, "UTF-8", false, new ExHttpURLConnection.ConnectListener() {
            
            @Override
            public void OnStart() {
                runOnUiThread(new Runnable() {                    
                    @Override
                    public void run() {
                		// PROCESS_START goes to the shared handler 100 ms later; PROCESS_END is
                		// sent the same way once the reply arrives.
                		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
                    }
                });
            }
            
            @Override
            public void OnFinish(final String data, final int responseCode) {
            	runOnUiThread(new Runnable() {                    
                    @Override
                    public void run() {
                		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
            			// For example, 204 becomes 200 and proceeds, 409 proceeds unchanged, and
            			// 404 or 500 becomes 0 and shows the no-response alert.
            			int iAuthResult = responseCode;
            			// any 2xx counts as success; 409 is kept
            			if(iAuthResult >= 200 && iAuthResult < 300) iAuthResult = 200;
            			else if(iAuthResult != 409) iAuthResult = 0;
            			if(iAuthResult == 200 || iAuthResult == 409){
                             
                        	goChange();
            			} else{
                    		alert(getString(R.string.no_response_push_alert));
            			}
                    }
                });
            }
        });
    }
	private void goChange() {

		final String registerID = Utils.getText(sView, R.id.registerID);
		final String registerPW = Utils.getText(sView, R.id.registerPW);
		final String registerUname = Utils.getText(sView, R.id.registerUname);
		// Checks run in field order, and the first failure shows its toast and stops. ID and
		// password must each be 4 to 12 characters and the device ID exactly 16, so a 3- or
		// 13-character ID is rejected.
		if (Utils.isNull(registerID)) {
			MainApp.showToastShort(getString(R.string.register_id));
			return;
		}
		if (registerID.toString().length() < 4	|| registerID.toString().length() > 12) {
			MainApp.showToastShort(getString(R.string.register_login_length));
			return;
		}
		if (Utils.isNull(registerPW)) {
			MainApp.showToastShort(getString(R.string.register_pw));
			return;
		}
		if (registerPW.toString().length() < 4	|| registerPW.toString().length() > 12) {
			MainApp.showToastShort(getString(R.string.register_login_pw_length));
			return;
		}
		if (Utils.isNull(registerUname)) {
			MainApp.showToastShort(getString(R.string.register_did));
			return;
		}
		if(registerUname.toString().length() != 16){
			MainApp.showToastShort(getString(R.string.product_length));
			return;
		}
		
		AlertDialog.Builder p_alert = Utils.getOSDefaultDialog(this);
		p_alert.setTitle(getString(R.string.popup_tit_product_change));
		p_alert.setMessage(getString(R.string.popup_msg_product_change));
		// The confirm action sits on the negative button, labelled popup_title_noti, while the
		// positive button is the cancel that just dismisses. Swapping them would send the request
		// on cancel.
		p_alert.setNegativeButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
			String url = getConnectUrl(Constants.DEVICECHANGE_CHECK_URL);
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("userID", registerID);
			params.put("Password", registerPW);
			params.put("DeviceID", registerUname);
			// Unlike changeDeviceId, this OnStart posts straight to the handler without
			// runOnUiThread; sendMessageDelayed can be called from any thread.
			ExHttpURLConnection.connect(url, params, new ExHttpURLConnection.ConnectListener() {
				@Override
				public void OnStart() {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100); }
				@Override
				public void OnFinish(final String data, final int responseCode) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							// The reply is split on '|' and the first trimmed field is the result
							// code. For "201|text" the code is "201" and "text" becomes the toast.
							String[] r = data.split("\\|");
							String response_code = r[0].trim();
							// Codes 0, 1, 2, 4, 5 and 6 each map to a fixed toast. 3 means
							// success, 201 to 203 show the server's own message, and anything
							// unknown gets the same toast as 0.
							if(response_code.toString().equalsIgnoreCase("0")){
								MainApp.showToastShort(getString(R.string.register_check_no_server));
							}
							else if(response_code.toString().equalsIgnoreCase("1")){
								MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_1));
							}
							else if(response_code.toString().equalsIgnoreCase("2")){
								MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_2));
							}
							else if(response_code.toString().equalsIgnoreCase("3")){
								 
								// On success the OK button removes the "Device_id_change" extra
								// from this activity's intent. The three fields are cleared at
								// once, before the user presses OK.
								AlertDialog.Builder alt_bld = Utils.getOSDefaultDialog(LoginDeviceUpdate.this);
								alt_bld.setTitle(R.string.timeout_title);
								alt_bld.setMessage(R.string.change_success_alert);
								alt_bld.setCancelable(false);
								alt_bld.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										LoginDeviceUpdate.this.getIntent().removeExtra("Device_id_change");
										dialog.dismiss();
									}
								});
								alt_bld.create().show();
					        	
					            uid.setText(null);
					            upw.setText(null);
					            pid.setText(null);						
							}
							else if(response_code.toString().equalsIgnoreCase("4")){
								MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_4));
							}
							else if(response_code.toString().equalsIgnoreCase("5")){
								MainApp.showToastShort(getString(R.string.btn_device_update_finish_num_5));
							}
							else if(response_code.toString().equalsIgnoreCase("6")){
								MainApp.showToastShort(getString(R.string.device_update_already_did));
							}							
							else if(response_code.toString().equalsIgnoreCase("201") || response_code.toString().equalsIgnoreCase("202") || response_code.toString().equalsIgnoreCase("203")){
								String resultMessage = r[1].trim();
								MainApp.showToastShort(resultMessage);
							}
							else
								MainApp.showToastShort(getString(R.string.register_check_no_server));
						}
					});
				}
			});
		}
		});
		p_alert.setPositiveButton(getString(R.string.cancle), null);

		p_alert.setCancelable(false);
		p_alert.show();
		
	}

	/**
	 * Last Wi-Fi connection info, written in the find dialog's next button before WiFiListActivity
	 * starts.
	 */
	private WifiInfo wifiStatus;				

}

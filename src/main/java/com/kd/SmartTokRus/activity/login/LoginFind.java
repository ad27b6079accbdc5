/*
 * Runs the screen for recovering a login ID and resetting a password, where each form needs a
 * 16-character device ID. Tapping a device-ID field starts device discovery. Model "5" opens
 * LoginRegister_espmodule. Other models check location, then look for a Wi-Fi access point whose
 * name starts with "NR" and is nine characters long, then open WiFiListActivity. deviceIdx records
 * which field started discovery, and onResume copies MyGlobals.DEVICE_ID into that field when the
 * screen returns; the two submit buttons validate locally, post with ExHttpURLConnection, and map
 * the reply's leading status code to toasts or dialogs.
 */
package com.kd.SmartTokRus.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.Utils;
import com.kd.SmartTokRus.utils.WiFiScanner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on BaseActivity for sView, m_CommonHandler, PROCESS_START/PROCESS_END, GPS_SETTING,
 * loadString and getConnectUrl. btnClick decides what to do from the clicked view's id.
 */
public class LoginFind extends BaseActivity {
	private WifiInfo wifiStatus;
	LinearLayout lly_login_find1,lly_login_find2;
	/**
	 * Read from the launching intent and only forwarded, unchanged and under the same keys
	 * (including "deivce"), to LoginRegister_espmodule; each is null if the intent lacks it.
	 */
	String memberExtra,idExtra;
	String deviceExtra = "";

	String did = "";
	/**
	 * The stored "USER_MODEL" string, re-read on every click so the branches always use the
	 * current value; the code compares it against "0", "1", "2", "4" and "5".
	 */
	String modelType =null;
	/**
	 * Holds the login ID returned by a status "3" find-ID reply, shown in the result dialog.
	 */
	private String idResult;
	/**
	 * uid and pid belong to the find-ID form; id, uname, ppid, pw and pwok belong to the
	 * change-password form.
	 */
	EditText uid,pid,id,uname, ppid, pw, pwok;
	/**
	 * Passed to getConnectUrl for both requests. It is static, so it outlives this activity: only
	 * models "2" (false) and "4" (true) set it, and any other model keeps whatever an earlier
	 * instance left, starting from false.
	 */
	public static boolean Status = false;
	/**
	 * Snapshot of the change-password form taken when btn_change_pw is pressed; these values are
	 * what get validated and sent.
	 */
	String changeID, changeName, changeDID, changePW, chagePWOK;
	/**
	 * Target of the device ID on return: 0 fills pid, 1 fills ppid. The starting value 3 matches
	 * neither, so onResume writes nothing until discovery has been started once.
	 */
	public int deviceIdx = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.a_login_find);

		lly_login_find1 = (LinearLayout)findViewById(R.id.lly_login_find1);
		lly_login_find2 = (LinearLayout)findViewById(R.id.lly_login_find2);

		Intent intent = getIntent();
		memberExtra = intent.getStringExtra("member");
		idExtra = intent.getStringExtra("id");
		deviceExtra = intent.getStringExtra("deivce");

		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_right2, View.VISIBLE);
		
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.find_main_title_1);
		(findViewById(R.id.btn_right)).setVisibility(View.GONE);

		uid = (EditText) findViewById(R.id.findName);
		pid = (EditText) findViewById(R.id.findDID);

		id = (EditText) findViewById(R.id.changeID);
		uname = (EditText) findViewById(R.id.changeName);
		ppid = (EditText) findViewById(R.id.changeDID);
		pw = (EditText) findViewById(R.id.changePW);
		pwok = (EditText) findViewById(R.id.changePWOK);

		// Device IDs, the login ID and both password fields accept only what Utils.filterAlphaNum
		// lets through; the two name fields (uid, uname) are left unfiltered.
		pid.setFilters(new InputFilter[]{Utils.filterAlphaNum});
		id.setFilters(new InputFilter[]{Utils.filterAlphaNum});
		ppid.setFilters(new InputFilter[]{Utils.filterAlphaNum});
		pw.setFilters(new InputFilter[]{Utils.filterAlphaNum});
		pwok.setFilters(new InputFilter[]{Utils.filterAlphaNum});

		pw.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setTextAppearance(int) exists only from Android 6, so older devices keep one
				// style. The empty field uses the smaller style and typed text the larger one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if(TextUtils.isEmpty(pw.getText())){
						pw.setTextAppearance(R.style.MoreSmallText);
					}else{
						pw.setTextAppearance(R.style.SmallText);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The device-ID fields cannot take focus, so no keyboard opens on them. btnClick treats a
		// click on findDID or changeDID as a request to discover the device and fill the field.
		pid.setFocusable(false);
		ppid.setFocusable(false);
		modelType = loadString("USER_MODEL");
		// Only models "2" and "4" change Status; see the field comment for what the others get.
		if ("2".equals(modelType)) {
			Status = false;
		} else if ("4".equals(modelType)) {
			Status = true;
		}
		Log.d("아디찾기주소", getConnectUrl(Constants.FINDID_CHECK_URL, Status));
		Log.d("find화면", modelType.toString());
		// Models "0" and "1" hide both extra layouts and make the device-ID fields focusable,
		// touch-focusable and long-clickable, so the ID is typed by hand instead of discovered.
		modelType = loadString("USER_MODEL");
		if ("0".equals(modelType) || "1".equals(modelType)) {
			lly_login_find1.setVisibility(LinearLayout.GONE);
			lly_login_find2.setVisibility(LinearLayout.GONE);

			pid.setFocusable(true);
			pid.setFocusableInTouchMode(true);
			ppid.setFocusable(true);
			ppid.setFocusableInTouchMode(true);
			pid.setLongClickable(true);
			ppid.setLongClickable(true);
		}
		
	}

	/**
	 * Hides the soft keyboard on any single tap while some view has focus. The true it returns is
	 * ignored, because dispatchTouchEvent does not use the detector's result.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (LoginFind.this.getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) LoginFind.this.getSystemService(
						INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(LoginFind.this.getCurrentFocus()
						.getWindowToken(), 0);
			}
			return true;
		}
	});

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector first and then through normal dispatch, so taps still
		// reach buttons and fields after the keyboard is hidden.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Copies whatever MyGlobals.DEVICE_ID holds into the field chosen by deviceIdx. deviceIdx
		// is never reset, so every later resume repeats the copy; after a successful request
		// DEVICE_ID is null, and the field is cleared again on the next resume.
		if(deviceIdx == 0){
			pid.setText(MyGlobals.DEVICE_ID);
		}
		if(deviceIdx == 1){
			ppid.setText(MyGlobals.DEVICE_ID);
		}

	}

	public void btnClick(View v) {

		// The back button clears the shared device ID and returns to LoginMain, reusing an
		// existing LoginMain on the back stack instead of stacking a new one, then closes this
		// screen. No later check in this method matches this id.
		if (v.getId() == R.id.btn_right2) {
			MyGlobals.DEVICE_ID = null;
			Intent i = new Intent(this, LoginMain.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}

		
		// Re-read here so that a change to the stored model since onCreate is picked up on this
		// click.
		modelType = loadString("USER_MODEL");
		// 제품아이디 찾기
		if (v.getId() == R.id.findDID) {
			// Model "5" skips the Wi-Fi search and hands off to LoginRegister_espmodule with mode
			// 3. deviceIdx is set first, so the ID is written into pid when this screen resumes.
			if("5".equals(modelType)){
				deviceIdx = 0;
				if(v.getId() == R.id.id_find_reques2){
					deviceIdx = 0;
				}
				Intent si = new Intent(this, LoginRegister_espmodule.class);
				si.putExtra("member", memberExtra);
				si.putExtra("id", idExtra);
				si.putExtra("deivce", deviceExtra);
				si.putExtra("mode", 3);
				startActivity(si);
			}else{
				LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				// On Android 6 and later, Wi-Fi scan results are delivered only with location
				// enabled. With the GPS provider off, the user is only offered the location
				// settings screen, and the click is not retried on return.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					AlertDialog.Builder ad = Utils.getOSDefaultDialog(this);
					ad.setTitle(R.string.agree_alert);
					ad.setMessage(R.string.alert_location_on);
					ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							Intent ci = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							ci.addCategory(Intent.CATEGORY_DEFAULT);
							startActivityForResult(ci, GPS_SETTING);
						}
					});
					ad.setNegativeButton(R.string.cancle, null);
					ad.setCancelable(false);
					ad.show();

				}else{
					Log.d("제품아이디", "제품아이디");
					final AlertDialog.Builder ad = Utils.getOSDefaultDialog(this);
					ad.setTitle(R.string.agree_alert);
					// Model "4" gets its own explanation text; every other model gets the generic
					// one.
					if("4".equals(modelType)){
						ad.setMessage(R.string.device_wifi_find_content2);
					}else{
						ad.setMessage(R.string.device_wifi_find_content1);
					}
					ad.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// PROCESS_START is followed by PROCESS_END on every path below: when the
							// scan finishes, when the phone is not connected, and before Android
							// 10. Keep the two paired if these branches change.
							m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_START));
							// deviceIdx is set only after the user confirms, so cancelling the
							// dialog leaves the previous target unchanged.
							deviceIdx = 0;
							if(v.getId() == R.id.id_find_reques2){
								deviceIdx = 0;
							}
							// Android 10 and later: the phone must already be joined to an access
							// point that passes checkWifiStatus, and then a scan picks the
							// device's AP. Earlier versions open WiFiListActivity for a result
							// with no scan result attached.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
								if(checkWifiStatus()){
									WiFiScanner scanner = new WiFiScanner(LoginFind.this);
									scanner.scan(new WiFiScanner.WiFiScanListener() {
										@Override
										public void onFinished(List<ScanResult> wifiScanResults) {
											boolean wifiStatus = false;
											ScanResult wifiResult = null;
											// Takes the first result whose SSID starts with "NR"
											// and is exactly nine characters long, and stops
											// there. For example, with results "Home", "NR1234567"
											// and "NR7654321", the second one is chosen; an empty
											// list leaves wifiStatus false.
											Iterator<ScanResult> itr = wifiScanResults.iterator();
											while(itr.hasNext()){
												ScanResult wifi = itr.next();
												String ssid = wifi.SSID;
												if(!TextUtils.isEmpty(ssid) && ssid.startsWith("NR") && ssid.length() == 9){
													wifiStatus = true;
													wifiResult = wifi;
													break;
												}else{
													wifiStatus = false;
												}
											}
											// The progress indicator is removed before the next
											// screen or error dialog appears, so it never stays
											// over them.
											m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));

											if(wifiStatus && wifiResult != null){
												Intent scanList = new Intent(LoginFind.this, WiFiListActivity.class);
												scanList.putExtra("status" , "findid");
												// The whole ScanResult (a Parcelable) travels to
												// WiFiListActivity, so that screen receives the
												// chosen AP without scanning again.
												scanList.putExtra("SCAN_RESULT", wifiResult);
												startActivity(scanList);
											}else{
												AlertDialog.Builder w =  Utils.getOSDefaultDialog(LoginFind.this);
												w.setTitle(R.string.agree_alert);
												w.setMessage(R.string.rc_not_apmode_chcek_rc_status);
												w.setPositiveButton(R.string.ok, null);
												w.show();
											}
										}
									});

								}else{
									m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));
									AlertDialog.Builder w =  Utils.getOSDefaultDialog(LoginFind.this);
									w.setTitle(R.string.agree_alert);
									w.setMessage(R.string.rc_not_apmode_chcek_rc_status);
									w.setPositiveButton(R.string.ok, null);
									w.show();
								}

							}else{
								m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));
								Intent i = new Intent(LoginFind.this,  WiFiListActivity.class);
								i.putExtra("status" , "findid");
								startActivityForResult(i, WiFiListActivity.REQUEST_AP_LIST);
							}
						}
					});
					ad.setNegativeButton(R.string.cancle, null);
					ad.setCancelable(false);
					ad.show();
				}
			}
		}
		
		// Same discovery flow as findDID, but deviceIdx is 1, so the result lands in the
		// change-password form's ppid.
		if (v.getId() == R.id.changeDID) {
			Log.d("제품비밀번호", "제품비밀번호");

			if("5".equals(modelType)){
				deviceIdx = 1;
				if(v.getId() == R.id.id_find_reques2){
					deviceIdx = 1;
				}
				Intent si = new Intent(this, LoginRegister_espmodule.class);
				si.putExtra("member", memberExtra);
				si.putExtra("id", idExtra);
				si.putExtra("deivce", deviceExtra);
				si.putExtra("mode", 3);
				startActivity(si);
			}else{
				LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					AlertDialog.Builder ad = Utils.getOSDefaultDialog(this);
					ad.setTitle(R.string.agree_alert);
					ad.setMessage(R.string.alert_location_on);
					ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							Intent ci = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							ci.addCategory(Intent.CATEGORY_DEFAULT);
							startActivityForResult(ci, GPS_SETTING);
						}
					});
					ad.setNegativeButton(R.string.cancle, null);
					ad.setCancelable(false);
					ad.show();

				}else{
					final AlertDialog.Builder ad = Utils.getOSDefaultDialog(this);
					ad.setTitle(R.string.agree_alert);
					if("4".equals(modelType)){
						ad.setMessage(R.string.device_wifi_find_content2);
					}else{
						ad.setMessage(R.string.device_wifi_find_content1);
					}
					ad.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deviceIdx = 1;
							if(v.getId() == R.id.id_find_reques2){
								deviceIdx = 1;
							}

							// Here deviceIdx is set before PROCESS_START. Each branch below still
							// sends PROCESS_END exactly once, matching the find-ID flow.
							m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_START));
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
								if(checkWifiStatus()){
									WiFiScanner scanner = new WiFiScanner(LoginFind.this);
									scanner.scan(new WiFiScanner.WiFiScanListener() {
										@Override
										public void onFinished(List<ScanResult> wifiScanResults) {
											boolean wifiStatus = false;
											ScanResult wifiResult = null;
											Iterator<ScanResult> itr = wifiScanResults.iterator();
											while(itr.hasNext()){
												ScanResult wifi = itr.next();
												String ssid = wifi.SSID;
												if(!TextUtils.isEmpty(ssid) && ssid.startsWith("NR") && ssid.length() == 9){
													wifiStatus = true;
													wifiResult = wifi;
													break;
												}else{
													wifiStatus = false;
												}
											}
											m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));

											if(wifiStatus && wifiResult != null){
												Intent scanList = new Intent(LoginFind.this, WiFiListActivity.class);
												scanList.putExtra("status" , "findid");
												scanList.putExtra("SCAN_RESULT", wifiResult);
												startActivity(scanList);
											}else{
												AlertDialog.Builder w =  Utils.getOSDefaultDialog(LoginFind.this);
												w.setTitle(R.string.agree_alert);
												w.setMessage(R.string.rc_not_apmode_chcek_rc_status);
												w.setPositiveButton(R.string.ok, null);
												w.show();
											}
										}
									});

								}else{
									m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));
									AlertDialog.Builder w =  Utils.getOSDefaultDialog(LoginFind.this);
									w.setTitle(R.string.agree_alert);
									w.setMessage(R.string.rc_not_apmode_chcek_rc_status);
									w.setPositiveButton(R.string.ok, null);
									w.show();
								}

							}else{
								m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, PROCESS_END));
								Intent i = new Intent(LoginFind.this,  WiFiListActivity.class);
								i.putExtra("status" , "findid");
								startActivityForResult(i, WiFiListActivity.REQUEST_AP_LIST);
							}
						}
					});
					ad.setNegativeButton(R.string.cancle, null);
					ad.setCancelable(false);
					ad.show();
				}
			}
		}
		
		// Model "4" and all other models share the same two requests. The model "4" branch differs
		// in its help text, in logging the find-ID URL, and in capping the change-password name at
		// 50 characters.
		if("4".equals(modelType)){
			if (v.getId() == R.id.id_find_help || v.getId() == R.id.pw_find_help) {
				AlertDialog.Builder build = Utils.getOSDefaultDialog(this);
				build.setTitle(getString(R.string.agree_alert));
				build.setMessage(getString(R.string.login_find40D_help));
				build.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				build.setCancelable(false);
				AlertDialog alert = build.create();
				alert.show();
			}
			
			// The checks run in order and the first failure shows a toast and returns, so no
			// request is sent. The name must be non-empty and at most 50 characters, and the
			// device ID must be exactly 16 characters.
			if (v.getId() == R.id.btn_find_id) {
				final String uid_text = Utils.getText(sView, R.id.findName);
				final String pid_text = Utils.getText(sView, R.id.findDID);

				if (Utils.isNull(uid_text)) {
					MainApp.showToastShort(getString(R.string.find_id));
					return;
				} else if (uid_text.length() > 50) {
					MainApp.showToastShort(getString(R.string.register_check_name));
					return;
				}

				if (Utils.isNull(pid_text)) {
					MainApp.showToastShort(getString(R.string.find_did));
					return;
				} else if (pid_text.toString().length() != 16) {
					MainApp.showToastShort(getString(R.string.product_length));
					return;
				}
				// Built from the find-ID endpoint and the static Status flag, so the model that
				// last set Status decides the server address.
				String FIND_URL = getConnectUrl(Constants.FINDID_CHECK_URL, Status);
				Log.d("아디찾기주소",FIND_URL);
				
				// The form field names sent to the server are "username" and "DeviceID"; renaming
				// them changes what the server receives.
				final HashMap<String, String> param = new HashMap<>();
				param.put("username", uid_text);
				param.put("DeviceID", pid_text);
				// PROCESS_START and PROCESS_END are sent 100 ms after the request starts and finishes.
				// Result handling is posted with runOnUiThread, so views and dialogs are touched
				// on the UI thread whichever thread calls OnFinish.
				ExHttpURLConnection.connect(FIND_URL, param, new ExHttpURLConnection.ConnectListener() {
					@Override
					public void OnStart() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					}

					@Override
					public void OnFinish(final String result, final int what) {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The reply is '|'-separated, with the status code first. For
								// example, "3|abcd" gives status "3" and shows "abcd" as the found
								// ID, and "202|text" shows the server's own text "text" as a
								// toast. Unknown codes fall to the generic no-server message.
								String[] res = result.split("\\|");
								final String status_code = res[0].trim();

								if (status_code.toString().equalsIgnoreCase("0")) {
										MainApp.showToastShort(getString(R.string.register_check_no_server));
								}else if(status_code.toString().equalsIgnoreCase("1")){
									MainApp.showToastShort(getString(R.string.login_find_check_no_pid));
								}else if(status_code.toString().equalsIgnoreCase("2")){
									MainApp.showToastShort(getString(R.string.device_update_vooked_id));
								}else if(status_code.toString().equalsIgnoreCase("3")){
									idResult = res[1];
									final AlertDialog.Builder ad = Utils.getOSDefaultDialog(LoginFind.this);
									ad.setTitle(R.string.timeout_title);
									ad.setMessage(getString(R.string.login_findid_title_title) + " " + idResult.toString());
									ad.setPositiveButton(R.string.ok, null);
									ad.setCancelable(false);
									ad.show();
									// Success clears the find-ID form and the shared device ID, so
									// a later resume with deviceIdx 0 also leaves pid empty.
									uid.setText(null);
									pid.setText(null);
									MyGlobals.DEVICE_ID = null;

								}else if(status_code.toString().equalsIgnoreCase("4")){
									MainApp.showToastShort(getString(R.string.login_find_check_uid));
								}else if(status_code.toString().equalsIgnoreCase("201")){
									String reason = res[1].trim();
									MainApp.showToastShort(reason);
								}else if(status_code.toString().equalsIgnoreCase("202")){
									String reason = res[1].trim();
									MainApp.showToastShort(reason);
								}else if(status_code.toString().equalsIgnoreCase("203")){
									String reason = res[1].trim();
									MainApp.showToastShort(reason);
								}else{
									MainApp.showToastShort(getString(R.string.register_check_no_server));
								}
							}
						});
					}
				});
			}

			// Validation runs in order and stops at the first failure: login ID 4 to 12
			// characters, name at most 50, device ID exactly 16, password 4 to 12, and
			// confirmation equal to the password. For example, "abcd" with confirmation "abce"
			// stops at the mismatch toast.
			if (v.getId() == R.id.btn_change_pw) {
				changeID = Utils.getText(sView, R.id.changeID);
				changeName = Utils.getText(sView, R.id.changeName);
				changeDID = Utils.getText(sView, R.id.changeDID);
				changePW = Utils.getText(sView, R.id.changePW);
				chagePWOK = Utils.getText(sView, R.id.changePWOK);

				if (Utils.isNull(changeID)) {
					MainApp.showToastShort(getString(R.string.register_id));
					return;
				} else if (changeID.toString().length() < 4 || changeID.toString().length() > 12) {
					MainApp.showToastShort(getString(R.string.register_login_length));
					return;
				}

				if (Utils.isNull(changeName)) {
					MainApp.showToastShort(getString(R.string.register_uname));
					return;
				} else if (changeName.length() > 50) {
					MainApp.showToastShort(getString(R.string.register_check_name));
					return;
				}

				if (Utils.isNull(changeDID)) {
					MainApp.showToastShort(getString(R.string.find_did));
					return;
				} else if (changeDID.toString().length() != 16) {
					MainApp.showToastShort(getString(R.string.product_length));
					return;
				}

				if (Utils.isNull(changePW)) {
					MainApp.showToastShort(getString(R.string.find_pw));
					return;
				} else if (changePW.toString().length() < 4 || changePW.toString().length() > 12) {
					MainApp.showToastShort(getString(R.string.register_login_pw_length));
					return;
				}

				if (Utils.isNull(chagePWOK)) {
					MainApp.showToastShort(getString(R.string.register_pwok));
					return;
				} else if (!changePW.toString().equals(chagePWOK.toString())) {
					MainApp.showToastShort(getString(R.string.register_login_pw_disaccond));
					return;
				}

				String FIND_URL = getConnectUrl(Constants.FINDPW_CHECK_URL, Status);
				
				// The confirmation is checked only on the phone and is not sent. The server
				// receives "UserID", "UserName", "DeviceID" and "Password".
				final HashMap<String, String> param = new HashMap<>();
				param.put("UserID", changeID);
				param.put("UserName", changeName);
				param.put("DeviceID", changeDID);
				param.put("Password", changePW);

				ExHttpURLConnection.connect(FIND_URL, param, new ExHttpURLConnection.ConnectListener() {
					@Override
					public void OnStart() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					}

					@Override
					public void OnFinish(final String result, final int what) {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Unlike the find-ID reply, there is no branch for code "2", so it
								// gets the generic no-server toast. Codes 201 to 203 show local
								// string resources instead of the text after the '|'.
								String[] res = result.split("\\|");
								final String status_code = res[0].trim();

								if (status_code.toString().equalsIgnoreCase("0")) {
									MainApp.showToastShort(getString(R.string.register_check_no_server));
								}else if(status_code.toString().equalsIgnoreCase("1")){
									MainApp.showToastShort(getString(R.string.register_check_no_pid));
								}else if(status_code.toString().equalsIgnoreCase("3")){
									final AlertDialog.Builder alt = Utils.getOSDefaultDialog(LoginFind.this);
									alt.setTitle(R.string.timeout_title);
									alt.setMessage(R.string.change_success_alert);
									alt.setCancelable(false);

									Dialog al = alt.setNegativeButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).create();
									al.show();
									// Success clears every field of both forms and the shared
									// device ID, so nothing from the reset stays on screen.
									id.setText(null);
									uname.setText(null);
									ppid.setText(null);
									pw.setText(null);
									pwok.setText(null);

									uid.setText(null);
									pid.setText(null);
									MyGlobals.DEVICE_ID = null;

								}else if(status_code.toString().equalsIgnoreCase("4")){
									MainApp.showToastShort(getString(R.string.login_find_check_uid));
								}else if(status_code.toString().equalsIgnoreCase("201")){
									MainApp.showToastShort(getString(R.string.loginMain_error201));
								}else if(status_code.toString().equalsIgnoreCase("202")){
									MainApp.showToastShort(getString(R.string.loginMain_error202));
								}else if(status_code.toString().equalsIgnoreCase("203")){
									MainApp.showToastShort(getString(R.string.loginMain_error203));
								}else{
									MainApp.showToastShort(getString(R.string.register_check_no_server));
								}
							}
						});
					}
				});
			}
		}else{
			// Non-"4" models show the generic help text for both help buttons.
			if (v.getId() == R.id.id_find_help || v.getId() == R.id.pw_find_help) {
				AlertDialog.Builder build = Utils.getOSDefaultDialog(this);
				build.setTitle(getString(R.string.agree_alert));
				build.setMessage(getString(R.string.login_find_help));
				build.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				build.setCancelable(false);
				AlertDialog alert = build.create();
				alert.show();
			}

			// Identical request and reply handling to the model "4" find-ID branch, without
			// logging the URL.
			if (v.getId() == R.id.btn_find_id) {
				final String uid_text = Utils.getText(sView, R.id.findName);
				final String pid_text = Utils.getText(sView, R.id.findDID);

				if (Utils.isNull(uid_text)) {
					MainApp.showToastShort(getString(R.string.find_id));
					return;
				} else if (uid_text.length() > 50) {
					MainApp.showToastShort(getString(R.string.register_check_name));
					return;
				}

				if (Utils.isNull(pid_text)) {
					MainApp.showToastShort(getString(R.string.find_did));
					return;
				} else if (pid_text.toString().length() != 16) {
					MainApp.showToastShort(getString(R.string.product_length));
					return;
				}
				String FIND_URL = getConnectUrl(Constants.FINDID_CHECK_URL, Status);

				final HashMap<String, String> param = new HashMap<>();
				param.put("username", uid_text);
				param.put("DeviceID", pid_text);
				ExHttpURLConnection.connect(FIND_URL, param, new ExHttpURLConnection.ConnectListener() {
					@Override
					public void OnStart() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					}

					@Override
					public void OnFinish(final String result, final int what) {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String[] res = result.split("\\|");
								final String status_code = res[0].trim();

								if (status_code.toString().equalsIgnoreCase("0")) {
									MainApp.showToastShort(getString(R.string.register_check_no_server));
								}else if(status_code.toString().equalsIgnoreCase("1")){
									MainApp.showToastShort(getString(R.string.login_find_check_no_pid));
								}else if(status_code.toString().equalsIgnoreCase("2")){
									MainApp.showToastShort(getString(R.string.device_update_vooked_id));
								}else if(status_code.toString().equalsIgnoreCase("3")){
									idResult = res[1];
									final AlertDialog.Builder ad = Utils.getOSDefaultDialog(LoginFind.this);
									ad.setTitle(R.string.timeout_title);
									ad.setMessage(getString(R.string.login_findid_title_title) + " " + idResult.toString());
									ad.setPositiveButton(R.string.ok, null);
									ad.setCancelable(false);
									ad.show();
									uid.setText(null);
									pid.setText(null);
									MyGlobals.DEVICE_ID = null;

								}else if(status_code.toString().equalsIgnoreCase("4")){
									MainApp.showToastShort(getString(R.string.login_find_check_uid));
								}else if(status_code.toString().equalsIgnoreCase("201")){
									String reason = res[1].trim();
									MainApp.showToastShort(reason);
								}else if(status_code.toString().equalsIgnoreCase("202")){
									String reason = res[1].trim();
									MainApp.showToastShort(reason);
								}else if(status_code.toString().equalsIgnoreCase("203")){
									String reason = res[1].trim();
									MainApp.showToastShort(reason);
								}else{
									MainApp.showToastShort(getString(R.string.register_check_no_server));
								}
							}
						});
					}
				});
			}

			if (v.getId() == R.id.btn_change_pw) {
				changeID = Utils.getText(sView, R.id.changeID);
				changeName = Utils.getText(sView, R.id.changeName);
				changeDID = Utils.getText(sView, R.id.changeDID);
				changePW = Utils.getText(sView, R.id.changePW);
				chagePWOK = Utils.getText(sView, R.id.changePWOK);

				if (Utils.isNull(changeID)) {
					MainApp.showToastShort(getString(R.string.register_id));
					return;
				} else if (changeID.toString().length() < 4 || changeID.toString().length() > 12) {
					MainApp.showToastShort(getString(R.string.register_login_length));
					return;
				}

				// In this branch the name only has to be non-empty; the 50-character cap used for
				// model "4" is not applied.
				if (Utils.isNull(changeName)) {
					MainApp.showToastShort(getString(R.string.register_uname));
					return;
				}

				if (Utils.isNull(changeDID)) {
					MainApp.showToastShort(getString(R.string.find_did));
					return;
				} else if (changeDID.toString().length() != 16) {
					MainApp.showToastShort(getString(R.string.product_length));
					return;
				}

				if (Utils.isNull(changePW)) {
					MainApp.showToastShort(getString(R.string.find_pw));
					return;
				} else if (changePW.toString().length() < 4 || changePW.toString().length() > 12) {
					MainApp.showToastShort(getString(R.string.register_login_pw_length));
					return;
				}

				if (Utils.isNull(chagePWOK)) {
					MainApp.showToastShort(getString(R.string.register_pwok));
					return;
				} else if (!changePW.toString().equals(chagePWOK.toString())) {
					MainApp.showToastShort(getString(R.string.register_login_pw_disaccond));
					return;
				}

				String FIND_URL = getConnectUrl(Constants.FINDPW_CHECK_URL, Status);

				final HashMap<String, String> param = new HashMap<>();
				param.put("UserID", changeID);
				param.put("UserName", changeName);
				param.put("DeviceID", changeDID);
				param.put("Password", changePW);

				ExHttpURLConnection.connect(FIND_URL, param, new ExHttpURLConnection.ConnectListener() {
					@Override
					public void OnStart() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					}

					@Override
					public void OnFinish(final String result, final int what) {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Same reply format and code handling as the model "4"
								// change-password request above.
								String[] res = result.split("\\|");
								final String status_code = res[0].trim();

								if (status_code.toString().equalsIgnoreCase("0")) {
									MainApp.showToastShort(getString(R.string.register_check_no_server));
								}else if(status_code.toString().equalsIgnoreCase("1")){
									MainApp.showToastShort(getString(R.string.register_check_no_pid));
								}else if(status_code.toString().equalsIgnoreCase("3")){
									final AlertDialog.Builder alt = Utils.getOSDefaultDialog(LoginFind.this);
									alt.setTitle(R.string.timeout_title);
									alt.setMessage(R.string.change_success_alert);
									alt.setCancelable(false);

									Dialog al = alt.setNegativeButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).create();
									al.show();
									id.setText(null);
									uname.setText(null);
									ppid.setText(null);
									pw.setText(null);
									pwok.setText(null);

									uid.setText(null);
									pid.setText(null);
									MyGlobals.DEVICE_ID = null;

								}else if(status_code.toString().equalsIgnoreCase("4")){
									MainApp.showToastShort(getString(R.string.login_find_check_uid));
								}else if(status_code.toString().equalsIgnoreCase("201")){
									MainApp.showToastShort(getString(R.string.loginMain_error201));
								}else if(status_code.toString().equalsIgnoreCase("202")){
									MainApp.showToastShort(getString(R.string.loginMain_error202));
								}else if(status_code.toString().equalsIgnoreCase("203")){
									MainApp.showToastShort(getString(R.string.loginMain_error203));
								}else{
									MainApp.showToastShort(getString(R.string.register_check_no_server));
								}
							}
						});
					}
				});
			}
		}
		
	}

	/**
	 * Reports whether the phone is currently joined to an access point named like the device's:
	 * nine characters starting with "NR". Discovery on Android 10 and later calls it before
	 * scanning.
	 */
	public boolean checkWifiStatus(){
		String connect_apName = "";
		//연결되어있는 ap이름 가져오기
		WifiManager wm = (WifiManager) LoginFind.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		String ssid = "";
		// WifiInfo.getSSID() comes first. Only if it is empty does the code read the active
		// network's extra info, and only when that network is connected.
		if (!TextUtils.isEmpty(wi.getSSID())) {
			ssid = wi.getSSID();
		}
		Logs.e("broadcast ssid AP!!@@ :" + ssid);
		if (TextUtils.isEmpty(ssid)) {
			ConnectivityManager connManager = (ConnectivityManager) LoginFind.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getActiveNetworkInfo();
			if (mWifi != null && mWifi.isConnected()) {
				ssid = mWifi.getExtraInfo();
			}
		}
		if (!TextUtils.isEmpty(ssid)) {
			// Android reports SSIDs wrapped in double quotes. Stripping them matters because the
			// nine-character check counts the quotes otherwise: "\"NR1234567\"" becomes
			// "NR1234567", length 9, which returns true.
			ssid = ssid.replace("\"", "").trim();
			connect_apName = ssid;
		}

		// An empty name, such as when nothing is connected, returns false, as does any name of
		// another length or prefix.
		if (!TextUtils.isEmpty(connect_apName) && connect_apName.startsWith("NR") && connect_apName.length() == 9) {
			return true;
		}else{
			return false;
		}
	}
}

/*
 * Login screen: it checks the entered ID and password, asks a socket-info URL for room type and
 * gateway fields, then posts the credentials to a login-check URL and opens DeviceState on
 * success. id_check (from the login button or the Enter key) and the auto login in onResume both
 * lead into requestSocket, whose reply chains into requestLogin. Both requests share the static
 * count and the ConnectionStatus flag: a "4" login result flips ConnectionStatus and re-runs
 * requestSocket while count is below 3. Values saved in the "setting" preferences drive auto
 * login, and a "logout_data" extra suppresses it.
 */
package com.kd.SmartTokRus.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.common.PermissionActivity;
import com.kd.SmartTokRus.common.BackPressCloseHandler;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.HomeStates2nd;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.NwUtil;
import com.kd.SmartTokRus.utils.Utils;

import java.util.HashMap;

public class LoginMain extends PermissionActivity {

	String versionCD;
	/**
	 * Picks which socket-info URL requestSocket uses when Constants.Status is 0 (false selects
	 * NR35, true selects NR40); set to true after a "4" result and passed to DeviceState as the
	 * "Status" extra.
	 */
	public boolean ConnectionStatus;
	EditText txtUserid;
	EditText txtUserPasword;
	Button Auto_LogIn;
	Dialog waitDialog;
	private boolean bCheckClick01 = true;
	private String userid;
	private String password;
	private String cacheUserid;
	private String cacheUserpw;
	private MyGlobals Globals;
	/**
	 * Socket lookups made in the current attempt: zeroed by login_click, auto login and a
	 * successful login, raised by requestSocket, and set to 100 to stop further retries. Static,
	 * so it is shared by every instance.
	 */
	static int count = 0;
	/**
	 * Becomes 1 after a success with ConnectionStatus false and 2 after a success with it true.
	 */
	static int countstatus = 0;
	private BackPressCloseHandler backPressCloseHandler;
	/**
	 * The "setting" preferences hold ID, PW and Auto_Login_enabled; the single editor below writes
	 * them after a successful login.
	 */
	SharedPreferences setting;
	SharedPreferences.Editor editor;
	public static Context loginMainContext;
	public View sView = null;
	private String EncodingUserid;
	String url;
	PackageInfo pi = null;
	private NwUtil util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 레이아웃을 설정한다.
		setContentView(R.layout.a_login_main);
		Globals = MyGlobals.getInstance();

		sView = getWindow().getDecorView();

		util = new NwUtil(this);

		// Tapping the background hides the soft keyboard after a 100 ms delay; any failure while
		// hiding it is ignored.
		findViewById(R.id.lly_login_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							InputMethodManager immhide = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							immhide.hideSoftInputFromWindow(sView.getWindowToken(), 0);
						} catch (Exception e) {
						}
					}
				}, 100);
			}
		});

		backPressCloseHandler = new BackPressCloseHandler(this);

		Auto_LogIn = (Button) findViewById(R.id.btn_autoLogin);
		txtUserid = (EditText) findViewById(R.id.txt_userid);
		txtUserPasword = (EditText) findViewById(R.id.txt_password);

		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();

		// 入力フォームの入力文字制限
		txtUserid.setFilters(new InputFilter[] { Utils.filterAlphaNum });
		txtUserPasword.setFilters(new InputFilter[] { Utils.filterAlphaNum });

		// Pressing Enter in the password field validates and logs in directly, without the reset
		// of count and ConnectionStatus that login_click does.
		txtUserPasword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						id_check();
						return true;
					}
				}
				return false;
			}
		});

		// Fallback shown when the package lookup fails; the label is built from the main_version
		// format string.
		String versionName = "2.00.00";
		try {
			versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		TextView tv_versionName = (TextView) findViewById(R.id.Version);
		tv_versionName.setText(String.format(getString(R.string.main_version), versionName));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume see a "logout_data" extra sent to an instance
		// that is already running.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen clears the chosen model, the room type and the shared home
		// state, so nothing carries over into the next login.
		saveString("USER_MODEL", null);
		saveString("ROOM_TYPE", null);
		BaseActivity.homeStates = null;

		// When the intent carries "logout_data" with that same value, the fields are emptied and
		// auto login is skipped; the extra is removed so a later resume behaves normally.
		if ("logout_data".equals(getIntent().getStringExtra("logout_data"))) {
			txtUserid.setText(null);
			txtUserPasword.setText(null);
			getIntent().removeExtra("logout_data");
			Auto_LogIn.setSelected(false);
		} else {
			// Credentials left in MyGlobals are shown once and then cleared; stored auto-login
			// values, when enabled, overwrite them.
			String tmpId = MyGlobals.ID2;
			String tmpPw = MyGlobals.PW2;
			if (tmpId != null) {
				txtUserid.setText(tmpId);
				txtUserPasword.setText(tmpPw);
			}
			MyGlobals.ID2 = null;
			MyGlobals.PW2 = null;

			if (setting.getBoolean("Auto_Login_enabled", false)) {
				txtUserid.setText(setting.getString("ID", ""));
				txtUserPasword.setText(setting.getString("PW", ""));
				// The auto-login button is shown selected only when the stored password came back
				// non-empty.
				if (txtUserPasword.length() == 0) {
					Auto_LogIn.setSelected(false);
				} else {
					Auto_LogIn.setSelected(true);
				}

				String getID = setting.getString("ID", "");
				String getPW = setting.getString("PW", "");

				// Auto login starts only with a non-empty password field and a stored ID or PW;
				// ConnectionStatus keeps whatever value it already holds.
				if (((getID != null && !getID.equals("")) || (getPW != null && !getPW.equals(""))) && (txtUserPasword.length() != 0)) {
					count = 0;
					requestSocket();
				}
			} else {
				Auto_LogIn.setSelected(false);
			}
		}

		// Queued on every resume, including when requestSocket has just been started above.
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		backPressCloseHandler.onBackPressed();
	}

	/**
	 * Asks the socket-info URL about the current ID and, in its reply handler, stores the fields
	 * and calls requestLogin. Example: with Constants.Status 0, login_click leads here with count
	 * 1 and the NR35 URL; a "4" login result sets ConnectionStatus and calls this again with count
	 * 2 and the NR40 URL.
	 */
	private void requestSocket() {
		count++;
		Log.d("소켓요청 초기 카운터 ::::: ", String.valueOf(count));
		// With Constants.Status 1 the main URL is used whatever ConnectionStatus holds.
		String url = null;
		if (!ConnectionStatus && Constants.Status == 0) {
			url = Constants.SOCKET_INFO_URL_NR35;
		} else if (ConnectionStatus && Constants.Status == 0) {
			url = Constants.SOCKET_INFO_URL_NR40;
		}
		else if (Constants.Status == 1) {
			url = Constants.SOCKET_INFO_URL_MAIN;
		}


		userid = Utils.getText(sView, R.id.txt_userid);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", userid);

		Log.d("params", params.toString());

		ExHttpURLConnection.connect(url, params, new ExHttpURLConnection.ConnectListener() {

			@Override
			public void OnStart() {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
			}

			@Override
			public void OnFinish(String result, int resultCode) {
				String[] splitValue = new String[] { "ROOM_TYPE", "GATEWAY_SERVER_IP", "GATEWAY_SERVER_PORT" };

				// All three keys are cleared first so a reply with fewer fields does not leave
				// values from an earlier lookup.
				for (String s : splitValue) {
					saveString(s, null);
				}

				// The reply is pipe-separated and mapped by position: for "3|x|y", ROOM_TYPE
				// becomes "3", GATEWAY_SERVER_IP "x" and GATEWAY_SERVER_PORT "y".
				String[] resultList = result.split("\\|");

				if (resultList.length > 0) {
					for (int i = 0; i < resultList.length; i++) {
						saveString(splitValue[i], resultList[i]);
					}
				}

				// A fresh HomeStates2nd defaults to RoomCon1nd; room type "2", "4" or "5" switches
				// it to RoomCon2nd and "3" to RoomEtc2nd, so "3|x|y" yields RoomEtc2nd.
				BaseActivity.homeStates = new HomeStates2nd();
				BaseActivity.homeStates.roomType = HomeStates.RoomType.RoomCon1nd;

				String type = loadString(splitValue[0]);

				LogUtil.e("===== roomType :: " + type);

				if ("2".equals(type) || "4".equals(type) || "5".equals(type)) {
					BaseActivity.homeStates.roomType = HomeStates.RoomType.RoomCon2nd;
				} else if ("3".equals(type)) {
					BaseActivity.homeStates.roomType = HomeStates.RoomType.RoomEtc2nd;
				}

				// The raw room type is also kept as WIDGET_TYPE before the login request is sent.
				saveString("WIDGET_TYPE", type);
				requestLogin();
			}
		});
	}

	/**
	 * Posts the ID, the password, the app version and the fixed values AutoLogin "1" and
	 * smartphoneID "2" to the login-check URL built for the current ConnectionStatus, then acts on
	 * the first pipe-separated field of the reply.
	 */
	private void requestLogin() {
		Log.d("requestLogin ::: 로그인요청","ConnectionStatus="+ String.valueOf(ConnectionStatus));
		String url = getConnectUrl(Constants.LOGIN_CHECK_URL, ConnectionStatus);
		Log.d("LoginMain-urlString",url);
		// ID ,PW 값 받기
		userid = Utils.getText(sView, R.id.txt_userid);
		password = Utils.getText(sView, R.id.txt_password);

		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserID", userid);
		params.put("Passwd", password);
		params.put("AutoLogin", "1");
		params.put("BundleVersion", pi.versionName);
		params.put("smartphoneID", "2");

		ExHttpURLConnection.connect(url, params, new ExHttpURLConnection.ConnectListener() {

			@Override
			public void OnStart() {
				// 다이어로그생성 및 다이어로그 애니메이션 시작
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
			}

			@Override
			public void OnFinish(final String result, int resultCode) {
				// The end message is queued before the reply is parsed, so it goes out for every
				// result code.
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 응답 받은 코드(문자) - result
						String parts[] = result.split("\\|");
						// parts[0] is the result code; codes 3 and 202 also read parts[1].
						String resultCode = parts[0];
						Log.d("resultCode :::", resultCode.toString());

						if (resultCode.toString().equalsIgnoreCase("0")) {
							MainApp.showToastShort(getString(R.string.loginMain_error00));
						} else if (resultCode.toString().equalsIgnoreCase("1")) {
							MainApp.showToastShort(getString(R.string.loginMain_error01));
						} else if (resultCode.toString().equalsIgnoreCase("2")) {
							MainApp.showToastShort(getString(R.string.loginMain_error02));
						} else if (resultCode.toString().equalsIgnoreCase("3")) {	//로그인 성공
							Log.d("로그인성공", "결과값 : 3");
							// On success the retry counter resets and countstatus records which
							// ConnectionStatus value worked.
							count = 0;
							if (!ConnectionStatus) {
								countstatus = 1;
							}else {
								countstatus = 2;
							}

							// The cached autoLogin value is passed on as read, with parts[1] as
							// the last argument to setLoginState.
							String AutoLogin = (String) util.LoginCacheRead().get("autoLogin");

							util.setLoginState(AutoLogin, "T", userid, password, parts[1]);

							saveString("USER_ID", userid);

							String getID = txtUserid.getText().toString();
							String getPW = txtUserPasword.getText().toString();

							// With the auto-login button selected, the typed ID and PW go into the
							// saved strings and into the "setting" preferences with the flag on;
							// otherwise clear() empties the whole "setting" file, so the next
							// onResume does no auto login.
							if (Auto_LogIn.isSelected()) {
								saveString("LOGIN_ID", getID);
								saveString("LOGIN_PW", getPW);

								editor.putString("ID", getID);
								editor.putString("PW", getPW);
								editor.putBoolean("Auto_Login_enabled", true);
								editor.commit();
							} else {
								editor.clear();
								editor.commit();
							}

							Intent intent = new Intent(LoginMain.this, DeviceState.class);
							intent.putExtra("UserID", userid);
							intent.putExtra("Password", password);
							intent.putExtra("Status", ConnectionStatus);
							startActivity(intent);

						} else if (resultCode.toString().equalsIgnoreCase("4")) { // 외부네트워크
							// After login_click, the first "4" (count 1) sets ConnectionStatus and
							// retries requestSocket; the second (count 2) shows the error toast,
							// sets count to 100, sends PROCESS_END and stops.
							if(count == 2){
								MainApp.showToastShort(getString(R.string.loginMain_error04));
								count = 100;
							}

							ConnectionStatus = true;
							getConnectUrl(ConnectionStatus);

							if(count > 2)
								m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
							if (count < 3)
								requestSocket();
						} else if (resultCode.toString().equalsIgnoreCase("9")) {
							MainApp.showToastShort(getString(R.string.loginMain_error09));
						} else if (resultCode.toString().equalsIgnoreCase("202")) {
							String tmpResultCode = (resultCode.length() == 3 ? resultCode : null);
							String keyMsg = null;

							if (tmpResultCode != null) {
								keyMsg = getString(R.string.loginMain_error202_1) + parts[1];
							} else {
								keyMsg = getString(R.string.loginMain_error202);
							}

							MainApp.showToastShort(keyMsg);
						}
						else if (resultCode.toString().equalsIgnoreCase("203")) {
							MainApp.showToastShort(getString(R.string.loginMain_error203));
						}
						else if (resultCode.toString().equalsIgnoreCase("210") || resultCode.toString().equalsIgnoreCase("201")) {  // 버전 업데이트 안내
							AlertDialog.Builder dialog = Utils.getOSDefaultDialog(LoginMain.this);
							dialog.setTitle(R.string.remotesetting_new_version_title);
							dialog.setMessage(R.string.remotesetting_new_version_content);
							dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.kd.SmartTok"); // 해당 URL로 이동한다.
									Intent it = new Intent(Intent.ACTION_VIEW, uri);

									startActivity(it);

									Intent mIntent = new Intent("com.n_SmartTok.appfinish");
									sendBroadcast(mIntent);

									finish();
								}
							});
							dialog.setCancelable(false);
							dialog.show();
						} else {
							// Any other code, including an unexpected reply, shows a generic
							// alert.
							alert(getString(R.string.loginMain_error_alert));
						}
					}
				});
			}
		});
	}

	/**
	 * Button handler: starts a fresh attempt with count 0 and ConnectionStatus false before
	 * validating.
	 */
	public void login_click(View v) {
		count = 0;
		ConnectionStatus = false;
		id_check();
	}

	/**
	 * 사용자 정보 유효성 검사 처리
	 */
	public void id_check() {

		// ID ,PW 값 받기
		userid = Utils.getText(sView, R.id.txt_userid);
		password = Utils.getText(sView, R.id.txt_password);

		// Both fields must be non-empty and 4 to 12 characters long; for example, ID "abc" stops
		// here with the length toast and nothing is sent. requestSocket is called only when all
		// four checks pass.
		if (Utils.isNull(userid)) {
			MainApp.showToastShort(getString(R.string.loginMain_no_id));
			// 入力されない場合
			return;
		}

		if (userid.toString().length() < 4 || userid.toString().length() > 12) {
			MainApp.showToastShort(getString(R.string.register_login_length));
			return;
		}

		if (Utils.isNull(password)) {
			MainApp.showToastShort(getString(R.string.loginMain_no_pw));
			// 入力されない場合
			return;
		}

		if (password.toString().length() < 4 || password.toString().length() > 12) {
			MainApp.showToastShort(getString(R.string.register_login_pw_length));
			return;
		}

		requestSocket();
	}

	/**
	 * The three LoginModel buttons each set one of "member", "id" and "deivce" to its own name and
	 * leave the other two empty; LoginModel branches on these.
	 */
	public void btnClick(View v) {
		if (v == null)
			return;

		if (v.getId() == R.id.btn_member_register) { // 회원가입
			Intent intent = new Intent(LoginMain.this, LoginModel.class);
			intent.putExtra("member", "member");
			intent.putExtra("id", "");
			intent.putExtra("deivce", "");
			startActivity(intent);

		} else if (v.getId() == R.id.btn_idpw_find) { // ID,PW 찾기
			Intent intent = new Intent(LoginMain.this, LoginModel.class);
			intent.putExtra("member", "");
			intent.putExtra("id", "id");
			intent.putExtra("deivce", "");
			startActivity(intent);

		} else if (v.getId() == R.id.btn_device_update) {
			Intent intent = new Intent(LoginMain.this, LoginModel.class);
			intent.putExtra("member", "");
			intent.putExtra("id", "");
			intent.putExtra("deivce", "deivce");
			startActivity(intent);
		} else if (v.getId() == R.id.btn_autoLogin) {
			// The auto-login button works as a toggle; its selected state is read only after a
			// successful login.
			Auto_LogIn.setSelected(!Auto_LogIn.isSelected());
		}
	}

}

/*
 * Shows the account settings list (logout, change user, withdraw) and runs the server requests
 * behind each choice. Logout posts to the logout URL, then clears auto-login and the login state,
 * disconnects remoteMains and returns to LoginMain. Withdrawal is a chain of steps: deletePushList
 * sends a DELETE to the push server, goJoinOut posts the withdrawal, and on result "3" goJoinOut2
 * removes the AI account while the local session is cleared. Each request queues handler message 2
 * when it starts and message 3 when it finishes. A receiver for "com.package.ACTION_LOGOUT" is
 * registered only while the screen is resumed and closes it.
 */
package com.kd.SmartTokRus.activity.tabs.setting.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.login.LoginMain;
import com.kd.SmartTokRus.adapter.CustomListViewAdapter;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.contents.LoginInfoData;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.NwUtil;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteSettingLogin extends BaseActivity {
	private final static String TAG = RemoteSettingLogin.class.getCanonicalName();
	/**
	 * Counts taps on list position 3. Once the count passes 10 (the eleventh tap), it resets to 0
	 * and shows the gateway ID through alert.
	 */
	private int tabCount = 0;
	private CustomListViewAdapter mCustomListViewAdapter;
	private ListView mListView;
	private NwUtil util;
	private boolean resultValue;

	private SharedPreferences setting;
	private SharedPreferences.Editor editor;

	/**
	 * This is static, so the value from the most recent launch intent is shared. It is passed to
	 * getConnectUrl to build request URLs and forwarded to RemoteSettingLoginUserChange.
	 */
	public static boolean Status = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_setting_login);

		// Mode 0 is Context.MODE_PRIVATE. goLogOut reopens the same "setting" file before writing
		// to it.
		setting = getSharedPreferences("setting", 0);
		editor = setting.edit();

		Intent intent = getIntent();
		Status = intent.getBooleanExtra("Status", false);

		Utils.setVisible(sView,R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView,R.id.btn_left, View.VISIBLE);

		//Title Text
		TextView textView = (TextView) findViewById(R.id.txt_model_title);
		textView.setText(R.string.setting_login_info);

		//Button
		Button left = (Button) findViewById(R.id.btn_left);
		Button right = (Button) findViewById(R.id.btn_right);
		right.setVisibility(View.GONE);

		util = new NwUtil(this);

		String version = "";
		// If the package lookup fails, the exception is swallowed and version stays an empty
		// string.
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().
					getPackageInfo(getApplicationContext().getPackageName(), 0);
			Log.d("현재버전", packageInfo.toString());

			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		ArrayList<LoginInfoData> mDatas = new ArrayList<LoginInfoData>();

		CharSequence content = getString(R.string.login_lnfo_id_contnet3);

		// The cached login id is inserted in orange between two string resources, and the result
		// is parsed with Html.fromHtml to form the first row's text.
		content = content + " <font color='#ffa500'>" + util.LoginCacheRead().get("id") + "</font> ";

		content = content + getString(R.string.login_lnfo_id_contnet4);

		// The order in which rows are added matters: onItemClick maps position 0 to logout, 1 to
		// user change and 2 to withdrawal.
		mDatas.add(new LoginInfoData(getString(R.string.logout_title), Html.fromHtml(content.toString()), "",true));
		mDatas.add(new LoginInfoData(getString(R.string.login_lnfo_change_title), getString(R.string.login_lnfo_change_content), "",true));
		mDatas.add(new LoginInfoData(getString(R.string.login_lnfo_drop_title), getString(R.string.login_lnfo_drop_content), "",true));

		mCustomListViewAdapter = new CustomListViewAdapter(this, mDatas);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mCustomListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteSettingLogin.this);
					builder.setTitle(getString(R.string.logout_title));
					builder.setMessage(getString(R.string.login_lnfo_id_content_alertdialog));

					// Only the positive button acts. The negative button has a null listener, so
					// it just dismisses the dialog, and setCancelable(false) stops the back key
					// from closing it.
					builder.setPositiveButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goLogOut();
						}
					});
					builder.setNegativeButton(getString(R.string.cancle), null);
					builder.setCancelable(false);
					builder.show();
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RemoteSettingLoginUserChange.class);
					intent.putExtra("Status", Status);
					startActivity(intent);
				} else if (position == 2) {
					AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteSettingLogin.this);
					builder.setTitle(getString(R.string.login_lnfo_drop_title));
					builder.setMessage(getString(R.string.login_lnfo_drop_content_alertdialog));

					builder.setPositiveButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							deletePushList();
						}
					});
					builder.setNegativeButton(getString(R.string.cancle), null);
					builder.setCancelable(false);
					builder.show();
				} else if (position == 3) {
					RemoteSettingLogin.this.tabCount += 1;

					if (RemoteSettingLogin.this.tabCount > 10) {
						RemoteSettingLogin.this.tabCount = 0;

						// The gateway ID is shown only when homeStates is set.
						if (homeStates != null)
							alert(homeStates.gatewayID);
					}
				}
			}
		});
	}
	public void btnClick(View view){
		switch (view.getId()){
			case R.id.btn_left:
				finish();
				break;
		}
	}

	MyBroadcastReceiver mReceiver= new MyBroadcastReceiver();
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();//액티비티 종료
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		// Registering here and unregistering in onPause keep the pair balanced, so the logout
		// broadcast closes this screen only while it is in the foreground.
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	private void goLogOut()
	{
		String url;
		getConnectUrl(Status);
		url = getConnectUrl(Constants.LOGOUT_URL, Status);
		Log.d("goLogOut", url);
		HashMap<String, String> params = new HashMap<String, String>();
		// The logout request carries only UserID, read from the login cache.
		params.put("UserID", (String) this.util.LoginCacheRead().get("id"));
		Log.d("로그아웃테스트", (String) this.util.LoginCacheRead().get("id"));
		ExHttpURLConnection.connect(url, params, new ExHttpURLConnection.ConnectListener() {

			public void OnStart() {
				RemoteSettingLogin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// OnStart moves to the UI thread and queues handler message 2 after 100
						// ms; OnFinish later queues message 3.
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
					}
				});
			}


			// result and responseCode are not read, so the local logout below runs whatever the
			// server answers.
			public void OnFinish(String result, int responseCode) {
				RemoteSettingLogin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Auto-login is switched off with a synchronous commit before the login
						// state is reset.
						RemoteSettingLogin.this.setting = RemoteSettingLogin.this.getSharedPreferences("setting", 0);
						RemoteSettingLogin.this.editor = RemoteSettingLogin.this.setting.edit();
						RemoteSettingLogin.this.editor.putBoolean("Auto_Login_enabled", false);
						RemoteSettingLogin.this.editor.commit();

						RemoteSettingLogin.this.util.setLoginState("0", "T", "", "", "");

						// The stored ID and PW are copied into MyGlobals.ID2 and PW2. The
						// withdrawal path in goJoinOut sets the same fields to null instead.
						String id = loadString("ID");
						String pw = loadString("PW");
						MyGlobals.ID2 = id;
						MyGlobals.PW2 = pw;

						// Logout disconnects with (true, true) and drops the reference. Withdrawal
						// calls disconnServer(false, false) and keeps the reference.
						if (remoteMains != null)
						{
							remoteMains.disconnServer(true, true);
							remoteMains = null;
						}

						// CLEAR_TOP with SINGLE_TOP reuses an existing LoginMain and removes every
						// screen above it in the task.
						Intent intent = new Intent(RemoteSettingLogin.this, LoginMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);

						RemoteSettingLogin.this.finish();

						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);

					}
				});
			}
		});
	}
	private void deletePushList()
	{
		String tokenStr = this.loadString("GCM_TOKEN");
		String serverPushUrl = Constants.PUSH_URL;

		// RoomCon1nd keeps PUSH_URL; every other room type uses PUSH_URL2.
		if(this.homeStates.roomType != HomeStates.RoomType.RoomCon1nd) {
			serverPushUrl = Constants.PUSH_URL2;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		// The push record is removed by gateway ID (device_id) with an HTTP DELETE; the charset
		// and the false flag are passed straight to ExHttpURLConnection.
		params.put("device_id", this.homeStates.gatewayID);

		ExHttpURLConnection.connect(serverPushUrl, "DELETE", params, "UTF-8", false, new ExHttpURLConnection.ConnectListener()

		{
			public void OnStart() {
				RemoteSettingLogin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
					}
				});
			}


			public void OnFinish(String result, final int responseCode) {

				RemoteSettingLogin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
						int code = responseCode;
						// Any 2xx code is folded into 200 so a single case covers them; for
						// example, 204 becomes 200.
						if ((code >= 200) && (code < 300)) code = 200;
						switch (code)
						{
							// Code 0 shows the no_connect_push_alert message. 200, 404 and 409 all
							// continue to goJoinOut, so a missing or conflicting push record does
							// not stop withdrawal. Any other code shows no_response_push_alert.
							case 0:
								AlertDialog.Builder builder = Utils.getOSDefaultDialog(RemoteSettingLogin.this);
								builder.setTitle(R.string.agree_alert);
								builder.setMessage(R.string.no_connect_push_alert);
								builder.setPositiveButton(R.string.ok, null);
								builder.setCancelable(false);
								builder.show();
								break;
							case 200:
							case 404:
							case 409:
								goJoinOut();
								break;
							default:
								AlertDialog.Builder builder1 = Utils.getOSDefaultDialog(RemoteSettingLogin.this);
								builder1.setTitle(R.string.agree_alert);
								builder1.setMessage(R.string.no_response_push_alert);
								builder1.setPositiveButton(R.string.ok, null);
								builder1.setCancelable(false);
								builder1.show();
						}
					}
				});
			}
		});
	}
	private void goJoinOut()
	{
		// The withdrawal request sends the cached user id as userID and the gateway ID as
		// DeviceID.
		String url = getConnectUrl(Constants.JOIN_OUT_URL, Status);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", (String) this.util.LoginCacheRead().get("id"));
		params.put("DeviceID", homeStates.gatewayID);


		ExHttpURLConnection.connect(url, params, new ExHttpURLConnection.ConnectListener()
		{
			@Override
			public void OnStart() {
				RemoteSettingLogin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
					}
				});
			}


			public void OnFinish(final String result, int responseCode) {

				RemoteSettingLogin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);

						// Only the text before the first "|" is used, trimmed. For example, "3|ok"
						// gives "3", while an empty result gives "" and falls through to the final
						// else.
						String res = result.split("\\|")[0].trim();

						if (res.equalsIgnoreCase("0")) {
							RemoteSettingLogin.this.MainApp.showToastShort(RemoteSettingLogin.this.getString(R.string.register_check_no_server));

						} else if (res.equalsIgnoreCase("1")) {
							RemoteSettingLogin.this.MainApp.showToastShort(RemoteSettingLogin.this.getString(R.string.register_check_no_pid));

						} else if(res.equalsIgnoreCase("2")) {
							RemoteSettingLogin.this.MainApp.showToastShort(RemoteSettingLogin.this.getString(R.string.register_check_pid));

						} else if(res.equalsIgnoreCase("3")) {
							// Only "3" completes withdrawal: it starts AI deregistration, turns
							// off auto-login, clears ID2 and PW2, disconnects, and opens LoginMain
							// with the "logout_data" extra. 201 to 203 map to loginMain error
							// toasts, and every other value shows the same toast as "0".
							goJoinOut2();

							RemoteSettingLogin.this.editor.putBoolean("Auto_Login_enabled", false);
							RemoteSettingLogin.this.editor.commit();

							MyGlobals.ID2 = null;
							MyGlobals.PW2 = null;
							if (remoteMains != null)
							{
								remoteMains.disconnServer(false, false);
							}


							Intent intent = new Intent(RemoteSettingLogin.this, LoginMain.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("logout_data","logout_data");
							startActivity(intent);

							RemoteSettingLogin.this.finish();
						} else if( res.equalsIgnoreCase("201") ){
							RemoteSettingLogin.this.MainApp.showToastShort(RemoteSettingLogin.this.getString(R.string.loginMain_error201));
						}
						else if( res.equalsIgnoreCase("202") ){
							RemoteSettingLogin.this.MainApp.showToastShort(RemoteSettingLogin.this.getString(R.string.loginMain_error202));
						}
						else if( res.equalsIgnoreCase("203") ){
							RemoteSettingLogin.this.MainApp.showToastShort(RemoteSettingLogin.this.getString(R.string.loginMain_error203));
						}
						else  {
							RemoteSettingLogin.this.MainApp.showToastShort(RemoteSettingLogin.this.getString(R.string.register_check_no_server));
						}
					}
				});
			}
		});
	}

	//AI Delete
	private void goJoinOut2()
	{
		//AI IOT Delete
		String urlString = Constants.SERVER_URL_FOR_AI + Constants.IOT_DELETE_URL_FOR_AI;
		// The AI server base URL is joined with the IoT delete path, and the request carries only
		// userId.
		HashMap params = new HashMap<String, String>();
		params.put("userId", (String)util.LoginCacheRead().get("id"));

		Logs.e(TAG,"urlString : "+urlString + "\nparams : "+params);

		// UTF-8 and the true flag are passed straight through. Unlike the other requests, these
		// callbacks send their handler messages directly rather than through runOnUiThread.
		ExHttpURLConnection.connect(urlString, params, "UTF-8", true, new ExHttpURLConnection.ConnectListener()
		{
			@Override
			public void OnStart()
			{
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
			}

			@Override
			public void OnFinish(String result,int responseCode)
			{
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);

				Logs.e(TAG,"\nresult : "+result + "\nresponsCode : "+responseCode);

				// The outcome is only logged. goJoinOut does not wait for this request, so
				// withdrawal continues whatever the response.
				if(responseCode == 200){

					Logs.e(TAG, "AI Deregister Success");
				}


			}
		});

		boolean returnValue = this.resultValue;

		Logs.e(TAG,"returnValue : "+returnValue);
	}

	@Override
	public void OnReceived(byte[] data, String result) {
		super.OnReceived(data, result);
	}

}

/*
 * Registers a new user account: the screen collects a device ID, login, password, name, phone,
 * e-mail and time zone, checks them in a fixed order and posts them to the join URL. On success it
 * saves the credentials and returns to the login screen. A Timer fires once a minute on its own
 * thread and posts to handler, which runs getTimeZone on the main thread to refresh the spinner
 * rows showing the current time in each zone. The spinner listener and getTimeZone share selIndex
 * and firstSetting, so automatic zone matching stops once a selection is reported. The Wi-Fi
 * button checks location and the current access point before opening WiFiListActivity.
 */
package com.kd.SmartTokRus.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.Help;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.application.MainApplication;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.Utils;
import com.kd.SmartTokRus.utils.WiFiScanner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LoginRegisters extends BaseActivity {
	public MainApplication	MainApp;
	SharedPreferences		setting;
	SharedPreferences.Editor editor;

	/**
	 * Raw form values read when the finish button is pressed; they are checked and then copied
	 * into the request parameters.
	 */
	String DeviceID, UserID, Passwd, PasswdOK, UserName, UserHp, eMail;

	/** 타임존 정보 가져오기 키값 */
	private ArrayList<String> strSpinner, arrayGMT;

	/**
	 * Pairs strSpinner (formatted local times) with arrayGMT (zone IDs) by position. strSpinner
	 * starts empty and is filled by getTimeZone.
	 */
	private ArrayAdapter<String> adapterTimeZone;

	/** 서버 접속 Status */
	public static boolean Status;

	/**
	 * Overlay shown while the device ID field holds fewer than 16 characters. The text watcher
	 * hides it, and so does onResume when it finds a stored device ID.
	 */
	private LinearLayout layoutDim;

	/** Spinner */
	Spinner spin3;

	private EditText registerDID, registerID, registerPW, registerPWOK,
			registerEmail;

	/**
	 * Started in onCreate and cancelled in onDestroy; its task only posts to handler.
	 */
	Timer timer;

	TimerTask timerTask;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login_registers);

		// Read once here and reused by the Wi-Fi button to choose its dialog text.
		modelType = loadString("USER_MODEL");

		{
			// Status is static, so a model type other than "2" or "4" leaves the value set by an
			// earlier instance in place.
			if ("2".equals(modelType))
				Status = false;
			else if ("4".equals(modelType))
				Status = true;

			// The returned URL is discarded here; the finish button calls getConnectUrl again with
			// the same arguments.
			getConnectUrl(Constants.JOIN_CHECK_URL, Status);
		}

		MainApp = (MainApplication) getApplication();

		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();

		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_right2, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_right, View.GONE);
		TextView txtTile = (TextView) findViewById(R.id.txt_model_title);
		txtTile.setText(R.string.login_register_title);

		this.registerDID = (EditText) findViewById(R.id.registerDID);
		this.registerID = (EditText) findViewById(R.id.registerID);
		this.registerPW = (EditText) findViewById(R.id.registerPW);
		this.registerPWOK = (EditText) findViewById(R.id.registerPWOK);
		this.registerEmail = (EditText) findViewById(R.id.registerEmail);
		this.layoutDim = (LinearLayout) findViewById(R.id.layoutDim);

		spin3 = (Spinner) findViewById(R.id.spinner3);

		// ID, password and device ID fields share the alphanumeric filter; e-mail gets its own
		// filter below.
		registerID.setFilters(new InputFilter[] { Utils.filterAlphaNum });
		registerPW.setFilters(new InputFilter[] { Utils.filterAlphaNum });
		registerPWOK.setFilters(new InputFilter[] { Utils.filterAlphaNum });
		registerDID.setFilters(new InputFilter[] { Utils.filterAlphaNum });

		registerEmail.setFilters(new InputFilter[] { Utils.filterEmailNum });

		strSpinner = new ArrayList<String>();
		// Zone IDs come from the timezone array resource. Their order fixes spinner positions and
		// the index later saved as TIMEZONE.
		arrayGMT = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(R.array.timezone)));

		int layoutId = R.layout.timezone_row;
		adapterTimeZone = new CustomAdapter(this,
				layoutId, strSpinner, arrayGMT);
		adapterTimeZone.setDropDownViewResource(layoutId);

		// 적용
		spin3.setAdapter(adapterTimeZone);

		// 스피너 선택 리스너
		spin3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Once a selection is reported, getTimeZone no longer moves selIndex to the zone
				// matching the device offset, so the user's choice survives the minute refresh.
				firstSetting = false;
				if (arrayGMT.size() >= position) {
					usertimezone = arrayGMT.get(position);
					selIndex = position;

					// A bare "GMT" entry is normalised to "GMT+00:00" before it is sent as
					// userGmt.
					if (usertimezone.equals("GMT"))
						usertimezone = "GMT+00:00";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		TextWatcher tWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Example: a 15-character ID keeps the overlay visible. Typing the 16th character
				// hides it, and deleting back below 16 shows it again.
				if (registerDID.length() >= 16)
					layoutDim.setVisibility(View.GONE);
				else
					layoutDim.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}

		};
		this.registerDID.addTextChangedListener(tWatcher);

		this.timer = new Timer();
		// The task runs on the timer's own thread, so it only posts message 0 and leaves all view
		// work to handler on the main thread.
		this.timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};

		// The first run is immediate (delay 0), which fills the empty spinner right away. Later
		// runs every 60000 ms keep the shown times current.
		timer.schedule(this.timerTask, 0, 1000 * 60);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A device ID stored globally by another screen is copied into the field on every resume,
		// and the overlay is removed.
		this.did = MyGlobals.DEVICE_ID;

		if (this.did != null) {
			this.registerDID.setText(this.did);
			this.layoutDim.setVisibility(View.GONE);
		} else
			MyGlobals.DEVICE_ID = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling stops further ticks, so handler no longer refreshes this activity's spinner
		// after it is destroyed.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
	}

	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {

					// A single tap anywhere closes the soft keyboard of whichever view has focus.
					if (getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN);
					}
					return true;
				}
			});

	// 바탕화면 터치시 키패드 내리기
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector first. The normal dispatch result is returned, so
		// fields and buttons still receive the event.
		this.gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	String modelType = null;
	/**
	 * Stays null until the spinner reports a selection, and is sent as-is as userGmt.
	 */
	String usertimezone = null;
	/**
	 * Spinner position shared by getTimeZone, the selection listener, the drop-down icon and the
	 * saved TIMEZONE preference.
	 */
	int selIndex = 0;
	String did = " ";
	/**
	 * True until the first spinner selection; while true, getTimeZone may move selIndex to the
	 * device's own offset.
	 */
	boolean firstSetting = true;

	/**
	 * Dispatches on the clicked view's ID across the help, back, Wi-Fi and finish buttons.
	 */
	public void btnClick(View v) {

		if (v.getId() == R.id.Btn_HelpBox_heat) {
			Intent intent = new Intent(LoginRegisters.this, Help.class);
			intent.putExtra("LoginRegisters", "LoginRegisters");
			startActivity(intent);

		} else if (v.getId() == R.id.btn_right2) {
			Intent intent = new Intent(LoginRegisters.this, LoginMain.class);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing LoginMain and removes the
			// activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_wifi) {

			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// On API 23 and above the GPS provider must be on. If it is off, the user is sent to
			// location settings and this tap ends here; onActivityResult does nothing more, so the
			// flow needs another tap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					AlertDialog.Builder dialog = Utils.getOSDefaultDialog(this);
					dialog.setTitle(R.string.agree_alert);
					dialog.setMessage(R.string.alert_location_on);
					dialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// 확인일때 행동
									Intent settingsIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									settingsIntent
											.addCategory(Intent.CATEGORY_DEFAULT);
									startActivityForResult(settingsIntent, GPS_SETTING);

								}
							});
					dialog.setNegativeButton(R.string.cancle, null);

					dialog.setCancelable(false);
					dialog.show();
					return;
				}
			}

			String dialogMessage = getString(R.string.device_wifi_find_content1);
			// Model type "4" selects the alternative explanatory text.
			if (modelType.equals("4")) {
				dialogMessage = getString(R.string.device_wifi_find_content2);
			}

			AlertDialog.Builder dialog = Utils.getOSDefaultDialog(this);
			dialog.setTitle(R.string.agree_alert);
			dialog.setMessage(dialogMessage);
			dialog.setPositiveButton(R.string.device_id_next,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// 확인일때 행동

							m_CommonHandler.sendMessage(Message.obtain(
									m_CommonHandler, PROCESS_START));

							// Android 10 이상: 기기 AP 연결 확인 후 스캔 결과에서 기기 AP 검색
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								// On API 29 and above the phone must already be joined to an
								// access point accepted by checkWifiStatus. Otherwise the progress
								// indicator is closed and the AP-mode message is shown.
								if (!checkWifiStatus()) {
									m_CommonHandler.sendMessage(Message
											.obtain(m_CommonHandler,
													PROCESS_END));

									AlertDialog.Builder dialog = Utils
											.getOSDefaultDialog(LoginRegisters.this);
									dialog.setTitle(R.string.agree_alert);
									dialog.setMessage(R.string.rc_not_apmode_chcek_rc_status);
									dialog.setPositiveButton(R.string.ok, null);
									dialog.show();

									return;
								}

								new WiFiScanner(LoginRegisters.this)
										.scan(new WiFiScanner.WiFiScanListener() {

											@Override
											public void onFinished(
													List<ScanResult> mScanResults) {
												ScanResult foundScanResult = null;
												boolean isFound = false;

												// Takes the first scan result whose name starts with
												// "NR" and has exactly 9 characters; later matches
												// are ignored.
												for (ScanResult scanResult : mScanResults) {
													String APName = scanResult.SSID;
													if (!TextUtils
															.isEmpty(APName)
															&& APName
																	.startsWith("NR")
															&& APName.length() == 9) {
														foundScanResult = scanResult;
														isFound = true;
														break;
													}
												}

												// Progress is ended before either branch, so the
												// indicator closes whether or not a match was found.
												m_CommonHandler
														.sendMessage(Message
																.obtain(m_CommonHandler,
																		PROCESS_END));

												if (isFound
														&& foundScanResult != null) {
													Intent intent = new Intent(
															LoginRegisters.this,
															WiFiListActivity.class);
													intent.putExtra("status",
															"regist");
													// The matched ScanResult is passed as a Parcelable
													// extra with status "regist".
													intent.putExtra(
															"SCAN_RESULT",
															foundScanResult);
													startActivity(intent);

												} else {
													AlertDialog.Builder dialog = Utils
															.getOSDefaultDialog(LoginRegisters.this);
													dialog.setTitle(R.string.agree_alert);
													dialog.setMessage(R.string.rc_not_apmode_chcek_rc_status);
													dialog.setPositiveButton(
															R.string.ok, null);
													dialog.show();
												}
											}
										});

							} else {

								// Below API 29 there is no AP check or scan here; WiFiListActivity
								// opens with only the regist status.
								m_CommonHandler.sendMessage(Message.obtain(
										m_CommonHandler, PROCESS_END));

								Intent intent = new Intent(
										LoginRegisters.this,
										WiFiListActivity.class);
								intent.putExtra("status", "regist");
								startActivity(intent);
							}
						}
					});
			dialog.setNegativeButton(R.string.cancle, null);

			dialog.setCancelable(false);
			dialog.show();
		}

		else if (v.getId() == R.id.btn_finish) {

			DeviceID = Utils.getText(sView, R.id.registerDID);
			UserID = Utils.getText(sView, R.id.registerID);
			Passwd = Utils.getText(sView, R.id.registerPW);
			PasswdOK = Utils.getText(sView, R.id.registerPWOK);
			UserName = Utils.getText(sView, R.id.registerUname);
			UserHp = Utils.getText(sView, R.id.registerHP);
			eMail = Utils.getText(sView, R.id.registerEmail);

			// Checks run in this order and stop at the first failure, showing a single toast. The
			// request is sent only when every check passes.
			if (Utils.isNull(DeviceID)) {
				this.MainApp.showToastShort(getString(R.string.register_did));
			} else if (Utils.isNull(UserID)) {
				this.MainApp.showToastShort(getString(R.string.register_id));
			} else if (UserID.toString().length() < 4
					|| UserID.toString().length() > 12) {
				// Example: an ID of 3 or 13 characters fails, while 4 through 12 pass. The
				// password check below uses the same bounds.
				this.MainApp
						.showToastShort(getString(R.string.register_login_length));

			} else if (Utils.isNull(Passwd)) {
				this.MainApp.showToastShort(getString(R.string.register_pw));
			} else if (Passwd.toString().length() < 4
					|| Passwd.toString().length() > 12) {
				this.MainApp
						.showToastShort(getString(R.string.register_login_pw_length));

			} else if (Utils.isNull(PasswdOK)) {
				this.MainApp.showToastShort(getString(R.string.register_pwok));
			} else if (!Passwd.toString().equals(PasswdOK.toString())) {
				this.MainApp
						.showToastShort(getString(R.string.register_login_pw_disaccond));
			} else if (Utils.isNull(UserName)) {
				this.MainApp.showToastShort(getString(R.string.register_uname));
			} else if (UserName.length() > 50) {
				this.MainApp
						.showToastShort(getString(R.string.register_check_name));

			} else if (Utils.isNull(UserHp)) {
				this.MainApp.showToastShort(getString(R.string.register_hp));
			} else if (Utils.isNull(eMail)) {
				this.MainApp.showToastShort(getString(R.string.register_no_email));
			} else if (!Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
				// A non-empty but malformed address, such as one without an @, gets the same
				// message as an empty field.
				this.MainApp.showToastShort(getString(R.string.register_no_email));

			} else {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("UserID", UserID);
				params.put("Passwd", Passwd);
				params.put("DeviceID", DeviceID);
				params.put("UserName", UserName);
				params.put("UserHp", UserHp);
				params.put("eMail", eMail);
				params.put("countryCD", "1");

				// Null when no spinner selection has been reported, since only the listener sets
				// usertimezone.
				params.put("userGmt", usertimezone);

				final String urlString = getConnectUrl(Constants.JOIN_CHECK_URL,
						Status);

				// OnStart and OnFinish each post the progress start or end message with a 100 ms
				// delay.
				ExHttpURLConnection.connect(urlString, params, "UTF-8",
						new ExHttpURLConnection.ConnectListener() {

							@Override
							public void OnStart() {
								m_CommonHandler.sendMessageDelayed(
										Message.obtain(m_CommonHandler,
												PROCESS_START), 100);
							}

							@Override
							public void OnFinish(final String result, int status) {
								m_CommonHandler
										.sendMessageDelayed(
												Message.obtain(m_CommonHandler,
														PROCESS_END),
												100);

								// Toasts, preference writes and navigation go through
								// runOnUiThread, so they run on the main thread whichever thread
								// delivers OnFinish.
								runOnUiThread(new Runnable() {
									public void run() {
										// The response is pipe-separated with the result code
										// first. For example, "201|text" gives code 201 and shows
										// text as the toast.
										String[] array = result.split("\\|");
										String resultCode = array[0].trim();
										Logs.e("urlString : " + urlString
												+ "\narray : " + array
												+ "\nresultCode : " + resultCode);
										// Codes 0 and 1 share one message.
										if (resultCode.toString().equalsIgnoreCase("0")) {
											MainApp.showToastShort(getString(R.string.btn_register_finish_num_0_1));
										} else if (resultCode.toString().equalsIgnoreCase("1")) {
											MainApp.showToastShort(getString(R.string.btn_register_finish_num_0_1));
										} else if (resultCode.toString().equalsIgnoreCase("2")) {
											MainApp.showToastShort(getString(R.string.btn_register_finish_num_2));
										} else if (resultCode.toString().equalsIgnoreCase("3")) {
											// Code 3 is success. The typed ID and password, the
											// spinner index and the auto-login flag are saved with
											// commit, which writes synchronously before LoginMain
											// opens.
											String uid = registerID.getText()
													.toString();
											String upw = registerPW
													.getText().toString();
											editor.putString("ID", uid);
											editor.putString("PW", upw);
											editor.putInt("TIMEZONE",
													selIndex);
											editor.putBoolean(
													"Auto_Login_enabled", true);
											editor.commit();
											Intent intent = new Intent(
													LoginRegisters.this,
													LoginMain.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											finish();
										} else if (resultCode.toString().equalsIgnoreCase("4")) {
											MainApp.showToastShort(getString(R.string.btn_register_finish_num_4));
										} else if (resultCode.toString().equalsIgnoreCase("201")
												|| resultCode.toString().equalsIgnoreCase("202")
												|| resultCode.toString().equalsIgnoreCase("203")) {
											// For codes 201 to 203 the second pipe field, the
											// server's own text, is shown instead of a local
											// string.
											String resultMsg = array[1].trim();
											MainApp.showToastShort(resultMsg);
										} else {
											// Any other code, including an empty response (which
											// splits to a single empty field), shows the
											// server-check message.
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
	 * Rebuilds strSpinner in place with the current time in each zone of arrayGMT, formatted in
	 * the Russian locale as day, month name, hours and minutes. Both lists therefore stay the same
	 * length and aligned by index.
	 */
	public void getTimeZone() {
		strSpinner.clear();

		SimpleDateFormat format = new SimpleDateFormat(
				"dd MMMM HH:mm", new Locale("ru", "RU"));

		TimeZone tz = GregorianCalendar.getInstance().getTimeZone();
		for (int i = 0; i < arrayGMT.size(); i++) {
			TimeZone tz2 = TimeZone.getTimeZone(arrayGMT.get(i));
			Calendar cal2 = Calendar.getInstance(tz2);

			format.setCalendar(cal2);
			String time = format.format(cal2.getTime());

			strSpinner.add(time);

			// While firstSetting is true, selIndex ends on the last zone whose raw offset equals
			// the device's. Daylight saving plays no part because getRawOffset excludes it.
			if (tz.getRawOffset() == tz2.getRawOffset() && firstSetting) {
				selIndex = i;
			}
		}

		// The adapter is attached in onCreate before the timer starts, so this branch normally
		// refreshes both the rows and the selection.
		if (spin3.getAdapter() != null) {
			adapterTimeZone.notifyDataSetChanged();
			spin3.setSelection(selIndex);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * the spinner directly.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			getTimeZone();

			return false;
		}
	});

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 현재 연결된 Wi-Fi가 기기 AP(NR로 시작하는 9자리 SSID)인지 확인
	public boolean checkWifiStatus() {
		String broadcastApName = "";
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// WifiInfo reports the SSID in double quotes when it decodes as UTF-8. The quotes are
		// stripped below before the length check, so "\"NR1234567\"" (11 characters) becomes
		// NR1234567 (9 characters).
		if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
			broadcastApName = wifiInfo.getSSID();
		}

		Logs.e("broadcast ssid AP!!@@ :" + broadcastApName);

		// If WifiInfo yields no name, the extra info of the active network is used instead, but
		// only when that network is connected.
		if (TextUtils.isEmpty(broadcastApName)) {
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				broadcastApName = networkInfo.getExtraInfo();
			}
		}

		if (!TextUtils.isEmpty(broadcastApName)) {
			broadcastApName = broadcastApName.replace("\"", "").trim();
		}

		// Uses the same "NR" prefix and 9-character rule as the scan filter in btnClick.
		boolean isNR = false;
		if (!TextUtils.isEmpty(broadcastApName)
				&& broadcastApName.startsWith("NR")
				&& broadcastApName.length() == 9) {
			isNR = true;
		}

		return isNR;

	}

	/**
	 * Renders each spinner position as a pair: the formatted time from the first list and the zone
	 * ID from the second.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		private ArrayList<String> mList1;
		private ArrayList<String> mList2;
		private int mResource;
		private Context mContext;

		public CustomAdapter(Context context, int resource,
				ArrayList<String> list1, ArrayList<String> list2) {
			// super receives list1, so the item count is the size of strSpinner. list2 is read at
			// the same positions and must be at least as long.
			super(context, resource, list1);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			mResource = resource;
			mList1 = list1;
			mList2 = list2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String text1 = mList1.get(position);
			String text2 = mList2.get(position);
			mResource = R.layout.timezone_row;
			if (convertView == null) {
				// A recycled convertView is reused. Because empty strings skip setText, such a row
				// keeps the text it showed before.
				convertView = mInflater.inflate(mResource, null);
			}
			if (!text1.equals("")) {
				TextView _text1 = (TextView) convertView
						.findViewById(R.id.row_text1);
				_text1.setText(text1);
			}
			if (!text2.equals("")) {
				TextView _text2 = (TextView) convertView
						.findViewById(R.id.row_text2);
				_text2.setText(text2);
			}

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated for every drop-down item, so recycled views are never reused
			// here, and only the row at selIndex gets the highlighted icon.
			View row = getLayoutInflater().inflate(R.layout.timezone_row, null);

			String text1 = mList1.get(position);
			String text2 = mList2.get(position);
			// A row whose time or zone name is empty is returned blank.
			if (!(text1.equals("")) && !(text2.equals(""))) {
				ImageView icon = (ImageView) row.findViewById(R.id.row_image);
				TextView txt1 = (TextView) row.findViewById(R.id.row_text1);
				TextView txt2 = (TextView) row.findViewById(R.id.row_text2);

				if (position == selIndex) {

					icon.setImageResource(R.drawable.btn_1_p);

				}
				txt1.setText(text1);
				txt2.setText(text2);
			}
			return row;
		}
	}
}

/*
 * Lets a user register an account from a form, pick a time zone and optionally start Wi-Fi device
 * setup before submitting. The model type saved as "USER_MODEL" sets the static Status flag, and
 * getConnectUrl uses that flag to choose the server address. A Timer posts to a main-thread
 * Handler every minute, and each tick runs getTimeZone to rebuild the list of local-time strings
 * that CustomAdapter pairs with zone IDs in the spinner. Pressing the finish button validates the
 * fields in a fixed order and posts them through ExHttpURLConnection. Result code "3" stores the
 * login in the "setting" preferences and opens LoginMain; any other code shows a toast.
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
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.kd.SmartTokRus.utils.LogUtil;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginRegisters_espmodule extends BaseActivity {

	private EditText registerID;
	private EditText registerPW;
	private EditText registerPWOK;
	private EditText registerEmail;
	private LinearLayout layoutDim;

	/**
	 * These fields are filled from the form each time the finish button is pressed, and then
	 * validated and sent.
	 */
	String UserID;
	String Passwd;
	String PasswdOK;
	String UserName;
	String UserHp;
	String eMail;
	String DeviceID;
	/**
	 * Set from the saved "USER_MODEL" value: "2" clears Status and "4" sets it. Model "4" also
	 * changes the text of the Wi-Fi setup dialog.
	 */
	String modelType = null;
	/**
	 * Stays null until the spinner reports a selection. It is sent as "userGmt", with plain "GMT"
	 * rewritten as "GMT+00:00".
	 */
	String usertimezone = null;
	SharedPreferences setting;
	SharedPreferences.Editor editor;
	/**
	 * Shared by getTimeZone (the default zone), the spinner listener (the user's choice),
	 * CustomAdapter (which row gets the marker icon) and the saved "TIMEZONE" value.
	 */
	int selIndex = 0;
	Timer timer;
	TimerTask timerTask;
	Spinner spin3;
	/**
	 * Formatted local times that line up by index with arrayGMT. The adapter holds this same list,
	 * so clearing and refilling it changes what the spinner shows.
	 */
	private ArrayList<String> strSpinner;
	private ArrayList<String> arrayGMT;
	private ArrayAdapter<String> adapterTimeZone;
	private LinearLayout WIFI_layout;
	String did = " ";
	/**
	 * Stays true until the spinner first reports a selection. While it is true, getTimeZone may
	 * move selIndex to the zone that matches the device's offset.
	 */
	boolean firstSetting = true;
	/**
	 * Static, so the value carries across instances. A model type other than "2" or "4" leaves the
	 * earlier value unchanged.
	 */
	public static boolean Status;
	/**
	 * Read from the launching intent and handed back unchanged to LoginModel when the user
	 * confirms going back.
	 */
	String memberExtra, idExtra, deviceExtra;
	public MainApplication MainApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_login_registers_espmodule);
		modelType = loadString("USER_MODEL");
		if ("2".equals(modelType)) {
			Status = false;
		} else if ("4".equals(modelType)) {
			Status = true;
		}
		memberExtra = "";
		idExtra = "";
		deviceExtra = "";
		// getStringExtra returns null for a missing key, so the empty strings set above are
		// replaced by null whenever an extra is absent.
		Intent l_in = this.getIntent();
		memberExtra = l_in.getStringExtra("member");
		idExtra = l_in.getStringExtra("id");
		deviceExtra = l_in.getStringExtra("deivce");

		// The returned URL is discarded here. It is computed again from Status when the form is
		// submitted.
		getConnectUrl(Constants.JOIN_CHECK_URL, Status);
		MainApp = ((MainApplication) getApplication());

		// The editor is written to only after a successful registration, with result code "3".
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();

		registerID = findViewById(R.id.registerID);
		registerPW = findViewById(R.id.registerPW);
		registerPWOK = findViewById(R.id.registerPWOK);
		registerEmail = findViewById(R.id.registerEmail);
		spin3 = this.findViewById(R.id.spinner3);

		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.login_register_title);
		findViewById(R.id.btn_right).setVisibility(View.GONE);

		// Each field gets its own one-element filter array. ID and both password fields use
		// Utils.filterAlphaNum, and the email field uses Utils.filterEmailNum.
		InputFilter[] FilterArray1 = new InputFilter[1];
		FilterArray1[0] = Utils.filterAlphaNum;
		registerID.setFilters(FilterArray1);

		InputFilter[] FilterArray2 = new InputFilter[1];
		FilterArray2[0] = Utils.filterAlphaNum;
		registerPW.setFilters(FilterArray2);

		InputFilter[] FilterArray3 = new InputFilter[1];
		FilterArray3[0] = Utils.filterAlphaNum;
		registerPWOK.setFilters(FilterArray3);

		InputFilter[] FilterArray4 = new InputFilter[1];
		FilterArray4[0] = Utils.filterEmailNum;
		registerEmail.setFilters(FilterArray4);

		strSpinner = new ArrayList<String>();
		arrayGMT = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.timezone)));

		// strSpinner is empty here, so the spinner has no rows until the first timer tick fills it
		// through getTimeZone.
		adapterTimeZone = new CustomAdapter(this, R.layout.timezone_row, strSpinner, arrayGMT);
		adapterTimeZone.setDropDownViewResource(R.layout.timezone_row);
		spin3.setAdapter(adapterTimeZone);

		spin3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Cleared on any reported selection, including one caused by the setSelection call
				// in getTimeZone. Later ticks then keep the selected index instead of going back
				// to the device's zone.
				firstSetting = false;

				if (arrayGMT.size() >= pos) {
					usertimezone = arrayGMT.get(pos);
					selIndex = pos;
					if (usertimezone.equals("GMT")) {
						usertimezone = "GMT+00:00";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// refresh the time zone list every minute
		timer = new Timer();
		// The task runs on the Timer's own thread, so it only posts message 0, and getTimeZone
		// then runs on the thread that owns the handler.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// A first delay of 0 fills the list right away. After that it refreshes every 60000 ms, so
		// the displayed clocks stay within a minute of the real time.
		timer.schedule(timerTask, 0, 60000); // millisecond
	}

	@Override
	public void onResume() {
		super.onResume();
		did = MyGlobals.DEVICE_ID;
		if (did == null) {
			MyGlobals.DEVICE_ID = null;
		}

	}

	@Override
protected void onDestroy() {
	super.onDestroy();

	// Stopping the timer here means no more ticks reach the handler after the activity is
	// destroyed.
	if (timer != null) {
		timer.cancel();
		timer = null;
	}
	if (timerTask != null) {
		timerTask.cancel();
		timerTask = null;
	}
}
	/**
	 * Created while the activity is being built, so its callback runs on the main thread. The
	 * message's what value is ignored.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			getTimeZone();
			return false;
		}
	});

	/**
	 * A single tap anywhere on the screen hides the soft keyboard for whichever view has focus.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			return true;
		}
	});

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only watches the event. Passing the event on to super keeps normal touch
		// handling for every view.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Cancel leaves the user on this screen. OK returns to LoginModel with the original
		// extras, and CLEAR_TOP removes the activities above an existing LoginModel.
		AlertDialog.Builder ad = Utils.getOSDefaultDialog(this);
		ad.setTitle(R.string.agree_alert);
		ad.setMessage(R.string.btn_name_wifilist_backbotton);

		ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(LoginRegisters_espmodule.this, LoginModel.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				LogUtil.e("member : " + memberExtra + " , id : " + idExtra + " , device : " + deviceExtra);
				intent.putExtra("member", memberExtra);
				intent.putExtra("id", idExtra);
				intent.putExtra("deivce", deviceExtra);
				startActivity(intent);
			}
		});
		ad.setNegativeButton(R.string.cancle, null);
		ad.setCancelable(false);
		ad.show();
	}

	public void btnClick(View v) {
		if (v.getId() == R.id.Btn_HelpBox_heat) {
			Intent intent = new Intent(this, Help.class);
			intent.putExtra("LoginRegisters", "LoginRegisters");
			startActivity(intent);
		} else if (v.getId() == R.id.btn_left) {
			onBackPressed();
		} else if (v.getId() == R.id.btn_wifi) {
			// On API 23 and above with GPS off, the user is sent to location settings first.
			// onActivityResult below only calls super, so nothing here continues after returning.
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			if (Build.VERSION.SDK_INT >= 23 && !locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				AlertDialog.Builder ad = Utils.getOSDefaultDialog(this);
				ad.setTitle(R.string.agree_alert);
				ad.setMessage(R.string.alert_location_on);

				ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent locationSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						locationSettingIntent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivityForResult(locationSettingIntent, GPS_SETTING);
					}
				});
				ad.setNegativeButton(R.string.cancle, null);
				ad.setCancelable(false);
				ad.show();
			} else {
				String message = getString(R.string.device_wifi_find_content1);
				if (modelType.equals("4")) {
					message = getString(R.string.device_wifi_find_content2);
				}

				AlertDialog.Builder ad = Utils.getOSDefaultDialog(this);
				ad.setTitle(R.string.agree_alert);
				ad.setMessage(message);

				ad.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Message 2 is sent first, and every branch after it sends message 3
						// before showing a result or opening the Wi-Fi list.
						m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, 2));

						// On Android Q and later, the phone must already be on a network whose
						// SSID matches the pattern checked in checkWifiStatus. A matching scan
						// result is then found and passed on.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							if (checkWifiStatus() == false) {
								m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, 3));
								AlertDialog.Builder ad = Utils.getOSDefaultDialog(LoginRegisters_espmodule.this);
								ad.setTitle(R.string.agree_alert);
								ad.setMessage(R.string.rc_not_apmode_chcek_rc_status);
								ad.setPositiveButton(R.string.ok, null);
								ad.show();
								return;
							}

							WiFiScanner wifiScanner = new WiFiScanner(LoginRegisters_espmodule.this);
							wifiScanner.scan(new WiFiScanner.WiFiScanListener() {
								@Override
								public void onFinished(List<ScanResult> scanResultList) {
									ScanResult scanResult = null;
									boolean found = false;
									// scanResult ends up holding the last entry examined even when
									// nothing matched, so found is the real test. For example,
									// with ["HomeNet", "NR1234567"] the second entry matches,
									// since it starts with "NR" and has 9 characters.
									for (ScanResult scanResult_ : scanResultList) {
										scanResult = scanResult_;
										String ssid = scanResult_.SSID;
										if (TextUtils.isEmpty(ssid) == false && ssid.startsWith("NR") && ssid.length() == 9) {
											found = true;
											break;
										}
									}

									m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, 3));

									// An empty scan list leaves found false and scanResult null,
									// and either case shows the same alert.
									if (found == false || scanResult == null) {
										AlertDialog.Builder ad = Utils.getOSDefaultDialog(LoginRegisters_espmodule.this);
										ad.setTitle(R.string.agree_alert);
										ad.setMessage(R.string.rc_not_apmode_chcek_rc_status);
										ad.setPositiveButton(R.string.ok, null);
										ad.show();
										return;
									}

									Intent intent = new Intent(LoginRegisters_espmodule.this, WiFiListActivity.class);
									intent.putExtra("status", "regist");
									intent.putExtra("SCAN_RESULT", scanResult);
									startActivity(intent);
								}
							});
						} else {
							// Below Android Q, the list opens without a scan or SSID check and
							// without a "SCAN_RESULT" extra.
							m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, 3));

							Intent intent = new Intent(LoginRegisters_espmodule.this, WiFiListActivity.class);
							intent.putExtra("status", "regist");
							startActivity(intent);
						}
					}
				});
				ad.setNegativeButton(R.string.cancle, null);
				ad.setCancelable(false);
				ad.show();
			}
		} else if (v.getId() == R.id.btn_finish) {

			// The device ID comes from the global value rather than from the form, so registration
			// stops here if it has not been set.
			DeviceID = MyGlobals.DEVICE_ID;
			UserID = Utils.getText(sView, R.id.registerID);
			Passwd = Utils.getText(sView, R.id.registerPW);
			PasswdOK = Utils.getText(sView, R.id.registerPWOK);
			UserName = Utils.getText(sView, R.id.registerUname);
			UserHp = Utils.getText(sView, R.id.registerHP);
			eMail = Utils.getText(sView, R.id.registerEmail);

			if (Utils.isNull(DeviceID)) {
				MainApp.showToastShort(getString(R.string.register_did));
				return;
			}
			if (Utils.isNull(UserID)) {
				MainApp.showToastShort(getString(R.string.register_id));
				return;
			}

			// Length is checked inclusively from 4 to 12, so "abc" is rejected and "abcd" passes.
			// The first failing check shows its toast and returns, so only one message appears per
			// press.
			if (UserID.toString().length() < 4 || UserID.toString().length() > 12) {
				MainApp.showToastShort(getString(R.string.register_login_length));
				return;
			}
			if (Utils.isNull(Passwd)) {
				MainApp.showToastShort(getString(R.string.register_pw));
				return;
			}
			if (Passwd.toString().length() < 4 || Passwd.toString().length() > 12) {
				MainApp.showToastShort(getString(R.string.register_login_pw_length));
				return;
			}
			if (Utils.isNull(PasswdOK)) {
				MainApp.showToastShort(getString(R.string.register_pwok));
				return;
			}
			// Compared exactly and case-sensitively, so "Abcd" and "abcd" count as a mismatch.
			if (!Passwd.toString().equals(PasswdOK.toString())) {
				MainApp.showToastShort(getString(R.string.register_login_pw_disaccond));
				return;
			}
			if (Utils.isNull(UserName)) {
				MainApp.showToastShort(getString(R.string.register_uname));
				return;
			}
			if (UserName.length() > 50) {
				MainApp.showToastShort(getString(R.string.register_check_name));
				return;
			}
			if (Utils.isNull(UserHp)) {
				MainApp.showToastShort(getString(R.string.register_hp));
				return;
			}
			if (Utils.isNull(eMail)) {
				MainApp.showToastShort(getString(R.string.register_no_email));
				return;
			} else {
				// The whole address must match Patterns.EMAIL_ADDRESS. Empty input and a bad
				// pattern show the same message.
				Pattern p = Patterns.EMAIL_ADDRESS;
				Matcher m = p.matcher(eMail);
				if (!m.matches()) {
					MainApp.showToastShort(getString(R.string.register_no_email));
					return;
				}
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("UserID", UserID);
			params.put("Passwd", Passwd);
			params.put("DeviceID", DeviceID);
			params.put("UserName", UserName);
			params.put("UserHp", UserHp);
			params.put("eMail", eMail);
			// countryCD is always "1". userGmt is null if the spinner has not yet reported a
			// selection.
			params.put("countryCD", "1");
			params.put("userGmt",usertimezone);
			String urlString = getConnectUrl(Constants.JOIN_CHECK_URL, Status);
			ExHttpURLConnection.connect(urlString, params, "UTF-8", new ExHttpURLConnection.ConnectListener() {
				@Override
				public void OnStart() {
					// Messages 2 and 3 go out with a 100 ms delay and bracket the request in the
					// same way as in the Wi-Fi flow.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
				}

				@Override
				public void OnFinish(final String result, int statusCode) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
					// The response is handled inside runOnUiThread, so toasts, preference writes
					// and startActivity run on the main thread whatever thread calls OnFinish.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The result code is the text before the first '|'. For example,
							// "3|ok" gives "3", and a reply with no '|' uses the whole trimmed
							// string.
							String array[] = result.split("\\|");
							String ResultCode = array[0].trim();
							Logs.e("urlString : " + urlString + "\narray : " + array + "\nresultCode : " + ResultCode);
							// Codes "0" and "1" show the same message.
							if (ResultCode.toString().equalsIgnoreCase("0")) {
								MainApp.showToastShort(getString(R.string.btn_register_finish_num_0_1));
							} else if (ResultCode.toString().equalsIgnoreCase("1")) {
								MainApp.showToastShort(getString(R.string.btn_register_finish_num_0_1));
							} else if (ResultCode.toString().equalsIgnoreCase("2")) {
								MainApp.showToastShort(getString(R.string.btn_register_finish_num_2));
							} else if (ResultCode.toString().equalsIgnoreCase("3"))
							{
								// The ID and password are read again from the edit fields, not
								// from the checked copies. commit() writes them synchronously
								// before LoginMain starts and this activity finishes.
								String RegisterID = registerID.getText().toString();
								String RegisterPW = registerPW.getText().toString();
								editor.putString("ID", RegisterID);
								editor.putString("PW", RegisterPW);
								editor.putInt("TIMEZONE", selIndex);
								editor.putBoolean("Auto_Login_enabled", true);
								editor.commit();
								Intent intent = new Intent(LoginRegisters_espmodule.this, LoginMain.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();
							} else if (ResultCode.toString().equalsIgnoreCase("4")) {
								MainApp.showToastShort(getString(R.string.btn_register_finish_num_4));
							} else if (ResultCode.toString().equalsIgnoreCase("201")
									|| ResultCode.toString().equalsIgnoreCase("202")
									|| ResultCode.toString().equalsIgnoreCase("203")) {
								// the server sends its message after the result code
								String parts[] = result.split("\\|");
								// For example, "202|text" shows "text".
								String message = parts[1].trim();
								MainApp.showToastShort(message);
							} else {
								// Any other code ends here, including an empty reply.
								MainApp.showToastShort(getString(R.string.register_check_no_server));
							}

						}
					});
				}
			});
		}

	}

	/**
	 * Pairs two lists by position: list1 (local times) is given to super, so the row count follows
	 * strSpinner, and list2 holds the matching zone IDs.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private int mResource;
		private ArrayList<String> mList1;
		private ArrayList<String> mList2;
		private LayoutInflater mInflater;

		public CustomAdapter(Context context, int resource, ArrayList<String> list1, ArrayList<String> list2) {
			super(context, resource, list1);
			mContext = context;
			mResource = resource;
			mList1 = list1;
			mList2 = list2;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String text1 = mList1.get(position);
			String text2 = mList2.get(position);
			// Every row uses timezone_row, whatever layout was passed to the constructor.
			mResource = R.layout.timezone_row;

			// An existing row view is reused when one is passed in. A row is inflated only when
			// none is given.
			if (convertView == null) {
				convertView = mInflater.inflate(mResource, null);
			}

			if (!text1.equals("")) {
				TextView tv1 = convertView.findViewById(R.id.row_text1);
				tv1.setText(text1);
			}

			if (!text2.equals("")) {
				TextView tv2 = convertView.findViewById(R.id.row_text2);
				tv2.setText(text2);
			}

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The drop-down rows are built by getCustomView and do not reuse convertView.
			return getCustomView(position, convertView, parent);
		}

		// This function is called to show each spinner item
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the marker icon set for one position is
			// never carried over to another row.
			View viewCustom = getLayoutInflater().inflate(R.layout.timezone_row, null);
			String text1 = mList1.get(position);
			String text2 = mList2.get(position);

			if (!text1.equals("") && !text2.equals("")) {
				ImageView icon = viewCustom.findViewById(R.id.row_image);
				TextView tv1 = viewCustom.findViewById(R.id.row_text1);
				TextView tv2 = viewCustom.findViewById(R.id.row_text2);

				// Only the row at selIndex gets the btn_1_p image, so the drop-down shows the
				// current choice.
				if (position == selIndex) {
					icon.setImageResource(R.drawable.btn_1_p);
				}

				tv1.setText(text1);
				tv2.setText(text2);
			}

			return viewCustom;
		}
	}

	public void getTimeZone() {
		strSpinner.clear();

		// Each entry shows day, full month name and 24-hour time in Russian. For example, zone
		// "GMT+03:00" at 12:00 UTC shows 15:00.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm", new Locale("ru", "RU"));
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();
		TimeZone tzDefault = c.getTimeZone();

		for (int i = 0; i < arrayGMT.size(); i++) {
			TimeZone timeZone = TimeZone.getTimeZone(arrayGMT.get(i));
			Calendar calendar = Calendar.getInstance(timeZone);
			sdf.setCalendar(calendar);
			String timeLocal = sdf.format(calendar.getTime());

			strSpinner.add(timeLocal);
			// Only raw offsets are compared, so daylight saving is ignored. The loop keeps going,
			// so when two entries share the device's offset, the later index wins.
			if (tzDefault.getRawOffset() == timeZone.getRawOffset() && firstSetting) {
				selIndex = i;
			}
		}

		// Each tick calls setSelection with selIndex again, so the user's choice, kept in selIndex
		// by the listener, stays selected after the list is rebuilt.
		if (spin3.getAdapter() != null) {
			adapterTimeZone.notifyDataSetChanged();
			spin3.setSelection(selIndex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The SSID from WifiInfo comes in double quotes, so the quotes are removed before matching.
	 * For example, "\"NR1234567\"" becomes "NR1234567" and returns true. A value such as "<unknown
	 * ssid>" does not match and returns false.
	 */
	public boolean checkWifiStatus() {
		String ssid = "";
		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();

		if (!TextUtils.isEmpty(info.getSSID())) {
			ssid = info.getSSID();
		}

		Logs.e("broadcast ssid AP!!@@ :" + ssid);
		if (TextUtils.isEmpty(ssid)) {
			// Used only when WifiInfo gives no SSID. The active network's extra info is then taken
			// as the name.
			ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				ssid = networkInfo.getExtraInfo();
			}
		}

		if (TextUtils.isEmpty(ssid) == false) {
			ssid = ssid.replace("\"", "").trim();
		}

		if (TextUtils.isEmpty(ssid) == false && ssid.startsWith("NR") && ssid.length() == 9) {
			return true;
		}

		return false;
	}

}

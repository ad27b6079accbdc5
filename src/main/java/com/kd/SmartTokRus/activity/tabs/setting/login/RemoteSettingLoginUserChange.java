/*
 * Lets the user edit account details (ID, password, name, phone, email) and pick a time zone, then
 * posts them to the server and reacts to the returned code. A repeating Timer fires right away and
 * then every 60 seconds; its task only posts to the handler, whose callback runs getTimeZone to
 * rebuild the spinner's clock labels. The adapter reads strSpinner (labels) and arrayGMT (zone
 * IDs) by the same index. selIndex is shared by the selection listener, the drop-down rows,
 * getTimeZone and the success path that saves it under TIMEZONE.
 */
package com.kd.SmartTokRus.activity.tabs.setting.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteSettingLoginUserChange extends BaseActivity  {

	/**
	 * Read from the launching intent in onCreate and passed to getConnectUrl when building the
	 * update URL.
	 */
	public static boolean Status;
	EditText setting_id;
	EditText setting_pw;
	EditText setting_name;
	EditText setting_phone;
	EditText setting_email;
	private String txt_setting_id;
	private String txt_setting_pw;
	private String txt_setting_name;
	private String txt_setting_phone;
	private String txt_setting_email;
	/**
	 * Zone ID sent as userGmt; stays null until the spinner reports a selection.
	 */
	String usertimezone = null;
	/**
	 * Spinner position shared by the listener, getTimeZone and the drop-down rows; saved on a
	 * successful update.
	 */
	int selIndex = 0;
	Spinner spin;
	SharedPreferences.Editor editor;
	private ArrayAdapter<String> adapterTimeZone;
	private ArrayList<String> arrayGMT;
	/**
	 * Time labels, one per arrayGMT entry at the same index; empty until the first getTimeZone
	 * run, so the adapter shows no rows before then.
	 */
	private ArrayList<String> strSpinner;
	int Timezone = 0;										// 초기 TIMEZONE 변수
	Timer timer;
	TimerTask timerTask;
	
	/**
	 * Built when the activity is created, so its callback runs on that thread's looper;
	 * TimerTask.run posts here to reach getTimeZone.
	 */
	Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            getTimeZone();

            return false;
        }
    });
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("setting", 0);
		setContentView(R.layout.a_remote_setting_login_user_change);
		Status = getIntent().getBooleanExtra("Status", false);

		// loadString2 returning 10000 is treated as no stored TIMEZONE, so selIndex stays 0 and
		// getTimeZone may later pick the device's zone.
		if(loadString2("TIMEZONE") == 10000) {
			Log.d("TIMEZONE 키","키가 없습니다.");
		} else {
			selIndex = Timezone = loadString2("TIMEZONE");
		}
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		TextView txt_Title1 = (TextView) findViewById(R.id.txt_model_title);
		txt_Title1.setText(R.string.login_lnfo_change_title2);
		txt_Title1.setTextSize(14);
		Button btn_next = (Button) findViewById(R.id.btn_right);
		btn_next.setVisibility(View.GONE);
		setting_id = ((EditText) findViewById(R.id.setting_id));
		setting_pw = ((EditText) findViewById(R.id.setting_pw));
		setting_name = ((EditText) findViewById(R.id.setting_name));
		setting_phone = ((EditText) findViewById(R.id.setting_phone));
		setting_email = ((EditText) findViewById(R.id.setting_email));
		setting_id.setFilters(new InputFilter[] { Utils.filterAlphaNum });
		setting_pw.setFilters(new InputFilter[] { Utils.filterAlphaNum });
		setting_pw.setFilters(new InputFilter[] { Utils.filterAlphaNum });
		setting_email.setFilters(new InputFilter[] { Utils.filterEmailNum });

		spin = (Spinner) findViewById(R.id.spinner3);

		this.arrayGMT = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.timezone)));

		this.strSpinner = new ArrayList<String>();
		// strSpinner supplies the adapter's items and count, while arrayGMT supplies the zone name
		// for the same position.
		this.adapterTimeZone = new CustomAdapter(this, R.layout.timezone_row, strSpinner, this.arrayGMT);
		adapterTimeZone.setDropDownViewResource(R.layout.timezone_row);
		spin.setAdapter(adapterTimeZone);

		// Both branches select the same index here, since Timezone and selIndex were set together
		// above.
		if(loadString2("TIMEZONE") == 10000) {
			spin.setSelection(selIndex);
		} else {
			spin.setSelection(Timezone);
		}

		// Keeps usertimezone and selIndex in step with the user's choice.
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
				if ((RemoteSettingLoginUserChange.this.arrayGMT.size() >= position)) {
					usertimezone = RemoteSettingLoginUserChange.this.arrayGMT.get(position);
					selIndex = position;
					// The bare "GMT" entry is sent as "GMT+00:00" so the server gets an explicit
					// offset.
					if (usertimezone.equals("GMT")) {
						usertimezone = "GMT+00:00";
					}
					Log.e("time Zone", usertimezone);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Log.d("onNothingSelected", "onNothingSelected() entered!!");
			}
		});

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// Delay 0 fills the labels at once; period 60000 ms refreshes the minute shown for each
		// zone.
		timer.schedule(timerTask,0, 60000);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread, so no more messages reach the handler after the
		// activity is gone.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask=null;
		}
	}

	/**
	 * Checks each field in order; the first failing check shows its toast and returns, so no
	 * request is sent until every check passes.
	 */
	public void btnClick(View v) {
		if (v == null)
			return;

		if (v.getId() == R.id.btn_left) {
			finish();
		}
		if (v.getId() == R.id.btn_finish) {	//정보수정

			txt_setting_id = Utils.getText(sView,R.id.setting_id);
			txt_setting_pw = Utils.getText(sView,R.id.setting_pw);
			txt_setting_name = Utils.getText(sView,R.id.setting_name);
			txt_setting_phone = Utils.getText(sView,R.id.setting_phone);
			txt_setting_email = Utils.getText(sView,R.id.setting_email);
			// ID and password must each be 4 to 12 characters, for example "abc" (3) fails and
			// "abcd" (4) passes; the name may be at most 50.
			if (Utils.isNull(txt_setting_id)) {
				MainApp.showToastShort(getString(R.string.remotesetting_user_id_empty));
				return;
			} else if (txt_setting_id.length() < 4 || txt_setting_id.length() > 12) {
				MainApp.showToastShort(getString(R.string.register_login_length));
				return;
			} else if (Utils.isNull(txt_setting_pw)) {
				MainApp.showToastShort(getString(R.string.loginMain_no_pw));
				return;
			} else if (txt_setting_pw.length() < 4 || txt_setting_pw.length() > 12) {
				MainApp.showToastShort(getString(R.string.register_login_pw_length));
				return;
			} else if (Utils.isNull(txt_setting_name)) {
				MainApp.showToastShort(getString(R.string.remotesetting_user_change_empty));
				return;
			} else if (txt_setting_name.length() > 50) {
				MainApp.showToastShort(getString(R.string.register_check_name));
				return;
			} else if (Utils.isNull(txt_setting_phone)) {
				MainApp.showToastShort(getString(R.string.change_phone_num));
				return;
			} else if (Utils.isNull(txt_setting_email)) {
				MainApp.showToastShort(getString(R.string.remotesetting_email_empty));
				return;
			} else if (!checkEmail(txt_setting_email)) {
				MainApp.showToastShort(getString(R.string.register_no_email));
				return;
			}
			// Keys are the request parameter names the server reads; values are the trimmed-down
			// form text read just above.
			final HashMap<String, String> params = new HashMap<>();
			params.put("userID", txt_setting_id);							  // 아이디
			params.put("userPW", txt_setting_pw);                      // 비밀번호
			params.put("userName", txt_setting_name);
			params.put("userHP", txt_setting_phone);
			params.put("userEmail", txt_setting_email);
			params.put("userGmt", usertimezone);


			// 회원정보변경 전송 주소
			getConnectUrl(Status);
			String connectUrl = getConnectUrl(Constants.JOIN_UPDATE_URL, Status);
			Log.d("회원정보변경 url", connectUrl);
			ExHttpURLConnection.connect(connectUrl, params, "UTF-8", new ExHttpURLConnection.ConnectListener() {
				@Override
				public void OnStart() {
					// Messages 2 and 3 go to the inherited m_CommonHandler 100 ms later, at the
					// start and at the end of the request.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
				}

				@Override//서버 에서 받아온 리턴값
				public void OnFinish(String result, int responseCode) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
					// The listener may call back off the main thread, so toasts and view changes
					// are moved onto the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The reply is pipe-separated with the status code first, for example
							// "201|text" gives code "201" and message "text".
							String[] resArr = result.split("\\|");  // split처리 결과 값 |(뺀 값)

							String code = resArr[0].trim();
							for (int i = 0; i < resArr.length; i++) {
								Log.d("서버에서받은 결과값 :::", resArr[i]);

							}

							// "0" or an empty code shows the server-failure toast; codes not
							// listed below produce no feedback.
							if ("0".equals(code) || "".equals(code)) {
								MainApp.showToastShort(getString(R.string.register_check_no_server));
							} else if ("3".equals(code)) {                  // 변경 성공
								// On success the chosen spinner index is saved under TIMEZONE,
								// which onCreate reads back next time, and the form is cleared
								// before closing.
								Log.d("회원정보변경", "성공code=" + code);
								MainApp.showToastShort(getString(R.string.change_success_alert));
								saveString("TIMEZONE",selIndex);

								setting_id.setText("");
								setting_pw.setText("");
								setting_name.setText("");
								setting_phone.setText("");
								setting_email.setText("");


								finish();

							} else if ("4".equals(code)) {          // 잘못된 회원정보에 대해 입력시 팝업출력
								MainApp.showToastShort(getString(R.string.id_pw_mismatch));
							} else if ("201".equals(code) || "202".equals(code) || "203".equals(code)) {
								// For these codes the second field is shown as the message text,
								// so the reply must contain a "|" part.
								String sub_code = resArr[1].trim();
								MainApp.showToastShort(sub_code);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * A single tap anywhere hides the soft keyboard if some view holds focus.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			if(getCurrentFocus() != null) {
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			return true;
		}
	});

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {

		// Every touch is fed to the detector first; its result is ignored, so normal dispatch to
		// views still happens.
		gestureDetector.onTouchEvent( ev );
		return super.dispatchTouchEvent( ev );
	}

	public static boolean checkEmail(String s) {
		Pattern p = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * Adapter that shows a formatted time from list1 and a zone name from list2 at the same
	 * position in each row.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {


		private LayoutInflater mInflater;
		private int mResource;
		private ArrayList<String> mList1;
		private ArrayList<String> mList2;
		private Context mContext;

		public CustomAdapter(Context context, int resource, ArrayList<String> list1, ArrayList<String> list2) {
			super(context, resource, list1);
			mContext = context;
			mResource = resource;
			mList1 = list1;
			mList2 = list2;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String time = mList1.get(position);
			String zone = mList2.get(position);
			mResource = R.layout.timezone_row;

			// The closed spinner view reuses convertView, and a label is only written when its
			// text is not empty.
			if(convertView == null) {
				convertView = mInflater.inflate(mResource, null);
			}

			if(!time.equals("")) {
				((TextView) convertView.findViewById(R.id.row_text1)).setText(time);
			}

			if(!zone.equals("")) {
				((TextView) convertView.findViewById(R.id.row_text2)).setText(zone);
			}
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Drop-down rows are inflated fresh each time, so only the row at selIndex gets the
		 * btn_1_p image and no stale image carries over.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.timezone_row, null);

			String time = mList1.get(position);
			String zone = mList2.get(position);

			if(!time.equals("") && !zone.equals("")) {

				ImageView imageView = (ImageView) row.findViewById(R.id.row_image);

				TextView timeText = (TextView) row.findViewById(R.id.row_text1);
				TextView zoneText = (TextView) row.findViewById(R.id.row_text2);

				if(position == selIndex) {
					imageView.setImageResource(R.drawable.btn_1_p);
				}
				timeText.setText(time);
				zoneText.setText(zone);

			}
			return row;
		}
	}

	public void getTimeZone() {
        strSpinner.clear();
		// Times are formatted with a Russian locale, for example "05 марта 14:30"; each zone gets
		// its own Calendar so the clock shows that zone's local time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm", new Locale("ru", "RU"));
		TimeZone localTz = ((GregorianCalendar) GregorianCalendar.getInstance()).getTimeZone();

		for (int i = 0; i < arrayGMT.size(); i++) {
			TimeZone dateTz = TimeZone.getTimeZone(arrayGMT.get(i));

			Calendar cal = Calendar.getInstance(dateTz);
			sdf.setCalendar(cal);

			String now = sdf.format(cal.getTime());

			strSpinner.add(now);
			// Only while selIndex is still 0 does the first zone whose raw offset equals the
			// device's become selected, so a saved or user-chosen index is kept.
			if(localTz.getRawOffset() == dateTz.getRawOffset() && selIndex == 0) {
			    	selIndex = i;
			}
		}

		// After the labels are rebuilt, the spinner is refreshed and re-selected at selIndex so
		// the shown choice matches the current index.
		if(spin.getAdapter()!=null) {
			adapterTimeZone.notifyDataSetChanged();
			spin.setSelection(selIndex);
		}
    }

}

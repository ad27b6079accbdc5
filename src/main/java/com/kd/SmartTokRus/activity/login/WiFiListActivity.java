/*
 * Scans for nearby Wi-Fi networks and keeps only those whose SSID starts with "NR" and is nine
 * characters long. It shows them sorted by signal strength and preselects the strongest. Once the
 * phone is confirmed to be on the chosen network, requestAP either opens APListActivity for the
 * "regist" and "connect" statuses or hands the SSID to the inherited requestWiFiListFromScan.
 * Below Android Q the app joins the network itself through WiFiConnecter, falls back to a
 * hand-built WifiConfiguration, and a connectivity broadcast receiver completes the step; from Q
 * on the user is sent to the system Wi-Fi settings and the check runs on return. Handler message 2
 * accompanies the start of scans and connection steps, and message 3 accompanies their results or
 * a 20-second timeout.
 */
package com.kd.SmartTokRus.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.Utils;
import com.kd.SmartTokRus.utils.WiFiConnecter;
import com.kd.SmartTokRus.utils.WiFiScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WiFiListActivity extends APListActivity {

	/**
	 * Request code matched in onActivityResult; any result from the AP list screen closes this
	 * activity.
	 */
	public static int REQUEST_AP_LIST = 5426;

	/**
	 * Request code for the system Wi-Fi settings screen; on return the connection is checked
	 * again.
	 */
	public static int REQUEST_WIFI_SETTINGS = 5427;

	private static final Comparator<ScanResult> comparator = new Comparator<ScanResult>() {
		// Orders scan results by descending level. For levels -40 and -70, comparing (-70, -40)
		// yields -40 - (-70) = 30, so the -40 network sorts first.
		@Override
		public int compare(ScanResult sr1, ScanResult sr2) {
			return sr2.level - sr1.level;
		}
	};

	public String TAG = WiFiListActivity.class.getSimpleName();

	private WifiManager wifiManager = null;

	/**
	 * True from startScanWifi until results are processed or the timeout runnable fires.
	 */
	private boolean isScanning = false;
	/**
	 * Holds only the filtered "NR" networks, sorted strongest first; adapter positions index into
	 * this list.
	 */
	private ArrayList<ScanResult> wifiResults = null;
	/**
	 * Network picked by the user or the scan. requestAP sets it to null after launching
	 * APListActivity, so a later checkWifiStatus on it returns false without a toast.
	 */
	private ScanResult selectedWiFi = null;

	private WiFiScanner mWiFiScan = null;
	private WiFiConnecter mWiFiConnecter = null;

	private CustomAdapter adapterList = null;
	/**
	 * 20-second watchdog for scans and connection attempts; each start removes the pending copy
	 * first, so only one is queued at a time. When it fires it clears isScanning and sends message
	 * 3 after 100 ms.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			isScanning = false;
			m_CommonHandler.post(new Runnable() {
				@Override
				public void run() {
					m_CommonHandler.sendMessageDelayed(Message.obtain(
							m_CommonHandler, 3),
							100);
				}
			});
		}
	};

	/***
	 * @brief override functions
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_wifi);
		Intent selfIntent = getIntent();
		// status comes from the launching intent and decides in requestAP which path follows a
		// confirmed connection.
		status = selfIntent.getStringExtra("status");
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				WIFI_SERVICE);
		// Only connectivity changes are registered; below Android Q the receiver uses them to
		// finish a connection attempt.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, new IntentFilter(filter));

		// The SSID field is display-only; it is filled from selectedWiFi whenever the selection
		// changes.
		findViewById(R.id.editSsid).setEnabled(false);
		// wifiResults is still null here, which the adapter's getCount reports as zero rows until
		// the first scan.
		adapterList = new CustomAdapter(this, R.layout.wifilist_row, wifiResults);

		ListView mainList = findViewById(R.id.list_wifi);
		mainList.setAdapter(adapterList);
		mainList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mainList.setOnItemClickListener(mItemClickListener);

		mWiFiScan = new WiFiScanner(this);
		mWiFiConnecter = new WiFiConnecter(this);
		
		LogUtil.e("WiFiListActivity onCreate");

		// From Android Q a ScanResult may arrive in the intent; if the phone is already on that
		// network, the scan is skipped and requestAP runs directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (selfIntent.getParcelableExtra("SCAN_RESULT") != null) {

				if (checkWifiStatus(selfIntent.getParcelableExtra("SCAN_RESULT"))) {
					selectedWiFi = selfIntent.getParcelableExtra("SCAN_RESULT");
					requestAP();
					return;
				}
			} else {
				finish();
			}
		} 

		startScanWifi();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_Btn) {
			finish();
		}


		if (v.getId() == R.id.btnRefresh) {
			LogUtil.e("click startScan");
			startScanWifi();
		}

		// OK is pressed either by the user or by getWifiScanResult, which tags the button with
		// true before calling onClick.
		if (v.getId() == R.id.btnOk) {

			// No matching network was found, so the user is told to check the device state instead
			// of connecting.
			if (wifiResults == null || wifiResults.size() == 0) {
				// no data
				// 설정 필요함.
				AlertDialog.Builder alt_bld = Utils.getOSDefaultDialog(this);
				alt_bld.setTitle(R.string.agree_alert);
				alt_bld.setMessage(R.string.rc_not_apmode_chcek_rc_status);
				alt_bld.setPositiveButton(R.string.popup_title_noti, null);

				alt_bld.setCancelable(false);
				alt_bld.show();

			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

				((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);
				// A null tag marks a real user click, which sends message 2; for an automatic
				// click startScanWifi already sent it. The tag is cleared so the next manual press
				// counts as a user click.
				Boolean autoOk = (Boolean) v.getTag();

				if (autoOk == null) {
					// 처음클릭
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
				}
				v.setTag(null);

				// Restarts the 20-second timeout for this connection attempt.
				m_CommonHandler.removeCallbacks(runnable);
				m_CommonHandler.postDelayed(runnable,
						20000L);

				if (selectedWiFi == null) {
					// alert 창 띄우지 말자..
					return;
				}

				// If the phone is already on the chosen network, connecting is skipped. Otherwise
				// WiFiConnecter tries with an empty password and, on failure, connectWifi retries
				// with a hand-built configuration; success is picked up by the connectivity
				// receiver, not by onSuccess.
				if (checkWifiStatus(selectedWiFi)) {
					requestAP();
				} else {

					mWiFiConnecter.connect(selectedWiFi, "", new WiFiConnecter.ActionListener() {

						@Override
						public void onStarted(String bssid) {
						}

						@Override
						public void onSuccess(WifiInfo wifiinfo) {
						}

						@Override
						public void onFailure() {
							connectWifi(selectedWiFi);
						}

						@Override
						public void onFinished(boolean result) {
							Logs.e("finished connect !@!@!@@ : " + result);
						}
					});
				}
			} else {
				((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);

				v.setTag(null);

				// From Android Q the user must join the network in the system settings;
				// onActivityResult then rechecks the connection under REQUEST_WIFI_SETTINGS.
				AlertDialog.Builder alt_bld = Utils.getOSDefaultDialog(this);
				alt_bld.setMessage(R.string.device_wifi_up_Q_version);
				alt_bld.setPositiveButton(R.string.device_id_next, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivityForResult(intent, REQUEST_WIFI_SETTINGS);
					}
				});
				alt_bld.setNegativeButton(R.string.cancle, null);
				alt_bld.setCancelable(false);
				alt_bld.show();
			}

		}

	}

	@Override
	protected void onDestroy() {
		// receiver is set to null once it has unregistered itself, and this check keeps it from
		// being unregistered twice, which Android rejects with IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		// Releases the scanner and connector helpers created in onCreate.
		mWiFiScan.onDestroy();
		mWiFiConnecter.onDestroy();

		super.onDestroy();
	}

	/***
	 * @brief private functions
	 */

	private void startScanWifi() {
		isScanning = true;

		// Message 2 is sent 100 ms after the posted runnable runs, so it reaches the handler after
		// anything already queued.
		m_CommonHandler.post(new Runnable() {
			@Override
			public void run() {
				m_CommonHandler.sendMessageDelayed(Message.obtain(
						m_CommonHandler, 2), 100);
			}
		});

		// Drops any earlier timeout so the 20 seconds count from this scan.
		m_CommonHandler.removeCallbacks(runnable);

		m_CommonHandler.postDelayed(runnable,
				20000L);

		// Results come back through the listener and go to getWifiScanResult.
		mWiFiScan.scan(new WiFiScanner.WiFiScanListener() {
			@Override
			public void onFinished(List<ScanResult> list) {
				getWifiScanResult(list);
			}
		});
	}

	private void getWifiScanResult( List<ScanResult> results) {

		// A null list skips filtering and keeps the previous wifiResults and selectedWiFi, but the
		// selection steps below still run. Each non-null call rebuilds the list: "NR1234567" (nine
		// characters) is kept, while "NR12" or "AB1234567" is dropped.
		if ( results != null ) {
			selectedWiFi = null;
			wifiResults = new ArrayList<ScanResult>();

			for (int index = 0; index < results.size(); index++) {
				ScanResult result = results.get(index);

				if (result != null && TextUtils.isEmpty(result.SSID) == false) {
					String SSID = result.SSID;
					if (SSID.startsWith("NR") && SSID.length() == 9) {
						wifiResults.add(result);
					}
				}
			}

			// When no network matches, the SSID field is cleared, the list emptied, message 3 is
			// sent and an alert is shown.
			if ( wifiResults == null || wifiResults.size() == 0 ) {
				((EditText) findViewById(R.id.editSsid)).setText("");
				adapterList.setScanResults(wifiResults);
				adapterList.notifyDataSetChanged();
				AlertDialog.Builder alt_bld = Utils.getOSDefaultDialog(this);
				alt_bld.setTitle(R.string.agree_alert);
				alt_bld.setMessage(R.string.rc_not_apmode_chcek_rc_status);
				alt_bld.setPositiveButton(R.string.popup_title_noti, null);

				alt_bld.setCancelable(false);

				m_CommonHandler.sendMessageDelayed(Message.obtain(
						m_CommonHandler, 3), 100);
				alt_bld.show();
				// Returning here leaves isScanning set; the timeout runnable queued by
				// startScanWifi clears it later.
				return;
			} else {
				// 신호 세기순으로 정렬 한다.
				Collections.sort(wifiResults, comparator);

				// 성공 하면 첫번째 값을 기본값으로 사용
				// 첫번쨰가 제일 세다.
				selectedWiFi = wifiResults.get(0);
				((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);

			}
		}
		// update list
		adapterList.setScanResults(wifiResults);
		adapterList.notifyDataSetChanged();

		isScanning = false;
		// From Android Q the OK button is always pressed automatically, which leads to the Wi-Fi
		// settings prompt for the strongest network.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
			View okButton = findViewById(R.id.btnOk);
			okButton.setTag(true);
			onClick(okButton);

			return;
		}

		// Below Q, a single match is connected to automatically; with several, the user picks one
		// and presses OK.
		if (wifiResults != null && wifiResults.size() == 1) {
			selectedWiFi = wifiResults.get(0);

			((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);

			View okButton = findViewById(R.id.btnOk);
			okButton.setTag(true);
			onClick(okButton);

			return;
		} else {
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
		}

		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position comes from the adapter, which shows this same wifiResults list, so it
			// indexes the row the user tapped.
			selectedWiFi = wifiResults.get(position);
			((EditText) findViewById(R.id.editSsid)).setText(selectedWiFi.SSID);
		}
	};

	/**
	 * @brief 현재 연결된 Wi-Fi 의 SSID 가 주어진 AP 의 SSID 와 같은지 확인 한다. 다르면 토스트를 띄운다.
	 * @param wifiInfo 확인할 AP, null 이면 false
	 * @return AP 에 접속 되어 있으면 true
	 */
	public boolean checkWifiStatus(ScanResult wifiInfo) {
		// Returns true only when the current Wi-Fi SSID, with quotes removed, equals
		// wifiInfo.SSID; a null argument returns false with no toast and no Wi-Fi call.
		boolean isEnabled = false;
		String SSID_AP = "";

		if(wifiInfo!=null){
			isEnabled = true;
			// Wi-Fi is switched on before the connection is read, and the manager is fetched
			// again.
			wifiManager.setWifiEnabled(true);
			wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

			WifiInfo wifiinfo = wifiManager.getConnectionInfo();

			// getConnectionInfo reports the SSID wrapped in double quote characters; they are
			// stripped further down before comparing with the unquoted ScanResult SSID.
			if (!TextUtils.isEmpty(wifiinfo.getSSID())) {
				SSID_AP = wifiinfo.getSSID();
			}

			Logs.e("broadcast ssid AP!!@@ :" + SSID_AP);

			// When WifiManager gives no SSID, the active network's extra info is used instead, but
			// only if that network is connected.
			if(TextUtils.isEmpty(SSID_AP) ) {
				final ConnectivityManager connectivityManager = ((ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE));
				final NetworkInfo info = connectivityManager.getActiveNetworkInfo();

				if (info != null && info.isConnected()) {
					SSID_AP = info.getExtraInfo();
				}
			}

			if(SSID_AP == null || SSID_AP.length() <= 0) {
				isEnabled =  false;
			} else {
				SSID_AP = SSID_AP.replaceAll("\"", "");

				if(SSID_AP.equals(wifiInfo.SSID)) {
					isEnabled = true;
				} else {
					isEnabled = false;
				}
			}

			// Any mismatch shows a toast asking the user to check the AP state, so callers show no
			// message of their own.
			if(!isEnabled) {
				Toast.makeText(getApplicationContext(),R.string.rc_not_apmode_chcek_ap_status,Toast.LENGTH_SHORT).show();
			}

			Logs.e("broadcast enabled :" + isEnabled);
		}

		return isEnabled;
	}

	/**
	 * Below Android Q, joins the chosen network directly when WiFiConnecter fails; the finished
	 * connection is detected by the connectivity receiver, which then calls requestAP.
	 */
	private void connectWifi(ScanResult selectedWiFi) {

		if(selectedWiFi == null) return;

		if(checkWifiStatus(selectedWiFi)){ //wifi 연결 완료 상태
			requestAP();
		}
		else { //연결 시작



			WifiConfiguration conf = new WifiConfiguration();
			boolean connectRet = false;

			// The security type is read from the capabilities text: WPA entries get WPA-PSK, WEP
			// entries get WEP key slot 0, and anything else is set up as an open network. SSIDs
			// are wrapped in quotes, as WifiConfiguration expects for text names.
			if(selectedWiFi.capabilities.contains("WPA") || selectedWiFi.capabilities.contains("WPA2")) {
				conf.SSID = "\"" + selectedWiFi.SSID + "\"";
				conf.BSSID = selectedWiFi.BSSID;

				conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				conf.preSharedKey = "\"".concat("").concat("\"");
			}
			else {
				if (selectedWiFi.capabilities.contains("WEP")) {
					conf.SSID = "\"" + selectedWiFi.SSID + "\"";
					conf.BSSID = selectedWiFi.BSSID;

					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					conf.wepKeys[0] = "\"".concat("").concat("\"");
					conf.wepTxKeyIndex = 0;
				} else {
					conf.SSID = "\"" + selectedWiFi.SSID + "\"";
					conf.BSSID = selectedWiFi.BSSID;

					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					conf.allowedAuthAlgorithms.clear();
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				}
			}

			// addNetwork returns -1 when it fails. enableNetwork then returns false, reconnect is
			// skipped and the failure toast is shown.
			int networkId = wifiManager.addNetwork(conf);
			Logs.d(TAG, "add Network returned " + networkId);
			connectRet = wifiManager.enableNetwork(networkId, true);
			Logs.d(TAG, "enableNetwork returned " + connectRet);

			// reconnect runs only when addNetwork gave a valid id, since && short-circuits.
			boolean changeHappen = networkId != -1 && wifiManager.reconnect();
			Logs.d(TAG, "reconnect returned " + changeHappen);


			// On success message 2 is sent; the 20-second timeout started in onClick is still
			// pending.
			if(changeHappen)
			{
				m_CommonHandler.post(new Runnable(){
					@Override
					public void run(){
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
					}
				});
			}
			else
			{
				Toast.makeText(getApplicationContext(),R.string.rc_not_apmode_chcek_rc_status,Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * For "regist" and "connect" the SSID goes to APListActivity, whose result closes this screen.
	 * Other statuses store the SSID in the inherited selectedSSID and call
	 * requestWiFiListFromScan(0). Clearing selectedWiFi after the launch stops later broadcasts
	 * from calling requestAP again.
	 */
	private void requestAP() {
		if (status.equals("regist") || status.equals("connect")) {
			Intent intent = new Intent(this, APListActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("SSID", selectedWiFi.SSID);

			startActivityForResult(intent, REQUEST_AP_LIST);

			selectedWiFi = null;
		} else {
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
			selectedSSID = selectedWiFi.SSID;
			requestWiFiListFromScan(0);
		}
	}


	/***
	 * @brief Structure or inner class
	 */

	public class CustomAdapter extends ArrayAdapter<ScanResult> {
		private Context mContext = null;
		/**
		 * The adapter reads rows from this list, not from ArrayAdapter's own storage, so
		 * setScanResults followed by notifyDataSetChanged is how the display changes.
		 */
		private ArrayList<ScanResult> mScanResults = null;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<ScanResult> wifiDeviceList) {
			super(context, textViewResourceId, wifiDeviceList);
			mContext = context;
			mScanResults = wifiDeviceList;
		}

		public void setScanResults(ArrayList<ScanResult> scanResults) {
			mScanResults = scanResults;
		}

		@Override
		public int getCount() {
			// A null list, as before the first scan, counts as no rows.
			if (mScanResults == null)
				return 0;

			return mScanResults.size();
		}

		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			ScanResult scanResult = mScanResults.get(position);

			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View v = vi.inflate(R.layout.wifilist_row, null);

			if (scanResult.SSID != null) {
				TextView title = v.findViewById(R.id.mainlist_row_name);
				title.setText(scanResult.SSID);

				ImageView signalIcon = v.findViewById(R.id.mainlist_row_image);

				// Signal icon by level in dBm: -45 gives wifi_1, -55 wifi_2, -65 wifi_3, and
				// anything below -70, such as -75, gives wifi_4.
				if (scanResult.level >= -50)
					signalIcon.setImageResource(R.drawable.wifi_1);
				else if (scanResult.level >= -60 && scanResult.level < -50)
					signalIcon.setImageResource(R.drawable.wifi_2);
				else if (scanResult.level >= -70 && scanResult.level < -60)
					signalIcon.setImageResource(R.drawable.wifi_3);
				else
					signalIcon.setImageResource(R.drawable.wifi_4);
			}

			return v;
		}

	}

	/***
	 * @brief BroadCast 이벤트 처리
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String broadCast = intent.getAction();

			Logs.e("broadCast = "+broadCast + ", selectedWiFi :"+selectedWiFi);

			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(broadCast)) {
				Logs.e("broadCast111 = " + WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				if(isScanning){
					m_CommonHandler.removeCallbacks(runnable);
					getWifiScanResult( null);
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(broadCast)) {

				// From Android Q connectivity changes are ignored here; onActivityResult does the
				// check after the settings screen.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					if (checkWifiStatus(selectedWiFi)) {
						Logs.e("broadCast222 = " + ConnectivityManager.CONNECTIVITY_ACTION);
						// 브로드캐스트 중지
						if (receiver != null) {
							unregisterReceiver(receiver);
							receiver = null;
						}

						requestAP();
					}
				}

			}
		}
	};

	/***
	 * @brief ActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the AP list, whatever its resultCode, ends this activity.
		if (requestCode == REQUEST_AP_LIST) {
			finish();
		} else if (requestCode == REQUEST_WIFI_SETTINGS) {
			if(checkWifiStatus(selectedWiFi)){
				requestAP();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}

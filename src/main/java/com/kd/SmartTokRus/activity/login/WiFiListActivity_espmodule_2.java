/*
 * Lets the user pick a Bluetooth LE device from a list and returns the choice to the calling
 * screen. On creation it shows any devices the caller passed in, then sets up a KDBlueToothManager
 * whose listener drives the scan cycle: a scan start clears the list and arms a one-minute
 * timeout, found devices collect without duplicates, and a scan end moves them into the shown
 * list. The isBleSearching flag, the temporary map and the delayed timeout runnable are shared
 * between these callbacks. Back navigation returns to a different screen depending on the string
 * extras it was started with.
 */
package com.kd.SmartTokRus.activity.login;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.adapter.BleListAdapter;
import com.kd.SmartTokRus.utils.CommonUtils;
import com.kd.SmartTokRus.utils.KDBlueToothManager;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WiFiListActivity_espmodule_2 extends BaseActivity 
{
	public String TAG = WiFiListActivity_espmodule_2.class.getSimpleName();

	private KDBlueToothManager kdBlueToothManager;

	private BleListAdapter mBleAdapter;
	private RecyclerView mBleListView;
	private ArrayList<BluetoothDevice> bleList;
	/**
	 * Keyed by device address, so each device is kept once, in the order it was first found.
	 */
	private LinkedHashMap<String, BluetoothDevice> tempBleList;

	public int mode;
	String memberExtra, idExtra, deviceExtra;

	private final int REQUEST_ACTIVE_BLUETOOTH_DEVICE = KDBlueToothManager.REQUEST_ACTIVE_BLUETOOTH_DEVICE;
	/**
	 * Scan timeout in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private final int REQUEST_TIME_CNT = 60 * 1000;

	/**
	 * Set on scan start and cleared on scan end, so repeated start or end events are ignored and
	 * devices reported outside a scan are dropped.
	 */
	private boolean isBleSearching = false;
	private Handler mHandler;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_espmodule_list);

		bleList = new ArrayList<BluetoothDevice>();
		tempBleList = new LinkedHashMap<String, BluetoothDevice>();

		memberExtra = "";
		idExtra = "";
		deviceExtra = "";

		Intent intent = getIntent();
		memberExtra = intent.getStringExtra ("member");	//멤버가입으로 가기위한 신호
		idExtra = intent.getStringExtra ("id");		//아이디찾기로 가기위한 신호
		deviceExtra = intent.getStringExtra ("deivce");	//디바이스로 가기위한 신호

		// Replaces the empty list made above, so the adapter first shows the devices the caller
		// already found, until a scan clears it.
		bleList = intent.getParcelableArrayListExtra("bleList");

		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);

		TextView title = findViewById(R.id.txt_model_title);
		title.setText(R.string.device_connect_viewcontroller_title);

		Button rightButton = findViewById(R.id.btn_right);
		rightButton.setVisibility(View.GONE);

		initLayout();
		initBlueTooth();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The receiver and the timeout only exist once initBlueTooth has built the manager.
		if (kdBlueToothManager != null) {
			kdBlueToothManager.unRegisterbluetoothReceiver();
			mHandler.removeCallbacks(bleSearchTimeOutRunnable);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the user agrees to turn Bluetooth on, the system Bluetooth settings screen is
		// opened.
		if (requestCode == REQUEST_ACTIVE_BLUETOOTH_DEVICE && RESULT_OK == resultCode) {
			startActivityForResult(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS), 0);
		}
	}

	private void initLayout() {
		mHandler = new Handler();

		mBleListView = findViewById(R.id.listBle);
		mBleAdapter = new BleListAdapter(bleList, new BleListAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(int position) {
				// Sends the tapped device back under "selectBleDev" with RESULT_OK and closes with
				// a slide-out animation.
				if (bleList != null && bleList.size() > 0) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("selectBleDev", bleList.get(position));
					setResult(RESULT_OK, resultIntent);
					finish();
					overridePendingTransition(0, R.anim.slide_right_out);
				}
			}
		});
		mBleListView.setAdapter(mBleAdapter);
		mBleListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
	}

	public void btnClick(View view) {
		int id = view.getId();
		if (id == R.id.ButtonRefresh) {
			// Refresh starts a new scan only when Bluetooth is on, otherwise a dialog that cannot
			// be dismissed by tapping outside asks the user to turn it on.
			if (kdBlueToothManager.isBluetoothActive()) {
				kdBlueToothManager.scanBLE(true);
			} else {
				AlertDialog.Builder dialog = Utils.getOSDefaultDialog(WiFiListActivity_espmodule_2.this);
				dialog.setTitle(R.string.agree_alert);
				dialog.setMessage(R.string.popup_msg_bluetooth_off);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						kdBlueToothManager.setBluetoothEnable(true);
					}
				});
				dialog.setNegativeButton(R.string.cancle, null);
				dialog.setCancelable(false);
				dialog.show();
			}
		} else if (id == R.id.btn_left) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The first matching extra decides the target: no "member" extra goes to DeviceState,
		// "member" to LoginAgree, "id" to LoginFind, "deivce" to the normal back step, anything
		// else to DeviceState. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
		// and drops the screens above it.
		if(memberExtra == null)
		{
			Intent intent = new Intent(this, DeviceState.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		else if(memberExtra.equals("member"))
		{
			Intent intent = new Intent(this, LoginAgree.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("member", "member");						//멤버가입으로 가기위한 신호
			intent.putExtra("id", "");
			intent.putExtra("deivce", "");
			startActivity(intent);
		}
		else if(idExtra.equals("id"))
		{
			Intent intent = new Intent(this, LoginFind.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("member", "");
			intent.putExtra("id", "id");								//아이디찾기로 가기위한 신호
			intent.putExtra("deivce", "");
			startActivity(intent);
		}
		else if(deviceExtra.equals("deivce"))
		{
			super.onBackPressed();
		}
		else
		{
			Intent intent = new Intent(this, DeviceState.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Posted when a scan starts and removed when it ends or the activity is destroyed, so the
	 * broadcast is sent only if a scan runs for the full minute.
	 */
	Runnable bleSearchTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent(KDBlueToothManager.ACTION_SEARCH_TIME_OUT));
		}
	};

	public void initBlueTooth() {
		CommonUtils.customLog(TAG, "## initBlueTooth: ", Log.ERROR);
		kdBlueToothManager = new KDBlueToothManager(this, "NR-", new KDBlueToothManager.BluetoothListener() {
			@Override
			public void onFindDevices(BluetoothDevice device) {
				if (isBleSearching) {
					// Only the first report for an address is kept, so later reports of the same
					// device do not replace it.
					if (tempBleList.get(device.getAddress()) == null) {	//중복 제거
						tempBleList.put(device.getAddress(), device);
					}
				}
			}

			@Override
			public void onBluetoothState(int state) {
				switch (state) {
					case KDBlueToothManager.STATE_SCAN_END:
						// Merges the collected devices into the shown list, clears the map for the
						// next scan, and cancels the pending timeout. A toast is shown when
						// nothing was found.
						if (!isBleSearching) return;
						isBleSearching = false;
						mHandler.removeCallbacks(bleSearchTimeOutRunnable);
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);    //UI 업데이트…100ms 딜레이후 반영되게끔!!
						bleList.addAll(tempBleList.values());
						tempBleList.clear();
						if (bleList.size() == 0) {
							CommonUtils.showToastShort(WiFiListActivity_espmodule_2.this, getString(R.string.toast_msg_bluetooth_not_found));
						} else {
							mBleAdapter.notifyDataSetChanged();
						}
						break;

					case KDBlueToothManager.STATE_SCAN_START:
						// A second start while already scanning would clear the list and post
						// another timeout, so it is skipped.
						if (isBleSearching)
							return;

						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);    //UI 업데이트…100ms 딜레이후 반영되게끔!!
						// Cleared in place for the same reason, and the adapter told at once.
						bleList.clear();
						mBleAdapter.notifyDataSetChanged();
						isBleSearching = true;
						// Arms the one-minute timeout. The scan-end branch removes it again.
						mHandler.postDelayed(bleSearchTimeOutRunnable, REQUEST_TIME_CNT);
						break;
					default:
						break;
				}
			}

			@Override
			public void onNoModule() {

			}

			@Override
			public void onError(int errorCode) {

			}

			@Override
			public void onReceiveData(byte[] rawData) {

			}
		});
		// Registration comes last, once the listener is in place, and is undone in onDestroy.
		kdBlueToothManager.registerbluetoothReceiver();
	}
}

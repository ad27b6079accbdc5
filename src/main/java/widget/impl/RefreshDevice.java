package widget.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import widget.base.DeviceStates;
import widget.base.UpdateReceiver.Device;

/**
 * Fetches widget status over HTTP with the user and device ids from default shared preferences and
 * parses the pipe-separated reply into DeviceStates. Those states become widget Device entries
 * handed to a RefreshListener. The WIDGET_TYPE preference picks between a per-room endpoint with
 * per-room parsing and a single-room one. Parsed states sit in the static states list and roomCnt,
 * shared by every request, and result codes 0 to 3 are reported as toasts on the activity's UI
 * thread.
 */
public class RefreshDevice {
	public static String TAG = "RefreshDevice";

	public static String WIDGET_STATUS_EACH_ROOM = 
			"http://203.0.113.53:4003/mobile_widget_eachroom_info.asp";
	public static String WIDGET_STATUS_ONLY_ROOM = 
			"http://203.0.113.53:4003/mobile_widget_room_info.asp";

	/**
	 * Cleared only when a reply has result code 5, so after any other reply the listener gets
	 * devices built from the previous parse, or none at first.
	 */
	public static ArrayList<DeviceStates> states = new ArrayList<DeviceStates>();
	/**
	 * Limit on parsed rooms, read from the reply's second field, or 1 if that field is not a
	 * number.
	 */
	public static int roomCnt = 1;

	public static String loadString(Context context, String key) {
		String PREF_FILE_NAME = context.getPackageName() + "_preferences";
		context.getSharedPreferences(PREF_FILE_NAME,
				Activity.MODE_PRIVATE);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, "");
	}

	public static void request(final Activity activity, 
			final RefreshListener mRefreshListener) {
		String url = WIDGET_STATUS_ONLY_ROOM;
		String type = loadString(activity, "WIDGET_TYPE");
		boolean isSeparated = false;
		// Only the exact value "3" picks the per-room endpoint; "" for a missing key keeps the
		// single-room one.
		if(type != null && "3".equals(type)) {
			url = WIDGET_STATUS_EACH_ROOM;
			isSeparated = true;
		}

		// 응답 : "|"로 구분된 결과코드, 방 개수, 이후 방마다 5개 항목
		// (운영모드, 동작모드, 방온도, 난방설정온도, 온돌설정온도)
		final boolean sep = isSeparated; 
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", loadString(activity, "USER_ID"));
		params.put("deviceID", loadString(activity, "DEVICE_ID"));
		ExHttpURLConnection.connect(url, params, new ExHttpURLConnection.ConnectListener() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnFinish(String response, int statusCode) {
				DeviceStates ds;
				final String[] split = response.split("\\|");
				final String resultCode = split[0]; // result_code
				if ("5".equals(resultCode)) {
					try {
						roomCnt = Integer.parseInt(split[1]); // room_cnt
					} catch (Exception e) {
						e.printStackTrace();
						roomCnt = 1;
					}
					states.clear();

					// Room k starts at field 2 + 5k: with "5|2|…" the rooms begin at fields 2 and
					// 7, and the loop stops after roomCnt rooms or at the end of the fields.
					for (int i = 2; i < split.length; i += 5) {
						if (states.size() == roomCnt)
							break;
						ds = new DeviceStates();
						try {
							ds.operateMode = Integer.parseInt(split[i]);
							ds.currentMode = Integer.parseInt(split[i + 1]);
							// 서버의 동작모드 값을 위젯에서 쓰는 값으로 변환
							if(ds.currentMode == 2){
								ds.currentMode = 102;
							} else if(ds.currentMode == 3) {
								ds.currentMode = 103;
							} else if(ds.currentMode == 4) {
								ds.currentMode = 2;
							} else if(ds.currentMode == 5) {
								ds.currentMode = 3;
							} else if(ds.currentMode == 6) {
								ds.currentMode = 4;
							} else if(ds.currentMode == 7) {
								ds.currentMode = 5;
							} else if(ds.currentMode == 8) {
								ds.currentMode = 6;
							} else if(ds.currentMode == 10) {
								ds.currentMode = 8;
							}
							ds.currentTemp = Float.parseFloat(split[i + 2]);
							ds.heatSetTemp = Float.parseFloat(split[i + 3]);
							ds.ondolSetTemp = Float.parseFloat(split[i + 4]);
							// Single-room replies carry a sixth field for the hot-water setpoint,
							// and the loop ends after that one room; per-room replies copy the
							// ondol setpoint instead.
							if (!sep) {
								ds.hotwaterSetTemp = Float
										.parseFloat(split[i + 5]);
								states.add(ds);
								break;
							} else {
								ds.hotwaterSetTemp = ds.ondolSetTemp;						
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						states.add(ds);
					}
				}

				// Toasts are posted to the activity's UI thread; codes other than 0 to 3 show
				// nothing.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("0".equals(resultCode)) {
							Toast.makeText(activity,
									R.string.alert_widget_number_0, Toast.LENGTH_SHORT).show();
						} else if ("1".equals(resultCode)) {
							Toast.makeText(activity,
									R.string.alert_widget_number_1, Toast.LENGTH_SHORT).show();
						} else if ("2".equals(resultCode)) {
							Toast.makeText(activity,
									R.string.alert_widget_number_2, Toast.LENGTH_SHORT).show();
						} else if ("3".equals(resultCode)) {
							Toast.makeText(activity,
									R.string.alert_widget_number_3, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				// -----------------------------------------------------------------------------
				if (mRefreshListener != null) {
					List<Device> refreshDeviceList = new ArrayList<Device>();
					int[] roomNames = { 
							R.string.widget_room_name_00,
							R.string.widget_room_name_01,
							R.string.widget_room_name_02,
							R.string.widget_room_name_03,
							R.string.widget_room_name_04,
							R.string.widget_room_name_05,
							R.string.widget_room_name_06,
							R.string.widget_room_name_07,
							R.string.widget_room_name_08
					};
					// At most nine devices, one per room-name string; further states are dropped.
					int deviceCount = Math.min(states.size(), roomNames.length);
					for (int i = 0; i < deviceCount; i++) {
						DeviceStates deviceStates = states.get(i);
						
						float currentTemp = deviceStates.currentTemp;
						
						int operationImage = 0;
						int operationName = 0;
						boolean driving = deviceStates.operateMode == 2; 
						if (driving) {
							operationImage = R.drawable.ic_widget_driving;
							operationName = R.string.widget_operation_driving;
						}
						// Heating image and label are the default, and the later checks each test
						// a different value, so at most one overrides them: mode 4 keeps the
						// heating image with the heating_1 label, and 8, 10, 11 or 12 keep it with
						// the hot-water label.
						int modeImage = R.drawable.ic_widget_heating;
						int modeName = R.string.widget_mode_heating;
						
						if (deviceStates.currentMode == 1) {
							modeImage = 0; // pw
							modeName = R.string.widget_mode_power_off;
						}
						if (deviceStates.currentMode == 102) {
							modeImage = 0;
							modeName = R.string.widget_mode_power_on;
						}
						if (deviceStates.currentMode == 103) {
							modeImage = 0;
							modeName = R.string.widget_mode_out_off;
						}
						if (deviceStates.currentMode == 2) {
							modeImage = 0; // away
							modeName = R.string.widget_mode_out_on;
						}
						if (deviceStates.currentMode == 3) {
							modeImage = R.drawable.ic_widget_heating;
							modeName = R.string.widget_mode_heating;
						}
						if (deviceStates.currentMode == 4) {
							modeName = R.string.widget_mode_heating_1;
						}
						if (deviceStates.currentMode == 5) {
							modeName = R.string.widget_mode_heating_2;
							modeImage = 0;
						}
						if (deviceStates.currentMode == 6) {
							modeName = R.string.widget_mode_heating_3;
							modeImage = 0;
						}
						if (deviceStates.currentMode == 8 ||
								deviceStates.currentMode == 10 ||
								deviceStates.currentMode == 11 ||
								deviceStates.currentMode == 12) {
							modeName = R.string.widget_mode_hotwater;
						}
						// The server temperature is halved, so 49 shows as 24.5; room names follow
						// list position, so the first state gets widget_room_name_00.
						Device device = makeDevice(R.string.widget_temp_name_01, roomNames[i], 
								currentTemp / 2.0f, modeImage, modeName, operationImage, operationName);
						refreshDeviceList.add(device);
					}
					
					// Called whenever a listener is given, whatever the result code, possibly with
					// an empty list.
					mRefreshListener.OnRefresh(refreshDeviceList);
				}

			}
		});
	}

	// -------------------------------------------------------------------------------------------------

	public static Device makeDevice(int tempName, int roomName,
			float currentTemp, int modeImage, int modeName,
			int operationImage, int operationName) {
		Device device = new Device();
		device.tempName = tempName;
		device.roomName = roomName;
		device.currentTemp = currentTemp;
		device.modeImage = modeImage;
		device.modeName = modeName;
		device.operationImage = operationImage;
		device.operationName = operationName;
		return device;
	}

	/**
	 * Returns three fixed devices with constant temperatures and makes no request; the second has
	 * every optional id at 0, so UpdateReceiver hides its mode and operation parts.
	 */
	public static List<Device> refresh(Context context) {
		List<Device> deviceList = new ArrayList<Device>();

		Device device01 = makeDevice(R.string.widget_temp_name_01,
				R.string.widget_room_name_01, 24.5f, R.drawable.ic_widget_heating,
				R.string.widget_mode_heating, R.drawable.ic_widget_driving,
				R.string.widget_operation_driving);
		deviceList.add(device01);
		Device device02 = makeDevice(R.string.widget_temp_name_01,
				R.string.widget_room_name_02, 25.0f, 0, 0, 0, 0);
		deviceList.add(device02);
		Device device03 = makeDevice(R.string.widget_temp_name_01,
				R.string.widget_room_name_03, 26.0f, R.drawable.ic_widget_heating,
				R.string.widget_mode_heating, R.drawable.ic_widget_driving,
				R.string.widget_operation_driving);
		deviceList.add(device03);

		return deviceList;
	}

	// -------------------------------------------------------------------------------------------------

	public interface RefreshListener {
		public void OnRefresh(List<Device> refreshDeviceList);
	}
}

/*
 * Talks to a separate logging server: getUseFlag switches delay reporting on, and insertDelayTime
 * uploads one measured delay record. Both go through ExHttpURLConnection as form-encoded POSTs.
 * getUseFlag can only set MyGlobals.useFlag to true and never resets it. ReceiveThread checks that
 * flag before calling insertDelayTime.
 */
package com.kd.SmartTokRus.server.network.http;

import android.text.TextUtils;
import android.util.Log;

import com.kd.SmartTokRus.common.MyGlobals;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketDelayTimeNetwork {

	private static final String TAG = SocketDelayTimeNetwork.class.getSimpleName();

	private static final String SENDLOG_TEST_SERVER = "http://203.0.113.10:7003";

	public static void getUseFlag(){
		String url = SENDLOG_TEST_SERVER+ "/api/getUseFlag";
		// A null map becomes an empty string, so this posts an empty body.
		ExHttpURLConnection.connect(url, null, new ExHttpURLConnection.ConnectListener() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnFinish(String result, int responseCode) {
				Log.e(TAG, "getUseFlag response : " + result);
				try {
					// A non-200 reply arrives as an empty result and is ignored here.
					if(!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("Message")) {
							// The "Message" value is itself a JSON string, so it is parsed a
							// second time to reach "msg".
							JSONObject message = new JSONObject(jsonObject.getString("Message"));
							final String msg = message.getString("msg");
							if (!TextUtils.isEmpty(msg)) {
								if ("USE".equals(msg)) {
									MyGlobals.useFlag = true;
									Log.e(TAG, "===== setUseFlag : true");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * The six values are sent as form fields in HashMap order. The reply is only logged.
	 */
	public static void insertDelayTime(String gid, String userId, String status, String reqTime, String resTime, String delayTime) {

		String url = SENDLOG_TEST_SERVER + "/api/insertDelayTime";

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("gid", gid);
		param.put("userId", userId);
		param.put("status", status);
		param.put("reqTime", reqTime);
		param.put("resTime", resTime);
		param.put("delayTime", delayTime);
		Log.e(TAG, "===== insertDelayTime param : " + param.toString());
		ExHttpURLConnection.connect(url, param, new ExHttpURLConnection.ConnectListener() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnFinish(String result, int responseCode) {
				Log.e(TAG, "===== insertDelayTime response : " + result);
			}
		});
	}

}

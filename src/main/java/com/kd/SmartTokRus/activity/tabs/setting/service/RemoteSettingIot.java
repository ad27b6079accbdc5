/*
 * Shows six toggle boxes on one screen and keeps them matched to two servers: boxes 1 to 4 are
 * link settings read and written through a pipe-separated text endpoint, and boxes 5 and 6 are
 * client flags read and written through a JSON endpoint. onCreate fills default caches and loads
 * the AI flags first; that reply then starts the link check, so checkNoService is already set when
 * the link reply arrives. A click records selectedIdx and checkValue, asks for consent before
 * turning a box on, and sends a save. Both request methods send the opposite of the cached value
 * for the chosen entry, then repaint the boxes from the reply on the UI thread.
 */
package com.kd.SmartTokRus.activity.tabs.setting.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.NwUtil;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSettingIot extends BaseActivity {

	/**
	 * Used only as the log tag for the AI request.
	 */
	private final String TAG = RemoteSettingIot.class.getName();

	/**
	 * The gateway ID taken from homeStates in onCreate; it is sent as DeviceID with every link
	 * request.
	 */
	private String sDeviceID;
	private NwUtil util;

	private static final int RESPONSE_SUCCESS = 200;

	private static final String CLIENT_ID_NAVER = "client-naver";

	/**
	 * Set only by a code "3" link reply, from fields 1 to 4 and trimmed, with "0" for any field
	 * that is missing.
	 */
	private String resultCode1 = null;
	private String resultCode2 = null;
	private String resultCode3 = null;
	private String resultCode4 = null;

	// Button
	private Button btnCheckBox01;
	private Button btnCheckBox02;
	private Button btnCheckBox03;
	private Button btnCheckBox04;
	private Button btnCheckBox05;
	private Button btnCheckBox06;

	/**
	 * Link cache with four maps in LinkCD order ("1" to "4"); save requests read LinkValue from
	 * here to work out the value to send.
	 */
	private ArrayList<HashMap<String, String>> checks = new ArrayList<HashMap<String, String>>();
	/**
	 * AI cache: index 0 belongs to box 5 and index 1 to box 6; useFlag holds "Y" or "N".
	 */
	private ArrayList<HashMap<String, String>> checkAIs = new ArrayList<HashMap<String, String>>();

	/**
	 * 0 to 3 pick a link box and entry in checks; 4 and 5 pick box 5 or 6 and entries 0 or 1 in
	 * checkAIs.
	 */
	private int selectedIdx = 0;
	private int IOT_AI_Count = 2;
	/**
	 * True when the last click turned a box on; after a successful save it picks which result
	 * toast is shown.
	 */
	boolean checkValue = false;
	/**
	 * Cleared once any AI flag comes back "Y", and from then on a link reply with code "2" shows
	 * no toast.
	 */
	boolean checkNoService = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_setting_iot);

		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.remotesettingiot_title);
		((Button) findViewById(R.id.btn_left)).setText(R.string.devicestate_btn_back);

		sDeviceID = homeStates.gatewayID;

		util = new NwUtil(this);

		btnCheckBox01 = (Button) findViewById(R.id.btnCheckBox01);
		btnCheckBox02 = (Button) findViewById(R.id.btnCheckBox02);
		btnCheckBox03 = (Button) findViewById(R.id.btnCheckBox03);
		btnCheckBox04 = (Button) findViewById(R.id.btnCheckBox04);
		btnCheckBox05 = (Button) findViewById(R.id.btnCheckBox05);
		btnCheckBox06 = (Button) findViewById(R.id.btnCheckBox06);

		checks.clear();
		// Until the server answers, every link counts as off, so the first save of link n sends
		// LinkValue "1".
		for (int i = 0; i < 4; i++) {
			HashMap<String, String> data = new HashMap<String, String>();

			data.put("LinkCD", (i + 1) + "");
			data.put("LinkValue", "0");
			checks.add(data);
		}

		// AI
		checkAIs.clear();
		for (int i = 0; i < IOT_AI_Count; i++) {
			HashMap<String, String> data = new HashMap<String, String>();

			// The first entry uses the named client ID and the second uses "1", the index turned
			// into a string.
			if (i == 0) {
				data.put("clientId", CLIENT_ID_NAVER);
			} else {
				data.put("clientId", i + "");
			}

			data.put("useFlag", "N");

			checkAIs.add(data);
		}

		// Loading starts with the AI flags; that reply then calls requestService(false), which
		// fills the link boxes.
		requestServiceForAI(false);
	}

	public void btnClick(View v) {
		if (v == null) {
			return;
		}

		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btnCheckBox01) {
			selectedIdx = 0;
			// Turning a box off sends the save straight away, while turning one on first waits for
			// the consent dialog.
			if (btnCheckBox01.isSelected()) {
				btnCheckBox01.setSelected(false);
				checkValue = false;
				requestService(true);
			} else {
				// The dialog cannot be cancelled, so the user has to choose. The negative button
				// carries the agree label and runs the save; the disagree button closes the dialog
				// and leaves the box off.
				AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
				alert.setTitle(R.string.remote_info_iot_title1);
				alert.setMessage(R.string.remote_info_iot_agree1);
				alert.setNegativeButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						btnCheckBox01.setSelected(true);
						checkValue = true;
						requestService(true);
					}
				});
				alert.setPositiveButton(R.string.model_disagree, null);
				alert.setCancelable(false);
				alert.show();
			}
		} else if (v.getId() == R.id.btnCheckBox02) {
			selectedIdx = 1;
			if (btnCheckBox02.isSelected()) {
				btnCheckBox02.setSelected(false);
				checkValue = false;
				requestService(true);
			} else {
				AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
				alert.setTitle(R.string.remote_info_iot_title2);
				alert.setMessage(R.string.remote_info_iot_agree2);
				alert.setNegativeButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						btnCheckBox02.setSelected(true);
						checkValue = true;
						requestService(true);
					}
				});
				alert.setPositiveButton(R.string.model_disagree, null);
				alert.setCancelable(false);
				alert.show();
			}
		} else if (v.getId() == R.id.btnCheckBox03) {
			selectedIdx = 2;
			if (btnCheckBox03.isSelected()) {
				btnCheckBox03.setSelected(false);
				checkValue = false;
				requestService(true);
			} else {
				AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
				alert.setTitle(R.string.remote_info_iot_title3);
				alert.setMessage(R.string.remote_info_iot_agree3);
				alert.setNegativeButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						btnCheckBox03.setSelected(true);
						checkValue = true;
						requestService(true);
					}
				});
				alert.setPositiveButton(R.string.model_disagree, null);
				alert.setCancelable(false);
				alert.show();
			}
		} else if (v.getId() == R.id.btnCheckBox04) {
			selectedIdx = 3;
			if (btnCheckBox04.isSelected()) {
				btnCheckBox04.setSelected(false);
				checkValue = false;
				requestService(true);
			} else {
				AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
				alert.setTitle(R.string.remote_info_iot_title4);
				alert.setMessage(R.string.remote_info_iot_agree4);
				alert.setNegativeButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						btnCheckBox04.setSelected(true);
						checkValue = true;
						requestService(true);
					}
				});
				alert.setPositiveButton(R.string.model_disagree, null);
				alert.setCancelable(false);
				alert.show();
			}
		} else if (v.getId() == R.id.btnCheckBox05) {
			// Boxes 5 and 6 work like the four above, but they save through the AI endpoint.
			selectedIdx = 4;
			if (btnCheckBox05.isSelected()) {
				btnCheckBox05.setSelected(false);
				checkValue = false;
				requestServiceForAI(true);
			} else {
				AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
				alert.setTitle(R.string.remote_info_iot_title5);
				alert.setMessage(R.string.remote_info_iot_agree5);
				alert.setNegativeButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						btnCheckBox05.setSelected(true);
						checkValue = true;
						requestServiceForAI(true);
					}
				});
				alert.setPositiveButton(R.string.model_disagree, null);
				alert.setCancelable(false);
				alert.show();
			}
		} else if (v.getId() == R.id.btnCheckBox06) {
			selectedIdx = 5;
			if (btnCheckBox06.isSelected()) {
				btnCheckBox06.setSelected(false);
				checkValue = false;
				requestServiceForAI(true);
			} else {
				AlertDialog.Builder alert = Utils.getOSDefaultDialog(this);
				alert.setTitle(R.string.remote_info_iot_title6);
				alert.setMessage(R.string.remote_info_iot_agree6);
				alert.setNegativeButton(R.string.iot_agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						btnCheckBox06.setSelected(true);
						checkValue = true;
						requestServiceForAI(true);
					}
				});
				alert.setPositiveButton(R.string.model_disagree, null);
				alert.setCancelable(false);
				alert.show();
			}
		}
	}

	/**
	 * With isSave false it fetches every link value; with isSave true it posts the toggled value
	 * for the entry at selectedIdx. Either way the reply repaints the link boxes.
	 */
	private void requestService(final boolean isSave) {
		String urlString = super.getConnectUrl(Constants.IOT_CHECK_URL);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("UserID", (String) util.LoginCacheRead().get("id"));
		params.put("DeviceID", sDeviceID);

		if (isSave) {
			urlString = super.getConnectUrl(Constants.IOT_UPDATE_URL);

			// Indexes 4 and 5 belong to the AI boxes, so for them no LinkCD or LinkValue is added.
			if (selectedIdx < checks.size()) {
				HashMap<String, String> item = checks.get(selectedIdx);

				params.put("LinkCD", item.get("LinkCD"));
				// The value sent flips the cached value and does not use checkValue: a cached "1"
				// sends "0", and any other value sends "1".
				params.put("LinkValue", "1".equals(item.get("LinkValue")) ? "0" : "1");
			}
		}

		Logs.e("urlString : " + urlString + "\nparams : " + params);

		ExHttpURLConnection.connect(urlString, params, new ExHttpURLConnection.ConnectListener() {

			@Override
			public void OnStart() {
				// Posts message 2 to the shared handler 100 ms after the request starts, and
				// OnFinish posts message 3 the same way.
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
			}

			@Override
			public void OnFinish(final String result, int respondCode) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Logs.e("result : " + result);
						// CR and LF are removed before the split. For example "3|1|0|1|0\r\n"
						// gives ["3","1","0","1","0"], where field 0 is the result code.
						String[] parsing = result.replaceAll("\r", "").replaceAll("\n", "").split("\\|");
						String gwCode = parsing[0].trim().replaceAll("\r", "").replaceAll("\n", "");
						// A save answered with any code but "3" changed nothing, so its box shows the
						// cached value again.
						if (isSave && !gwCode.equalsIgnoreCase("3")) {
							// The index is safe here because this method is only called with
							// isSave true when selectedIdx is 0 to 3.
							new Button[] { btnCheckBox01, btnCheckBox02, btnCheckBox03, btnCheckBox04 }[selectedIdx].setSelected("1".equals(checks.get(selectedIdx).get("LinkValue")));
						}
						if (gwCode.equalsIgnoreCase("0") || gwCode.equalsIgnoreCase("1")) {
							MainApp.showToastShort(getString(R.string.iot_erro1));
						} else if (gwCode.equalsIgnoreCase("2")) {
							if (checkNoService) {
								MainApp.showToastShort(getString(R.string.iot_erro2));
							}
						} else if (gwCode.equalsIgnoreCase("3")) {
							// Code "3" carries the four link values in LinkCD order, one per
							// field. A value the reply leaves out counts as "0".
							resultCode1 = parsing.length > 1 ? parsing[1].trim() : "0";
							resultCode2 = parsing.length > 2 ? parsing[2].trim() : "0";
							resultCode3 = parsing.length > 3 ? parsing[3].trim() : "0";
							resultCode4 = parsing.length > 4 ? parsing[4].trim() : "0";

							// Each box shows its value in the reply: on for "1", off otherwise.
							btnCheckBox01.setSelected("1".equals(resultCode1));
							btnCheckBox02.setSelected("1".equals(resultCode2));
							btnCheckBox03.setSelected("1".equals(resultCode3));
							btnCheckBox04.setSelected("1".equals(resultCode4));

							ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();

							// The maps from checks are changed in place, so entries covered by the
							// reply are updated even if the handler returns early further down.
							for (int i = 1; i < parsing.length; i++) {
								HashMap<String, String> data = checks.get(i - 1);
								// The stored value is not trimmed, while resultCode1 to 4 are; the
								// exact "1" comparisons only match untrimmed fields that hold
								// nothing but "1".
								data.put("LinkValue", parsing[i]);

								datas.add(data);
							}

							// This pads datas up to four entries with "0". For example, the reply
							// "3|1" adds new maps for LinkCD 2, 3 and 4.
							for (int i = datas.size(); i < 4; i++) {
								HashMap<String, String> data = new HashMap<String, String>();

								data.put("LinkCD", (i + 1) + "");
								data.put("LinkValue", "0");
								datas.add(data);

								// When the padded entry is the selected one, the handler returns
								// before checks is replaced and before any toast is shown.
								if (selectedIdx == i) {
									return;
								}
							}

							// checks now holds the reused maps followed by any new padded maps.
							checks = datas;

							if (isSave) {
								if (checkValue) {
									Toast.makeText(getApplicationContext(), R.string.toast_msg_service_result_3_1, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), R.string.toast_msg_service_result_3_0, Toast.LENGTH_LONG).show();
								}
							}

						} else if (gwCode.equalsIgnoreCase("4")) {
							MainApp.showToastShort(getString(R.string.iot_erro4));
						} else if (gwCode.equalsIgnoreCase("202")) {
							MainApp.showToastShort(getString(R.string.loginMain_error202));
						} else if (gwCode.equalsIgnoreCase("203")) {
							MainApp.showToastShort(getString(R.string.loginMain_error203));
						} else if (gwCode.equalsIgnoreCase("999")) {
							MainApp.showToastShort(getString(R.string.register_check_no_server));
						}
					}

				});
			}

		});
	}

	/**
	 * With isSave false it reads the flags of both clients and then starts the link check; with
	 * isSave true it posts the flipped useFlag for the client chosen by selectedIdx.
	 */
	private void requestServiceForAI(final boolean isSave) {
		// This URL is built straight from the AI server constant and does not go through
		// getConnectUrl, unlike the link requests.
		String serverUrl = Constants.SERVER_URL_FOR_AI + Constants.IOT_FIND_URL_FOR_AI;

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("userId", (String) util.LoginCacheRead().get("id"));

		if (isSave) {
			serverUrl = Constants.SERVER_URL_FOR_AI + Constants.IOT_UPDATE_URL_FOR_AI;

			// For indexes 0 to 3 the save carries only userId, with no clientId or useFlag.
			if (selectedIdx > 3) {
				int index = 0;

				// Maps box 5 to checkAIs[0] and box 6 to checkAIs[1].
				switch (selectedIdx) {
				case 4:
					index = 0;
					break;
				case 5:
					index = 1;
					break;
				}

				HashMap<String, String> clientInfo = checkAIs.get(index);

				params.put("clientId", clientInfo.get("clientId"));
				// As with the links, the flag is flipped from the cache: a cached "Y" sends "N",
				// and any other value sends "Y".
				params.put("useFlag", "Y".equals(clientInfo.get("useFlag")) ? "N" : "Y");

			}

		}

		Logs.e("urlString : " + serverUrl + "\nparams : " + params);

		ExHttpURLConnection.connect(serverUrl, params, "UTF-8", true, new ExHttpURLConnection.ConnectListener() {

			@Override
			public void OnStart() {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
			}

			@Override
			public void OnFinish(final String result, final int responseCode) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);

				Logs.e(TAG, "\nresult : " + result + "\nresponsCode : " + responseCode);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Replies other than 200 change no flag, and a JSON error is only printed;
						// on the first load the link check follows either way.
						if (responseCode == RESPONSE_SUCCESS) {
							try {
								JSONArray jsonArray = new JSONArray(result);
								// Each array element i updates checkAIs[i] in turn, so the element
								// order has to match the cache order.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									String clientId = (String) jsonObject.get("clientId");
									String useFlag = (String) jsonObject.get("useFlag");
									checkAIs.get(i).put("useFlag", useFlag);

									Logs.e(TAG, "clinetId : " + clientId + "\nuseFlag : " + useFlag);

									// A "Y" turns its box on, but an "N" never turns one off here;
									// after a save, the last step sets the box to match the cache.
									if (useFlag.toUpperCase().equals("Y")) {
										checkNoService = false;
										if (i == 0) {
											btnCheckBox05.setSelected(true);
										} else if (i == 1) {
											btnCheckBox06.setSelected(true);
										}
									}
								}

								// After a save, the link check is not run again; a toast shows the
								// result instead.
								if (isSave) {
									if (checkValue) {
										Toast.makeText(getApplicationContext(), R.string.toast_msg_service_result_3_1, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getApplicationContext(), R.string.toast_msg_service_result_3_0, Toast.LENGTH_LONG).show();
									}
								} else {
									requestService(isSave);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (!isSave) {
									requestService(isSave);
								}
							}
						} else if (!isSave) {
							requestService(isSave);
						}
						// After a save the box shows the flag held now: the reply's, or the cached
						// one when the save failed.
						if (isSave) {
							(selectedIdx == 4 ? btnCheckBox05 : btnCheckBox06).setSelected("Y".equalsIgnoreCase(checkAIs.get(selectedIdx - 4).get("useFlag")));
						}
					}
				});
			}

		});
	}

}

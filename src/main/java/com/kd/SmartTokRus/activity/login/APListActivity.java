/*
 * Runs a step-by-step JSON exchange over HTTP with a device's endpoint and lets the user pick a
 * scanned Wi-Fi network for it to join. stepLevel indexes three parallel arrays that build each
 * request, and requestWiFiListFromScan stores the level and sends the request after a delay. Each
 * reply's callback chooses the next step from the current step and the "status" extra read from
 * the Intent. Scan replies are merged into arrayWiFi, sorted by signal and shown through
 * CustomAdapter. Tapping a row opens a dialog whose OK button sends the join step. A broadcast
 * receiver closes the screen when the phone's Wi-Fi no longer matches the "SSID" extra, except
 * during the join step.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class APListActivity extends BaseActivity
{
    /**
     * Log tag for the SSIDs the broadcast receiver reads.
     */
    public String TAG = APListActivity.class.getSimpleName();

    /**
     * Set from the "status" extra in onCreate. The code compares it with "regist", "connect",
     * "findid", "changeID" and "changeDevice" by calling status.equals, so it must be non-null
     * before a refresh or any reply arrives.
     */
    public String 	 status = null;
    /**
     * Compared with the phone's current SSID, with quotes removed, to decide whether the phone has
     * left the device's network.
     */
    public String    selectedSSID = null;
    
    /**
     * Index 0 to 6 into cmdId, cmdType and requestValue. It is set when a step is queued, read
     * when the request is built and read by each reply. The receiver also reads it to skip closing
     * during the join step.
     */
    private int 	 stepLevel = 0;		/* It will be done step by step. */
    /**
     * Limits automatic repeats to one extra scan after an empty result and one restart when the
     * product id did not change. onRefresh resets it, and so does a changed id at step 3.
     */
    private int 	 scanCount = 0;
    /**
     * Entry i of these three arrays together forms the request for step i, as listed below. Steps
     * 1 and 3 send the same id and type, but they are handled differently when their replies
     * arrive.
     */
    private String[] cmdId = {"kdone001", "kdone003", "kdone002", "kdone003", "kdone004", "kdone005", "kdone006"};
    private String[] cmdType = {"validproduct", "productid", "productid", "productid", "scan", "scan", "join"};
    private String[] requestValue = {"get", "get", "set", "get", "set", "get", "set"};
    /* 0 : GET validproduct */
    /* 1 : GET productid (current) */
    /* 2 : SET productid */
    /* 3 : GET productid */
    /* 4 : SET scan */
    /* 5 : GET scan */
    /* 6 : SET join */
     
    private String deviceId_OLD = "";
    /**
     * deviceId_OLD holds the "data" of the step 1 reply and deviceId_NEW the "data" of the step 3
     * reply. Both start empty, so they compare equal until a reply changes one of them.
     */
    private String deviceId_NEW = "";

    /**
     * Counts re-sends after a reply body parses to null. It allows three re-sends before
     * failAndClose runs, and resets to zero then or on refresh.
     */
    private int retry = 0;
    /**
     * Merged scan results, one entry per ssid and bssid pair, keeping the stronger RSSI. The item
     * click listener indexes this list by row position, while the adapter holds a copy taken when
     * results were last shown.
     */
    private ArrayList<LinkedTreeMap<String, String>> arrayWiFi = new ArrayList<>();
    /**
     * Network whose seven join keys are sent at step 6. It is set by a row tap and its password by
     * the dialog, or blanked for statuses that join without a network.
     */
    private LinkedTreeMap<String, String> selectedWiFi = new LinkedTreeMap<>();
    /**
     * Stays null when the instance is a WiFiListActivity, so every list update is guarded by a
     * null check.
     */
    private CustomAdapter adapterList = null;
    /**
     * Password field built for the most recent dialog on a secured network.
     */
    EditText input = null;
    
    
    /******************************************************************************************
    *   AP list  
    ******************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Layout, list, first request and receiver are set up only when this instance is not a
        // WiFiListActivity.
        if(!(this instanceof WiFiListActivity)){
        	setContentView(R.layout.login_ap_setup);
        	adapterList = new CustomAdapter(this, R.layout.wifilist_row, null);
            ListView list = findViewById(R.id.list_wifi);
            list.setAdapter(adapterList);
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            list.setOnItemClickListener(mItemClickListener);
            // Returning false passes each touch on to the list's own handling, so clicks and
            // scrolling still work.
            list.setOnTouchListener(new View.OnTouchListener(){
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}	
        	});
    		
    		// Handler message 2 is sent after 100 ms, and step 0 goes out after its own 500 ms
    		// delay. status is read below before that request can fire, because the request runs
    		// later on the handler.
    		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
    		requestWiFiListFromScan(0);
        }
    	
        Intent intent = getIntent();
        status = intent.getStringExtra("status");
        selectedSSID = intent.getStringExtra("SSID");

        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intent_filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered under the same condition that onDestroy uses to unregister, so the two calls
        // stay paired.
        if(!(this instanceof WiFiListActivity))
            registerReceiver(appReceiver, intent_filter);
    }

    /******************************************************************************************
     *  onClick  
     * @param v
     ******************************************************************************************/
    public void onClick(View v)
    {
        int id = v.getId();

        // The two view ids handled here close the screen or start a refresh. Any other id is
        // ignored.
        if(id == R.id.close_Btn2)
        {
            this.finish();
        }
        else if(id == R.id.btnRefresh)
        {
            onRefresh(null);
        }
    }

    /******************************************************************************************
     *  onRefresh  
     * @param view
     ******************************************************************************************/
    public void onRefresh(View view)
    {
        // Clears both counters before choosing where to restart the chain. For "regist" with rows
        // already shown, it clears the rows and rescans from step 4. With no rows, it restarts at
        // step 0 when both ids are equal (including both still empty), otherwise it rescans. Every
        // other status clears and rescans. Example: a regist run whose id did not change leaves no
        // rows, so a refresh replays from step 0.
        retry = 0;
        scanCount = 0;
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
    	if(status.equals("regist") == true)
        {
            if(arrayWiFi.size()>0)
            {
                arrayWiFi.clear();
                requestWiFiListFromScan(4);
            }
            else
            {
                if(deviceId_NEW.equals(deviceId_OLD))
                {
                    requestWiFiListFromScan(0);
                }
                else
                {
                    requestWiFiListFromScan(4);
                }
            }
        }
        else
        {
            arrayWiFi.clear();
            requestWiFiListFromScan(4);
        }
    }
    
    /******************************************************************************************
     *  requestWiFiListFromScan  
     * @param level 
     ******************************************************************************************/
    public void requestWiFiListFromScan(int level)
    {
        // Delay before the request goes out: 100 ms for the join step, 3000 ms for steps 3, 4 and
        // 5, and 500 ms for steps 0, 1 and 2. Example: step 4 followed by step 5 waits at least 6
        // s before the scan list is read.
        int delay = 500;
        
        if(level==6)
            delay = 100;
        else if(level == 3 || level == 4 || level == 5)
            delay = 3000;

        // Stored now, but read only when the delayed request runs. If two calls are queued before
        // either runs, both requests use the level stored last.
        stepLevel = level;

        m_CommonHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                requestWiFiList();
            }
        }, delay);
    }
    
    /******************************************************************************************
     *  requestWiFiList  
     ******************************************************************************************/
    private void requestWiFiList()
    {
        // Request body as JSON: command_id, command_type and request_value from the arrays at
        // stepLevel, with "data" as an empty string for every step except the join.
        HashMap<String, Object> params = new HashMap<>();
        params.put("command_id", cmdId[stepLevel]);
        params.put("command_type", cmdType[stepLevel]);
        params.put("request_value", requestValue[stepLevel]);
        params.put("data", "");
        
        if(stepLevel==6)
        {
            // These statuses join with seven blank fields, replacing any network the user picked.
            if(status.equals("findid") || status.equals("changeID") || status.equals("changeDevice"))
            {
                selectedWiFi = new LinkedTreeMap<>();
                selectedWiFi.put("ssid", "");
                selectedWiFi.put("password", "");
                selectedWiFi.put("bssid", "");
                selectedWiFi.put("ch", "");
                selectedWiFi.put("security", "");
                selectedWiFi.put("pairwise", "");
                selectedWiFi.put("group", "");
            }

            // The join data goes as a list of single-key objects in this fixed order, for example
            // [{"ssid":"Home"},{"password":"pw"},...]. Keys absent from selectedWiFi give null
            // values.
            String[] join = {"ssid", "password", "bssid", "ch", "security", "pairwise", "group"};
            ArrayList<Map<String,String>> joinData = new ArrayList<>();
            for(String key : join)
            {
                HashMap<String, String> item = new HashMap<>();
                item.put(key, selectedWiFi.get(key));
                joinData.add(item);
            }
            params.put("data", joinData);
        }

        ExHttpURLConnection.connect("http://192.168.43.1:80/process_data.json", "POST",
                new Gson().toJson(params), "UTF-8", true, new ExHttpURLConnection.ConnectListener()
                {
                    @Override
                    public void OnStart()
                    {
                    }

                    @Override
                    public void OnFinish(String msg, int resultCode)
                    {
                        String responseValue = "";

                        // Any status code outside 200 to 299, or a missing body, ends the screen
                        // through failAndClose without a retry.
                        if (resultCode < 200 || resultCode >= 300 || msg == null)
                        {
                            APListActivity.this.m_CommonHandler.post(failAndClose);
                            return;
                        }
                        
                        HashMap<String, Object> dicProtocol = new HashMap<>();
                        // Gson parses the body into a map, with nested objects as LinkedTreeMap.
                        // This is why the scan data further down is cast to LinkedTreeMap.
                        Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
                        dicProtocol = new Gson().fromJson(msg, type);

                        // A body that parses to null takes this branch. For "regist" or "connect",
                        // steps 1 to 5 are re-sent from step 4 rather than from the failing step,
                        // and step 0 is re-sent as step 0. Example: null replies raise retry to 1,
                        // 2 and 3, and the fourth null reply runs failAndClose.
                        if(dicProtocol == null)
                        {
                            if(stepLevel > 0 && stepLevel < 6 && (status.equals("regist") == true || status.equals("connect") == true))
                            {
                                if(retry<3)
                                {
                                    retry++;
                                    requestWiFiListFromScan(4);
                                }
                                else
                                {
                                    APListActivity.this.runOnUiThread(failAndClose);
                                    retry = 0;
                                }
                            }
                            else if(stepLevel == 0 && (status.equals("regist") == true || status.equals("connect") == true))
                            {
                                if(retry<3)
                                {
                                    retry++;
                                    requestWiFiListFromScan(0);
                                }
                                else
                                {
                                    APListActivity.this.runOnUiThread(failAndClose);
                                    retry = 0;
                                }
                            }
                            else if(stepLevel == 6)
                            {
                            	APListActivity.this.m_CommonHandler.post(new Runnable()
                                {
                                    public void run()
                                    {	
                                    	m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                                    }
                                });
                            	
                                // Id to keep: deviceId_NEW for "regist" and "changeDevice",
                                // deviceId_OLD for "findid" and "changeID". Any other status keeps
                                // deviceId_NEW.
                                String deviceId = deviceId_NEW;

                                if(status.equals("regist") == true || status.equals("changeDevice") == true)
                                {
                                	deviceId = deviceId_NEW;
                                }
                                else
                                {
                                    if(status.equals("findid") == true || status.equals("changeID") == true)
                                    {
                                    	deviceId = deviceId_OLD;
                                    }
                                }

                                // && binds before ||, so "connect" passes regardless of the id,
                                // and every other status needs an id of 16 characters after
                                // trimming. For "connect", MyGlobals.DEVICE_ID receives a fixed
                                // text instead of an id.
                                if(status.equals("connect") == true || (deviceId != null)&&(deviceId.trim().length()==16))
                                {
                                	MyGlobals.DEVICE_ID = (status.equals("connect") == false ? deviceId.trim() : "WiFi setting done.");

                                    if(status.equals("regist") == true || status.equals("connect") == true)
                                    {
                                        finish();
                                    }
                                    else
                                    {
                                        finish();
                                    }
                                }
                                else
                                {
                                	// Wrong id length: message 3, an error toast and finish, all
                                	// posted to the handler.
                                	APListActivity.this.m_CommonHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                                        Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_deviceid_error, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                                }
                                // Whether or not the id was accepted, Wi-Fi is switched off and
                                // back on 500 ms later.
                                final WifiManager wManager = (WifiManager)APListActivity.this.getSystemService(Context.WIFI_SERVICE);
                                wManager.setWifiEnabled(false);
								m_CommonHandler.postDelayed(new Runnable()
								{
                                    @Override
                                    public void run()
                                    {
                                            wManager.setWifiEnabled(true);
                                    }
                                }, 500);
                            }
                            else
                            {
                                // A null reply for any other step and status pair closes the
                                // screen with no message.
                                finish();
                            }
                            return;
                        }

                        // Only a response_value equal to "ok", ignoring case, moves the chain on.
                        // Any other value, or a missing one, goes to failAndClose.
                        responseValue = (String)dicProtocol.get("response_value");
                        if("ok".equalsIgnoreCase(responseValue))
                        {
                            // After step 0, "connect" goes straight to the scan, and every other
                            // status reads the current product id first.
                            if(stepLevel == 0)
                            {
                                if(status.equals("connect") == true)
                                {
                                    requestWiFiListFromScan(4);
                                }
                                else
                                {
                                    requestWiFiListFromScan(1);
                                }
                            }
                            else if(stepLevel == 1)
                            {
                                // "regist" and "changeDevice" go on to set the product id.
                                // "findid" and "changeID" skip straight to the join, which sends
                                // blank fields for them.
                                deviceId_OLD = (String)dicProtocol.get("data");
                                if(status.equals("regist") == true || status.equals("changeDevice") == true)
                                {
                                    requestWiFiListFromScan(2);
                                }
                                else
                                {
                                    if(status.equals("findid") == true || status.equals("changeID") == true)
                                    {
                                        selectedWiFi.put("ssid", "");
                                        selectedWiFi.put("password", "");
                                        requestWiFiListFromScan(6);
                                    }
                                }
                            }
                            else if(stepLevel == 2)
                            {
                                // After the set, the product id is read again at step 3 to compare
                                // with the old one.
                                if(status.equals("regist") == true || status.equals("changeDevice") == true)
                                {
                                    requestWiFiListFromScan(3);
                                }
                            }
                            else if(stepLevel == 3)
                            {
                                if(status.equals("regist") == true || status.equals("changeDevice") == true || status.equals("connect") == true)
                                {
                                    if(status.equals("regist") == true || status.equals("changeDevice") == true)
                                    {
                                        // If the id read back equals the old one, the chain
                                        // restarts once from step 0. A second equal read shows the
                                        // failure alert and leaves the screen open. Example:
                                        // scanCount goes from 0 to 1 on the first match, and the
                                        // second match alerts.
                                        deviceId_NEW = (String)dicProtocol.get("data");
                                        if(deviceId_NEW.equals(deviceId_OLD) == true)
                                        {
                                        	// The restart and the alert are posted only when the
                                        	// list exists. The return below ends this reply either
                                        	// way.
                                        	if(adapterList!=null)
                                        	APListActivity.this.runOnUiThread(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                                                    if(scanCount < 1){
                                                    	scanCount++;
                                                        requestWiFiListFromScan(0);
                                                    }else{
                                                    	alert(getString(R.string.popup_msg_wifi_result_fail));
                                                        adapterList.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        else if(status.equals("changeDevice"))
                                        {
                                            // For "changeDevice", a changed id goes straight to
                                            // the join, with the blank fields set when that
                                            // request is built.
                                            requestWiFiListFromScan(6);
                                            return;
                                        }
                                    }
                                	// A changed id for "regist", or any step 3 reply for
                                	// "connect", resets the scan counter and starts the scan.
                                	scanCount =0;
                                    requestWiFiListFromScan(4);
                                }
                            }
                            else if(stepLevel == 4)
                            {
                                // Only "regist" and "connect" read the scan results. Other
                                // statuses stop here.
                                if(status.equals("regist") == true || status.equals("connect") == true)
                                {
                                    requestWiFiListFromScan(5);
                                }
                            }
                            else if(stepLevel == 5)
                            {
                                ArrayList<LinkedTreeMap<String, String>> array = null;
                                Logs.e("data=--------------", ""+dicProtocol.get("data"));
                                // "data" must be an object whose "scan list" key holds an array of
                                // objects. Each entry's values must be JSON strings, because they
                                // are read as String and rssi goes through Integer.parseInt.
                                array = ((LinkedTreeMap<String, ArrayList<LinkedTreeMap<String, String>>>)dicProtocol.get("data")).get("scan list");
                                if(array!=null){
	                                for(LinkedTreeMap<String, String> item : array){
	                                    String ssid = item.get("ssid");
	                                    String bssid = item.get("bssid");
	                                    // An SSID with no character from this class, for example
	                                    // one written only in non-Latin letters, is skipped.
	                                    Pattern p = Pattern.compile(".*[a-zA-Z0-9`~!@#$%^&*()-=_+\\[\\]{}:;',./<>?\\\\|].*");
	                                    if(!p.matcher(ssid).matches())
	                                        continue;
	                                    // The first entry is added only if its SSID is not blank
	                                    // after trimming.
	                                    if(arrayWiFi.size()==0){
	                                        if(!"".equals(ssid.trim()))
	                                            arrayWiFi.add(item);
	                                    }else{
	                                        boolean newAPSSID = true;
	
	                                        // An entry matching on both ssid and bssid is not
	                                        // added again, and a stronger RSSI replaces the stored
	                                        // entry at the end of the list. Example: stored -70
	                                        // and new -60 means the new entry replaces the old
	                                        // one.
	                                        for(int i=0;i<arrayWiFi.size();i++)
	                                        {
	                                            LinkedTreeMap<String, String> objn = arrayWiFi.get(i);
	                                            String newssid = objn.get("ssid");
	                                            String newbssid = objn.get("bssid");
	                                            if(newssid.equals(ssid) && newbssid.equals(bssid))
	                                            {
	                                                newAPSSID = false;
	
	                                                int rssi_old = Integer.parseInt(objn.get("rssi"));
	                                                int rssi_new = Integer.parseInt(item.get("rssi"));
	
	                                                if(rssi_new > rssi_old)
	                                                {
	                                                    if (!"".equals(ssid.trim())){
		                                                    arrayWiFi.remove(i);
		                                                    arrayWiFi.add(item);
	                                                    }
	                                                }
	                                            }
	                                        }
	
	                                        // No match was found, so the entry is added if its
	                                        // SSID is not blank.
	                                        if(newAPSSID == true){
	                                            if (!"".equals(ssid.trim()))
	                                                arrayWiFi.add(item);
	                                        }
	                                    }
	
	                                }
                                }
                                // An empty result triggers one more scan from step 4. After that,
                                // the list is sorted and shown, even if it is still empty.
                                if(arrayWiFi.size()==0&&scanCount < 1){
                            		scanCount++;
                            		requestWiFiListFromScan(4);
                            	}else{
	                                if(arrayWiFi.size()>0)
	                                {
	                                    // Strongest signal first, as ordered by comparator.
	                                    Collections.sort(arrayWiFi, comparator);
	                                }
	                                if(adapterList!=null)
	                                APListActivity.this.runOnUiThread(new Runnable()
	                                {
	                                    public void run()
	                                    {
	                                        // The adapter receives a copy, so later changes to
	                                        // arrayWiFi do not show until this runs again.
	                                        adapterList.setScanResults(new ArrayList<>(arrayWiFi));
	                                        adapterList.notifyDataSetChanged();
	                                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
	                                    }
	                                });
                            	}
                            }
                            else
                            {
                                // Reached by the "ok" reply to the join step, and by any step
                                // above 6.
                                APListActivity.this.m_CommonHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                                    }
                                });
                                String deviceId = deviceId_NEW;

                                if(status.equals("regist") == true || status.equals("changeDevice") == true)
                                {
                                	deviceId = deviceId_NEW;
                                }
                                else
                                {
                                    if(status.equals("findid") == true || status.equals("changeID") == true)
                                    {
                                    	deviceId = deviceId_OLD;
                                    }
                                }
								
								// The id is trimmed and its quotes removed before the length
								// check. Example: "\"ABCDEFGHIJKLMNOP\"" becomes 16 characters and
								// passes.
								deviceId = deviceId.trim();
								
								if(deviceId.contains("\""))
								{
									deviceId = deviceId.replace("\"", "");
								}

								// Same rule as for a null reply: "connect" always passes, and
								// other statuses need an id of exactly 16 characters.
								if(status.equals("connect") == true || (deviceId != null)&&(deviceId.trim().length()==16))
								{
									MyGlobals.DEVICE_ID = (status.equals("connect") == false ? deviceId.trim() : "WiFi setting done.");

									if(status.equals("regist") == true || status.equals("connect") == true)
									{
										finish();
									}
									else
									{
										finish();
									}
								}
								else
								{
									APListActivity.this.m_CommonHandler.post(new Runnable()
									{
										public void run()
										{
											m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
											
											Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_deviceid_error, Toast.LENGTH_LONG).show();
											finish();
										}
									});
								}

								// Wi-Fi is switched off and back on 500 ms later, after both the
								// success and the error outcome.
								final WifiManager wifiMan = (WifiManager)APListActivity.this.getSystemService(Context.WIFI_SERVICE);
								wifiMan.setWifiEnabled(false);
								m_CommonHandler.postDelayed(new Runnable(){
									@Override
									public void run() {
										wifiMan.setWifiEnabled(true);
									}
								}, 500);
                            }
                        }
                        else
                        {
                            // A reply that parsed but is not "ok".
                            APListActivity.this.m_CommonHandler.post(failAndClose);
                        }
                    }
                    
        });
    }
    
    
    /**
     * Ends the progress, says the set-up failed and closes the list.
     */
    private final Runnable failAndClose = new Runnable()
    {
        // Runs after an HTTP error, a non-ok reply or exhausted retries.
        public void run()
        {
            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
            Toast.makeText(APListActivity.this, R.string.popup_msg_wifi_result_fail, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /******************************************************************************************
     *  @onDestroy
     * @see android.app.Activity#onDestroy()
     ******************************************************************************************/
    @Override
    protected void onDestroy()
    {
        // Matches the condition that registered the receiver, so it is never unregistered when it
        // was not registered.
        if(!(this instanceof WiFiListActivity))
            unregisterReceiver(appReceiver);
        super.onDestroy();
    }
    
    /******************************************************************************************
     *  OnItemClickListener
     ******************************************************************************************/
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @SuppressLint("DefaultLocale")
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id)
        {
            // The row position indexes arrayWiFi directly, which assumes its order still matches
            // the copy the adapter last received.
            selectedWiFi = arrayWiFi.get(position);

            String ssid = selectedWiFi.get("ssid");
            String bssid = selectedWiFi.get("bssid");
            String ch = selectedWiFi.get("ch");
            String rssi = selectedWiFi.get("rssi");
            String security = selectedWiFi.get("security");
            String pairwise = selectedWiFi.get("pairwise");
            String group = selectedWiFi.get("group");
            String wps = selectedWiFi.get("wps");
            String mode = selectedWiFi.get("mode");

            // Keys missing from the entry appear as "null" in the dialog text.
            final String message = String.format("SSID : %s\nBSSID : %s\nCH : %s\nRSSI : %s\nSECURITY : %s\nPAIRWISE : %s\nGROUP : %s\nWPS : %s\nMODE : %s",
                    ssid, bssid, ch, rssi, security, pairwise, group, wps, mode);

            AlertDialog.Builder alert = Utils.getOSDefaultDialog(APListActivity.this);
            alert.setTitle(R.string.agree_alert);
            alert.setMessage(message);

            boolean isOpened_ = false;
            
            // A security value containing "OPEN", in any case, needs no password. Any other value,
            // including a missing one, gets a masked password field.
            if(security != null && security.toUpperCase().contains("OPEN"))
            {
                isOpened_ = true;
            }
            else
            {
            	// Converts 20 dp to pixels for the side margins. Example: at density 3.0 this
            	// gives 60 px.
            	int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, APListActivity.this.getResources().getDisplayMetrics());
                LinearLayout layout = new LinearLayout(APListActivity.this);
                input = new EditText(APListActivity.this); 
                input.setHint(R.string.txt_name_wifi_pw);
                input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                layout.addView(input);
                
                // After addView, the field carries LinearLayout parameters generated by the
                // layout, which is why this cast holds.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)input.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.leftMargin = px;
                params.rightMargin = px;
                input.setLayoutParams(params);
                
                alert.setView(layout);
                isOpened_ = false;
            }
            
            // An open network shows no password field
            final EditText edit = isOpened_ ? null : input;
            // Final copies let the button listener know whether a password is expected.
            final boolean isOpened = isOpened_;
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// An empty password shows a toast and sends nothing. The builder's button
                	// still closes the dialog, so the user must tap the row again.
                	if(edit != null && edit.getText().length() <= 0){
	                	Toast.makeText(APListActivity.this, getString(R.string.find_pw), Toast.LENGTH_SHORT).show();
	                	return;
                	}
    				
					// Sends handler message 2, then the join goes out after 100 ms with the
					// password stored in selectedWiFi.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
                    if(isOpened)
                    {
                        selectedWiFi.put("password", "");
                        requestWiFiListFromScan(6);
                    }
                    else if(edit != null)
                    {
                        String value = edit.getText().toString();

                        if(value!=null && value.length()>0)
                        {
                            selectedWiFi.put("password", value);
                            requestWiFiListFromScan(6);
                        }
                        else
                        {
                            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                            Toast.makeText(APListActivity.this, R.string.loginMain_no_pw, Toast.LENGTH_LONG).show();
                            finish();
                        }
			
                    }
                }
            });

            alert.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
			// Only the two buttons can close the dialog. Back and outside taps cannot.
			alert.setCancelable(false);
				alert.show();
        }
    };
    
    /******************************************************************************************
     *  comparator  
     ******************************************************************************************/
    private static final Comparator<LinkedTreeMap<String, String>> comparator = new Comparator<LinkedTreeMap<String, String>>()
    {
        public int compare(LinkedTreeMap<String, String> map1, LinkedTreeMap<String, String> map2)
        {
            // Sorts in descending RSSI order, so -50 comes before -70. Any non-numeric rssi
            // throws.
            return Integer.compare(Integer.parseInt(map2.get("rssi")), Integer.parseInt(map1.get("rssi")));
        }
    };

    /******************************************************************************************
     *  CustomAdapter  
     ******************************************************************************************/
    public class CustomAdapter extends ArrayAdapter<LinkedTreeMap<String, String>>
    {
        /**
         * The base ArrayAdapter gets a null list, so the row count comes only from mScanResults
         * through the overridden getCount.
         */
        private Context mContext = null;
        private ArrayList<LinkedTreeMap<String, String>> mScanResults = null;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<LinkedTreeMap<String, String>> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mScanResults = objects;
        }

        /**
         * Only swaps the reference. The caller must call notifyDataSetChanged afterwards.
         */
        public  void setScanResults(ArrayList<LinkedTreeMap<String, String>> scanResults){
            mScanResults = scanResults;
        }

        @Override
        public int getCount()
        {
            return (mScanResults==null ? 0 : mScanResults.size());
        }

        @SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call, and convertView is not reused.
            LinkedTreeMap<String, String> map = mScanResults.get(position);

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.wifilist_row, null);

            String ssid = map.get("ssid");
            // rssi is parsed before the SSID null check, so every entry needs a numeric rssi.
            int rssi = Integer.parseInt(map.get("rssi"));

            if(ssid!=null)
            {
                TextView tx = v.findViewById(R.id.mainlist_row_name);
                tx.setText(ssid);

                ImageView iv = v.findViewById(R.id.mainlist_row_image);
                // Signal icon bands: -55 and above, -65 to -56, -75 to -66, -85 to -76, and below
                // -85. Example: -60 shows wifi_2, and -90 shows wifi_5.
                if(rssi >= -55){
                    iv.setImageResource(R.drawable.wifi_1);
                }else if(rssi >= -65 && rssi < -55) {
                    iv.setImageResource(R.drawable.wifi_2);
                }else if(rssi >= -75 && rssi < -65) {
                    iv.setImageResource(R.drawable.wifi_3);
                }else if(rssi >= -85 && rssi < -75) {
                    iv.setImageResource(R.drawable.wifi_4);
                }else {
                    iv.setImageResource(R.drawable.wifi_5);
                }
            }

            return v;
        }
    }
    
    /******************************************************************************************
     * @appReceiver
     ******************************************************************************************/
    public final BroadcastReceiver appReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                boolean isWiFiDisabled = false;
                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

                if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
                {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    String ssid = connectionInfo.getSSID();
                    if (ssid == null)
                        ssid = "";
                    // Android reports SSIDs wrapped in quotes, so they are removed before
                    // comparing with selectedSSID.
                    ssid = ssid.replaceAll("\"", "");
                    Logs.e(TAG, ssid);
                    // Any mismatch counts as lost, including an unknown SSID or a null
                    // selectedSSID.
                    isWiFiDisabled = (ssid.equals(selectedSSID) == false ? true : false);
                }
                else if (wifiManager.isWifiEnabled() == true)
                {
                    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(connectivityManager != null)
                    {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        // No active network, or one that is not available, counts as lost.
                        if(networkInfo == null || networkInfo.isAvailable() == false)
                        {
                            isWiFiDisabled = true;
                        }
                        else
                        {
                            // An active network that is not Wi-Fi leaves the flag false.
                            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            {
                                if(networkInfo.getState() != NetworkInfo.State.CONNECTED)
                                {
                                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                                    String ssid = connectionInfo.getSSID();
                                    if (ssid == null)
                                        ssid = "";
                                    ssid = ssid.replaceAll("\"", "");
                                    Logs.e(TAG, ssid);
                                    isWiFiDisabled = (ssid.equals(selectedSSID) == false ? true : false);
                                }
                                else
                                {
                                    isWiFiDisabled = false;
                                }
                            }
                        }
                    }
                }

                // Ignored during the join step, when the code itself switches Wi-Fi off and on.
                if(isWiFiDisabled == true && stepLevel!=6)
                {
                	m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                    Toast.makeText(APListActivity.this, R.string.rc_not_apmode_chcek_rc_status, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };
	
}

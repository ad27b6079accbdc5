/*
 * Combines an Application subclass with process-wide static state: timing and status values, login
 * and device identifiers, test switches and command strings. getInstance creates one shared object
 * on first use under the class lock. That object carries the instance fields, such as the home
 * state listener.
 */
package com.kd.SmartTokRus.common;

import android.app.Application;

import com.kd.SmartTokRus.server.HomeStates;

public class MyGlobals extends Application {
	
	public final String PUSH_CODE_NOTICE = "011-19010";
	public final String PUSH_CODE_NOTICE_MSG = "011-19011";

	/**
	 * Charset names in the form Java's String and Charset APIs accept.
	 */
	public static final String EUC_KR = "euc-kr";
	public static final String UTF8 = "utf-8";

    public static long startTime;
	public static long endTime;
	public static String status = "";
	public static boolean useFlag = false;
	public static String DEVICE_ID = null;
    public static String ID2 = null;
    public static String PW2 = null;

    /**
     * Compile-time false, so code that tests these flags sees a fixed value that cannot be
     * switched at run time.
     */
    public static final boolean TESTSERVER = false;
    public static final boolean TEST_CRC = false;
    public static final String TESTSERVER_IP = "203.0.113.10";

	private Boolean useFg = false;
	public String PUSH_SMARTPHONE_ID = null;
	public HomeStates.HomeStateListener homeState;

	public void setHomeStateData(HomeStates.HomeStateListener homeState){
		this.homeState = homeState;
	}
	public HomeStates.HomeStateListener getHomeStateData(){
		return this.homeState;
	}

	private static MyGlobals instance = null; 
	
	public static synchronized MyGlobals getInstance() { 
	    if(null == instance) { 
	      instance = new MyGlobals(); 
	    } 
	    return instance; 
	} 
	
	/**
	 * Resets only the status and the two timestamps; useFlag and the identifiers keep their
	 * values.
	 */
	public static void delayValueClear(){
		status = "";
		startTime = 0;
		endTime = 0;
	}

	public static final String PREFS_FILE = "KdPrefsFile";
	public static final String PREFS_PUSH = "Push";

    public static final String INC_CMD_VALID = "validproduct";
    public static final String INC_CMD_SCAN = "scan";

    public static final String INC_CMD_JOIN = "join";
    public static final String INC_CMD_DEVICEID = "productid";

    public static final String INC_VALUE_GET = "get";
    public static final String INC_VALUE_SET = "set";

    public static final String WIFI_STATUS = "status";
    public static final String WIFI_CONNECT = "connect";
    public static final String WIFI_REGIST = "regist";
    public static final String WIFI_FINDID = "findid";
    public static final String WIFI_CHANGEID = "changeID";
    public static final String WIFI_CHANGE_DEVICE = "changeDevice";

}

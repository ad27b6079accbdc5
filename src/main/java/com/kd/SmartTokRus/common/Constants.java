/*
 * Holds shared constants as static fields: integer result codes, string keys, tab tag names,
 * server base URLs, endpoint paths and broadcast action names. No logic runs here, and other
 * classes read these fields directly. Fields declared final are fixed at compile time. The ones
 * without final, such as the URLs and paths, can be reassigned at run time, and every reader then
 * sees the new value.
 */
package com.kd.SmartTokRus.common;

public class Constants {
    /**
     * Private and not final; Status copies this value once during class initialization, so a later
     * change to either field does not affect the other.
     */
    private static int SERVICE_CODE = 0x01;
    public static int Status = SERVICE_CODE;



    /**
     * Four distinct integer codes spaced by ten, so a returned code matches exactly one of these
     * cases.
     */
    public static final int INTRO_RESULT = 10;
    public static final int LOGIN_MY_COUPON_RESULT = 20;
    public static final int LOGIN_SETTING_RESULT = 30;
    public static final int LOGIN_POPUP_RESULT = 40;

    /**
     * Plain string names rather than data. Any code comparing against them depends on the exact
     * text, so changing one changes what it matches.
     */
    public static final String LOGIN_STATE = "loginState";
    public static final String AUTO_LOGIN = "autoLogin";
    public static final String ID = "id";
    public static final String PW = "pw";

    public static final String EncodingUserID="encodingUserid";

    /**
     * Tag strings, each distinct from every other tag in this class, so they can serve as separate
     * identifiers.
     */
    public static final String REGION_TAB = "region_tab";


    public static final String COUPON_TAB = "coupon_tab";

    public static final String	COUPON_MAP_TAB = "coupon_map_tab";
    public static final String	COUPON_INFO_TAB = "coupon_info_tab";
    public static final String	COUPON_DETAIL_TAB = "coupon_detail_tab";


    public static final String	MY_COUPON_TAB = "my_coupon_tab";
    public static final String	MY_COUPON_VIEW_TAB = "my_coupon_view_tab";
    public static final String	MY_COUPON_INFO_TAB = "my_coupon_info_tab";

    /**
     * The setting, heat, hot water and reserve tags share a common prefix, unlike the region and
     * coupon tags above.
     */
    public static final String SETTING_TAB = "remote_setting";
    public static final String SETTING_LOGIN_TAB = "remote_setting_login";

    public static final String SETTING_VERSION_TAB = "remote_setting_version";
    public static final String SETTING_HEAT_TAB = "remote_setting_heat";

    public static final String HEAT_TAB = "remote_heat";
    public static final String HOTWATER_TAB = "remote_hotwater";


    public static final String RESERVE_TAB = "remote_reserve";
    public static final String RESERVE_REPEAT_TAB = "remote_reserve_repeat";
    public static final String RESERVE_CIRCLE_TAB = "remote_reserve_circle";

     /**
      * Base URLs without a trailing slash. Every relative path below starts with a slash, so
      * appending one gives a single separator. SERVER_URL_NR40 and SERVER_URL_NR40F hold the same
      * value.
      */
     public static String SERVER_URL_MAIN = "https://main.backend.example";
     public static String SERVER_URL_NR35 = "http://stage.backend.example";
     public static String SERVER_URL_NR40 = "http://test.backend.example";

     public static String SERVER_URL_NR40F = "http://test.backend.example";

     public static final int NTIMER = 600000;
    /**
     * Complete URLs that already end in the same path that MOBILE_DIRECTION_URL holds on its own.
     */
    public static String SOCKET_INFO_URL_MAIN = "https://main.backend.example/mobile_direction.asp";
    public static String SOCKET_INFO_URL_NR35 = "http://test.backend.example/mobile_direction.asp";
    public static String SOCKET_INFO_URL_NR40 = "http://test.backend.example/mobile_direction.asp";
    public static String SOCKET_INFO_URL_NR40F = "http://test.backend.example/mobile_direction.asp";


    /**
     * A registered receiver only gets an intent whose action exactly equals one of its filter's
     * action strings, so the sender and the receiver must use the same constant.
     */
    public static final String	ACTION_APP_HEAT = "com.n_SmartTok.appheat";
    public static final String ACTION_APP_SETTING_HEAT = "com.n_SmartTok.appsettingheat";
    public static final String ACTION_APP_HOTWATER = "com.n_SmartTok.apphotwater";
    public static final String ACTION_APP_RESERVE = "com.n_SmartTok.appreserve";

    public static final String ACTION_APP_TIMEOUT = "com.n_SmartTok.apptimeout";
    public static final String ACTION_APP_FINISH = "com.n_SmartTok.appfinish";
    public static final String ACTION_APP_DIALOGCLOSE = "com.n_SmartTok.appdialogclose";
    public static final String ACTION_APP_MAINRETURN = "com.n_SmartTok.appmainreturn";
    public static final String ACTION_APP_GATEWAYRETURN = "com.n_SmartTok.appgatewayreturn";
    public static final String ACTION_APP_WIFICONNECT = "com.n_SmartTok.wificonnect";
    public static final String ACTION_APP_WIFISUCCESS = "com.n_SmartTok.wifisuccess";
    public static final String ACTION_APP_WIFIFAIL = "com.n_SmartTok.wififail";
    public static final String ACTION_APP_ERRORAPPEAR = "com.n_SmartTok.apperrorappear";
    public static final String ACTION_APP_NO_RESPONSE = "com.n_SomartTok.appnoresponse";


    /**
     * Relative paths that form a full address only once a base URL is prepended. INC_REQUEST_URL
     * is the exception, since it already holds a complete address.
     */
    public static String LOGIN_AUTH_URL				= "/mobile_authentication.asp";
    public static String JOIN_CHECK_URL				= "/mobile_join_check.asp";
	public static String JOIN_OUT_URL				= "/mobile_join_out.asp";
	public static String JOIN_OUT_SIMPLE				= "/mobile_join_out_simple.asp";
	public static String JOIN_UPDATE_URL			= "/mobile_userinfo_change.asp";
	public static String DEVICECHANGE_CHECK_URL		= "/mobile_deviceinfo_update.asp";
	public static String FINDID_CHECK_URL			= "/mobile_userinfo_find.asp";
	public static String FINDPW_CHECK_URL			= "/mobile_userinfo_update.asp";
	public static String INC_REQUEST_URL			= "http://192.168.43.1:80/process_data.json";
	
	public static String LOGIN_CHECK_URL			= "/mobile_login_check.asp";
	public static String MOBILE_DIRECTION_URL		= "/mobile_direction.asp";
	public static String GATEWAY_LIST_URL			= "/mobile_gateway_list.asp";
	public static String LOGOUT_URL							= "/mobile_logout.asp";
    public static String IOT_CHECK_URL							= "/mobile_business_query.asp";
    public static String IOT_UPDATE_URL							= "/mobile_business_link.asp";

	/**
	 * A complete address; the three paths after it begin with a slash and carry no host of their
	 * own.
	 */
	public static String SERVER_URL_FOR_AI			= "http://192.168.26.2:80/partnerApprovals";

	public static String IOT_FIND_URL_FOR_AI			= "/find";
	public static String IOT_UPDATE_URL_FOR_AI 			= "/update";
	public static String IOT_DELETE_URL_FOR_AI 			= "/delete";
	public static String GAS_AMOUNT_QUERY = "/mobile_gasinfo_query.asp";
	public static String GAS_AMOUNT_SAVED = "/mobile_gasinfo_update.asp";
	public static String WIDGET_URL								= "/mobile_widget_room_info.asp";
	public static String API_GMT_GET			= "/mobile_gmt_select.asp";
	public static String API_GMT_UPDATE			= "/mobile_gmt_update.asp";

    /**
     * Both push URLs hold the same value.
     */
    public static String PUSH_URL = "http://203.0.113.10:7002/api/PushDevice";
    public static String PUSH_URL2 = "http://203.0.113.10:7002/api/PushDevice";

}

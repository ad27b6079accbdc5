package com.kd.SmartTokRus.utils;

import android.util.Log;

/**
 * 
 * Handles logging
 * 
 */
public class Logs {

	

	/**
	 * getSimpleName yields "Logs", the tag used by every single-argument overload.
	 */
	private static final String TAG = Logs.class.getSimpleName();

	/**
	 * Public and mutable. Setting it false silences every method here at once, since each call
	 * checks it.
	 */
	public static boolean mIsEnabled = true;

	/**
	 * Debug verbose log
	 * 
	 * @param body
	 *            - message
	 */
	public static void v(String body) {
		
		if (mIsEnabled) {
			Log.v(TAG, makeLogBody(body));
		}
	}

	/**
	 * Debug verbose log
	 * 
	 * @param tag
	 *            - custom tag
	 * @param body
	 *            - message
	 */
	public static void v(String tag, String body) {
		
		if (mIsEnabled) {
			Log.v(tag, makeLogBody(body));
		}
	}

	/**
	 * Debug log
	 * 
	 * @param body
	 *            - message
	 */
	public static void d(String body) {
		if (mIsEnabled) {
			Log.d(TAG, makeLogBody(body));
		}
	}

	/**
	 * Debug log
	 * 
	 * @param tag
	 *            - custom tag
	 * @param body
	 *            - message
	 */
	public static void d(String tag, String body) {
		if (mIsEnabled) {
			Log.d(tag, makeLogBody(body));
		}
	}

	/**
	 * Error log
	 * 
	 * @param body
	 *            - message
	 */
	public static void e(String body) {
		if (mIsEnabled) {
			Log.e(TAG, makeLogBody(body));
		}
	}

	/**
	 * Error log
	 * 
	 * @param tag
	 *            - custom tag
	 * @param body
	 *            - message
	 */
	public static void e(String tag, String body) {
		if (mIsEnabled) {
			Log.e(tag, makeLogBody(body));
		}
	}

	/**
	 * Info log
	 * 
	 * @param body
	 *            - message
	 */
	public static void i(String body) {
		if (mIsEnabled) {
			Log.i(TAG, makeLogBody(body));
		}
	}

	/**
	 * Info log
	 * 
	 * @param tag
	 *            - custom tag
	 * @param body
	 *            - message
	 */
	public static void i(String tag, String body) {
		if (mIsEnabled) {
			Log.i(tag, makeLogBody(body));
		}
	}

	/**
	 * Every method passes its message through here. It returns the message unchanged, so a change
	 * here alters all output.
	 */
	private static String makeLogBody(String body) {
		return body;
	}

}

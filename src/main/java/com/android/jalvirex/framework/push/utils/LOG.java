/*
 * Wraps android.util.Log so each call prints only while the static DEBUG flag is true, which it is
 * not by default; the one-argument overloads log under TAG.
 */
package com.android.jalvirex.framework.push.utils;

import android.util.Log;

/**
 * this class is just for debug
 * 
 */
public class LOG {
	/**
	 * Public and non-final: setting it to true anywhere turns on output for every call through
	 * this class.
	 */
	public static boolean DEBUG = false;
	public static final String TAG = "TK_HQ_PUSH";
	
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}
	
	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}
}

/*
 * Forwards info and verbose messages to android.util.Log under the given tag.
 */
package com.galrovel.android.sdk.notify.uils;

import android.util.Log;

/**
 * 日志工具。
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}

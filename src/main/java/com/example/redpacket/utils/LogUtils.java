/*
 * Forwards a tag and a message to android.util.Log at error or info level.
 */
package com.example.redpacket.utils;

import android.util.Log;

public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

/*
 * Writes info-level lines only while the shared static switch isShowLog is true.
 */
package cn.com.brasarix.multiscreen.util;

import android.util.Log;

/**
 * Log output that a screen can switch off.
 */
public class LogUtils {

	public static boolean isShowLog = true;

	public static void i(String tag, String msg) {
		if (isShowLog) {
			Log.i(tag, msg);
		}
	}
}

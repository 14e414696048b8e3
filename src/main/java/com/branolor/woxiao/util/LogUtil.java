/*
 * Thin static wrapper over android.util.Log: each of the five level methods passes its tag and
 * message unchanged to Log.e, with no filtering or formatting.
 */
package com.branolor.woxiao.util;

import android.util.Log;

/**
 * 日志管理，所有级别都以 error 级别输出
 */
public final class LogUtil {

	public static final boolean isDebug = true;

	public static void v(String tag, String msg) {
		Log.e(tag, msg);
	}
	public static void d(String tag, String msg) {
		Log.e(tag, msg);
	}
	public static void i(String tag, String msg) {
		Log.e(tag, msg);
	}
	public static void w(String tag, String msg) {
		Log.e(tag, msg);
	}
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

}

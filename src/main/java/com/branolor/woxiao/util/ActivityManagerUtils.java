/*
 * Classifies the top activity of the most recent running task as this app's login screen, another
 * screen of this app, or an outside app, and separately checks whether it is the chat screen. Both
 * methods query ActivityManager for a single task and turn any exception into the "not ours"
 * answer.
 */
package com.branolor.woxiao.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

public class ActivityManagerUtils {
	/**
	 * Each state pairs its name string with a numeric code: NOTHING 0, LOGIN 1, MAIN 2.
	 */
	public enum ActivityStatus {
		ACTIVITY_LOGIN("ACTIVITY_LOGIN", 1),
		ACTIVITY_NOTHING("ACTIVITY_NOTHING", 0),
		ACTIVITY_MAIN("ACTIVITY_MAIN",2);

		private String	statuskeys;
		private int		status;

		ActivityStatus(String statuskeys, int type) {
			this.statuskeys = statuskeys;
			this.status = type;
		}

		public int getStatus() {
			return status;
		}

		public String getStatuskeys() {
			return statuskeys;
		}
	}

	// 获取程序当前运行的Activity
	public static ActivityStatus getActivityStatus(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, so an empty list makes get(0) throw and lands in the
			// catch.
			ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
			if (cn.getPackageName().equals("com.branolor.woxiao")) {
				if (cn.getClassName().equals("com.branolor.woxiao.ui.LoginActivity")) {
					return ActivityStatus.ACTIVITY_LOGIN;
				} else {
					return ActivityStatus.ACTIVITY_MAIN;
				}
			} else {
				return ActivityStatus.ACTIVITY_NOTHING;
			}
		} catch (Exception e) {
			return ActivityStatus.ACTIVITY_NOTHING;
		}
	}

	// 判断程序当前运行的Activity是否是消息主体
	public static boolean isChatActivity(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
			// Only the class name is compared, with no package check.
			if (cn.getClassName().equals("com.branolor.woxiao.ui.ChatActivity")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}

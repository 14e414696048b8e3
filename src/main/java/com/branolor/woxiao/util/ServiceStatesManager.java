/*
 * Asks the ActivityManager for up to 200 running services and reports whether one named
 * com.branolor.woxiao.CoreService is among them; startService launches whatever service class it
 * is given through an explicit Intent.
 */
package com.branolor.woxiao.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class ServiceStatesManager {

	
	// 检查服务是否在运行
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(200)) {
			if ("com.branolor.woxiao.CoreService".equals(service.service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/*开启服务*/
	public static void startService(Context mContext,Class<?> service){
		Intent intent = new Intent(mContext, service);
		mContext.startService(intent);
	}
	
	
}

/*
 * Holds a CPU wake lock and a Wi-Fi lock for the app through one shared instance. acquireWakeLock
 * creates and acquires each lock only when its field is null, so repeated calls before a release
 * do nothing. releaseWakeLock releases and clears each lock that is held.
 */
package com.branolor.woxiao.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class WakeLockManager {

	public static WakeLockManager instance;
	
	private Context mContext;
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    
    public WakeLockManager(Context mContext){
    	this.mContext = mContext;
    }
    
    /**
     * Double-checked lazy init keeps the first caller's context; the public constructor can still
     * create separate instances.
     */
    public static WakeLockManager getInstance(Context context) {
		// DCL
		if (instance == null) {
			synchronized (WakeLockManager.class) {
				if (instance == null) {
					instance = new WakeLockManager(context);
				}
			}
		}
		return instance;
	}

    /**
     * Keeps the CPU and the Wi-Fi connection awake.
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
        	LogUtil.d("WakeLockManager", "Acquiring wake lock");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // don't turn the screen on, just turn the CPU on
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            // Without reference counting, one release frees the lock however many times acquire
            // ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        if (wifiLock == null) {
        	//锁定wifi网路连接
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY | WifiManager.WIFI_MODE_FULL_HIGH_PERF, getClass().getCanonicalName());
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // Each lock is nulled only after its release, so a later acquireWakeLock creates and
        // acquires a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
        	LogUtil.d("WakeLockManager", "release wake lock");
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
    }
	
}

/*
 * Sorts the current connection into one of four integer codes. It asks ConnectivityManager for the
 * active network and, for mobile links only, also checks the radio subtype.
 */
package com.branolor.woxiao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 类描述：网络类型判断
 */
public class NetworkUtil {

    /**
     * 获取当前网络类型：0 无网络，1 WIFI(及有线)，2 慢速移动网络(2G)，3 快速移动网络(3G/4G)
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network, or one that is not yet connected, yields 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any non-mobile type, such as Wi-Fi or Ethernet, returns 1 without looking at the
        // subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Only the five listed older radio subtypes count as slow (2); every other subtype,
        // including unknown ones, falls through to 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            default:
                return 3;
        }
    }
}

/*
 * Event whose constructor stores one of the three status codes in the inherited what field.
 */
package com.branolor.woxiao.event;

public class NetworkEvent extends MyServerEvent {
	public static final int NOTNETWORK = 0;
	public static final int NETWORK_CONNECT = 1;
	public static final int NETWORK_COMPLETE = 2;

	public NetworkEvent(int what) {
		this.what = what;
	}
}

/*
 * Two callbacs: one receives an int network code, the other takes no arguments.
 */
package com.branolor.woxiao.event;

public interface MessagesFragmentListener {
	public void onNetWorkStatus(int network);

	public void onRefresh();
}

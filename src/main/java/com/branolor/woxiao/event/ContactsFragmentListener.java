/*
 * Single callback with no arguments, onRefresh, for implementers to react to.
 */
package com.branolor.woxiao.event;

public interface ContactsFragmentListener {
	public void onRefresh();
}

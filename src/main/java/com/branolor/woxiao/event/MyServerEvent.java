/*
 * Base event for the server event buses; a subclass or sender sets the public what code, which
 * handlers compare through getWhat.
 */
package com.branolor.woxiao.event;

public class MyServerEvent {
	/**
	 * Public and not set here, so it reads 0 until assigned.
	 */
	public int what;

	public int getWhat() {
		return what;
	}
}

/*
 * Event made of an int code, stored in the inherited what field, and an optional untyped payload
 * obj. The code values skip 5 to 7 and 10. The one-argument constructor leaves obj null. Receivers
 * must check what before casting obj, since the payload type is not fixed.
 */
package com.branolor.woxiao.event;

public class ServerEvent extends MyServerEvent {
	public static final int SERVER_LOGIN = 0;
	public static final int SERVER_CONNECT = 1;
	public static final int SERVER_EXIT = 2;
	public static final int SERVER_HOMEWORK = 3;
	public static final int SERVER_NOTICE = 4;
	/** 最新班级聊天记录 **/
	public static final int SERVER_CHAT = 8;
	/** 最新通讯录 */
	public static final int SERVER_CONTACTS = 9;
	/** 最新订阅 **/
	public static final int SERVER_SUBSCRIPTION = 11;
	/** 最新自定义消息 **/
	public static final int SERVER_CUSTOM_NOTICE = 12;
	/** 修改密码回应 **/
	public static final int SERVER_CHANGE_PASSWORD = 13;
	
	public Object obj;

	public ServerEvent(int what, Object obj) {
		this.what = what;
		this.obj = obj;
	}

	public ServerEvent(int what) {
		this.what = what;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}

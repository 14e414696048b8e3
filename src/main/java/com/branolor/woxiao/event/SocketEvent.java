/*
 * Event holding one of three socket state codes in the inherited what field, plus optional text
 * msg. The one-argument constructor leaves msg null.
 */
package com.branolor.woxiao.event;

public class SocketEvent extends MyServerEvent {
	public static final int SOCKETCONNECTED = 0;// 正常连接
	public static final int SOCKETDISCONNECT = 1;// 断开连接
	public static final int SOCKETEXCEPTION = 2;// 运行错误
	public String msg;

	public SocketEvent(int what) {
		this.what = what;
	}

	public SocketEvent(int what, String msg) {
		this.what = what;
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}

/*
 * Reads the push token response status from byte 12, right after the head.
 */
package com.branolor.woxiao.protocol;

public class Push_Token_Resp {
	private int status;
	/**报文头**/
	public PacketHead head;
	
	/**
	 * 构造
	 * @param packet
	 */
	public Push_Token_Resp(byte[] packet) {
		head = new PacketHead(packet);
		this.status = packet[12];
	}

	public int getStatus() {
		return status;
	}
	
}

/*
 * Reads the terminal ready response status from byte 12, so the packet must hold at least 13
 * bytes.
 */
package com.branolor.woxiao.protocol;

public class TerminalReadied_Resp {
	private int status;
	/**报文头**/
	public PacketHead head;
	/**
	 * 构造
	 * @param packet
	 */
	public TerminalReadied_Resp(byte[] packet) {
		head = new PacketHead(packet);
		this.status = packet[12];
	}
	public int getStatus() {
		return status;
	}
}

/*
 * Decodes the login response from a received byte array at fixed offsets after the 12-byte head.
 * The fixed part ends at byte 75, and an error message is read only when the head declares a
 * longer packet.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;

import java.io.Serializable;

/**
 * 登录响应报文
 *
 */
public class Login_Resp implements Serializable {
	private int sequenceID;
	/**报文头**/
	public PacketHead head;
	private int status;
	private int userID;
	private String session_Key;
	private int redirect;
	private String redirect_IP;
	private int redirect_Port;
	private int min_Version;
	private int err_msg_length;
	private String err_msg;
	
	/**
	 * 根据二进制报文构造
	 * @param packet
	 */
	public Login_Resp(byte[] packet) {
		this.head = new PacketHead(packet);
		this.sequenceID = head.getSequenceID();
		// Java bytes are signed, so a status byte of 200 reads as -56.
		status = packet[12];
		userID = BitConverter.bytes2Int(packet, 13);
		// Bytes 17 to 52 are decoded with the platform default charset and are not trimmed.
		session_Key = new String(packet, 17, 36);
		redirect = packet[53];
		redirect_IP = new String(packet, 54, 15);
		redirect_Port = BitConverter.bytes2Shost(packet, 69);
		min_Version = BitConverter.bytes2Int(packet, 71);
		// The error length sits at bytes 75 to 78 and its text starts at 79. Otherwise err_msg
		// stays null.
		if(head.getPacketLength() > 75){//如果有错误消息内容
			err_msg_length = BitConverter.bytes2Int(packet, 75);
			err_msg = new String(packet, 79, err_msg_length);
		}
	}
	public int getSequenceID() {
		return sequenceID;
	}
	
	public PacketHead getHead() {
		return head;
	}

	public int getStatus() {
		return status;
	}

	public int getUserID() {
		return userID;
	}

	public String getSession_Key() {
		return session_Key;
	}

	public int getRedirect() {
		return redirect;
	}

	public String getRedirect_IP() {
		return redirect_IP;
	}

	public int getRedirect_Port() {
		return redirect_Port;
	}

	public int getMin_Version() {
		return min_Version;
	}

	public String getErr_msg() {
		return err_msg;
	}
}

/*
 * Builds the 21-byte notice response with command 20: the head, the 8 message ID bytes as passed
 * in, and one status byte.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BytesConcat;

/**
 * 通知消息响应报文
 *
 */
public class Notice_Resp {
	/**报文头**/
	public PacketHead head;
	private long msg_ID;
	private byte[] msgIDBytes = new byte[8];
	private int status;
	
	
	public Notice_Resp(byte[] msgIDBytes, int status, int sequenceID){
		this.msgIDBytes = msgIDBytes;
		this.status = status;
		// Body length 9 is the 8 ID bytes plus 1 status byte. The sequence ID is supplied by the
		// caller instead of taken from Sequence.
		head = new PacketHead(9, 20, sequenceID);
	}
	
	/**
	 * 获取二进制报文
	 * @return
	 */
	public byte[] getBytes(){
		BytesConcat concat = new BytesConcat(head.getPacketLength());
		concat.Concat(head.getBytes(), head.getBaseLength());
		concat.Concat(msgIDBytes, 8);
		// Only the low 8 bits of status are sent.
		concat.Concat(new byte[]{(byte) status}, 1);
		return concat.getBytes();
	}
	
	public long getMsg_ID() {
		return msg_ID;
	}
	public void setMsg_ID(long msg_ID) {
		this.msg_ID = msg_ID;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public byte[] getMsgIDBytes() {
		return msgIDBytes;
	}
	public void setMsgIDBytes(byte[] msgIDBytes) {
		this.msgIDBytes = msgIDBytes;
	}
}

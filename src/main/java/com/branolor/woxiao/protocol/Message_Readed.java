/*
 * Builds a 21-byte packet with command 68: the 12-byte head, the 8-byte message ID and one byte of
 * message type.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;
import com.branolor.woxiao.util.BytesConcat;

public class Message_Readed {
	private long msg_ID;
	private int messageType;
	/**报文头**/
	public PacketHead head;
	
	/**
	 * 
	 * @param msg_ID
	 * @param messageType
	 * @param sequenceID
	 */
	public Message_Readed(long msg_ID, int messageType, int sequenceID) {
		this.msg_ID = msg_ID;
		this.messageType = messageType;
		// Body length 9 is the 8-byte ID plus 1 type byte. The sequence ID comes from the caller,
		// not from Sequence.
		head = new PacketHead(9, 68, sequenceID);
	}
	
	public byte[] getBytes() {
		BytesConcat concat = new BytesConcat(head.getPacketLength());
		concat.Concat(head.getBytes(), head.getBaseLength());
		concat.Concat(BitConverter.long2Bytes(msg_ID), 8);
		// Only the low 8 bits of messageType are sent.
		concat.Concat(new byte[]{(byte) messageType}, 1);
		
		return concat.getBytes();
	}
	
	public PacketHead getHead() {
		return head;
	}
	public void setHead(PacketHead head) {
		this.head = head;
	}
	public long getMsg_ID() {
		return msg_ID;
	}
	public void setMsg_ID(long msg_ID) {
		this.msg_ID = msg_ID;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

}

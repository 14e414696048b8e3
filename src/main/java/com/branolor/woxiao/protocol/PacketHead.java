/*
 * Holds the 12-byte header used by every packet here: a 4-byte total length, a 4-byte command ID
 * and a 4-byte sequence ID, in that order. Outgoing packets build it from a body length, incoming
 * ones parse it from the first 12 bytes, and getBytes writes the stored byte arrays back out.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;
import com.branolor.woxiao.util.BytesConcat;

/**
 * 报文头
 * 
 */
public class PacketHead {
	/**报文头基本长度(构造报文时使用)**/
	public static int BaseLength = 12;
	/**报文头基本长度**/
	private final int baseLength = 12;
	/**报文长度**/
	private int packetLength = 0;
	/**命令**/
	private int commandID = 0;
	/**序列号**/
	private int sequenceID = 0;
	/**报文长度字节流**/
	private byte[] packetlengthData = new byte[4];
	/**命令字节流**/
	private byte[] commandData = new byte[4];
	/**序列号字节流**/
	private byte[] sequenceIDData = new byte[4];

	/**
	 * 构造
	 * @param bodyLength 报文主体长度 
	 * @param commandID 命令
	 * @param sequenceID 序列号
	 */
	public PacketHead(int bodyLength, int commandID, int sequenceID) {
		// The length includes the header, so a 48-byte login body gives 60. The static BaseLength
		// is used here, while getBaseLength returns the final instance field.
		this.packetLength = BaseLength + bodyLength;//报文头固定的12个字节 + 报文主体长度
		this.commandID = commandID;
		this.sequenceID = sequenceID;
		
		packetlengthData = BitConverter.int2Bytes(packetLength);//报文长度转换成4字节数组
		commandData = BitConverter.int2Bytes(commandID);
		sequenceIDData = BitConverter.int2Bytes(sequenceID);
	}
	
	/**
	 * 构造
	 * @param data 二进制报文
	 */
	public PacketHead(byte[] data) {
		// A buffer shorter than 12 bytes leaves every field at 0.
		if (data.length >= baseLength) {
			System.arraycopy(data, 0, packetlengthData, 0, 4);//拷贝报文长度的字节流
			System.arraycopy(data, 4, commandData, 0, 4);
			System.arraycopy(data, 8, sequenceIDData, 0, 4);
			
			packetLength = BitConverter.bytes2Int(packetlengthData, 0);//字节流转换成报文长度
			commandID = BitConverter.bytes2Int(commandData, 0);
			sequenceID = BitConverter.bytes2Int(sequenceIDData, 0);
		}
	}
	
	public int getPacketLength() {
		return packetLength;
	}

	public int getCommandID() {
		return commandID;
	}

	public int getSequenceID() {
		return sequenceID;
	}
	
	/**
	 * 报文头长度 12个字节
	 * @return
	 */
	public int getBaseLength(){
		return baseLength;
	}

	/**
	 * 验证完整整个报文是否已经到达数据
	 * 
	 * @param data用来验证的数据流.
	 * @return 如果报文完整且长度不超过1024,返回true,否则false.
	 */
	public static boolean PacketValidate(byte[] data) {
		int packetLength = BitConverter.bytes2Int(data, 0);
		// The declared length is read from the first 4 bytes. A buffer shorter than that length is
		// not yet complete.
		if (data.length < packetLength)
			return false;
		// A complete packet still fails when it declares more than 1024 bytes.
		return packetLength <= 1024;
	}

	
	public byte[] getBytes() {
		BytesConcat bytesConcat = new BytesConcat(this.getBaseLength());
		bytesConcat.Concat(packetlengthData, 4);
		bytesConcat.Concat(commandData, 4);
		bytesConcat.Concat(sequenceIDData, 4);

		return bytesConcat.getBytes();
	}
}

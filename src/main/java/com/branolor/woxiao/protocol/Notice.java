/*
 * Parses a received notice packet in one pass through the constructor. Each offset is the head
 * length plus the widths of all earlier fields, so the message text and, when flagged, the image
 * IDs shift everything after them. The format byte picks the charset for the sender name, the
 * message and the extension text.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;

/**
 * 通知消息报文
 *
 */
public class Notice {

	/**报文头**/
	public PacketHead head;
	private int sequenceID;
	/**消息ID**/
	private long MSG_ID;
	/**消息ID字节流**/
	private byte[] msgIDBytes = new byte[8];
	/**消息格式**/
	private MsgFMTdeclare.MessageFormate MSG_FMT;
	/**发布者名称**/
	private String send_UserName;
	/**消息体长度**/
	private int MSG_length;
	/**消息**/
	private String MSG;
	/**通知发布时间**/
	private String sDate;
	/**扩充域标志**/
	private String ext_flag;
	/**图片附件ID串长度**/
	private int imageIDs_length;
	/**图片附件ID**/
	private String imageIDs;
	/**保留**/
	private String reserve;
	/**扩展信息长度**/
	private int extension_length;
	/**扩展信息**/
	private String extension;
	
	public Notice(byte[] bytes){
		head = new PacketHead(bytes);
		sequenceID = head.getSequenceID();
		MSG_ID = BitConverter.bytes2Long(bytes, head.getBaseLength());
		// The raw 8 ID bytes are kept as well as the decoded long; getMsgIDBytes returns them in
		// the form Notice_Resp's constructor accepts.
		System.arraycopy(bytes, head.getBaseLength(), msgIDBytes, 0, 8);
		// Format values outside 0 to 3, negative bytes included, fall back to ASCII.
		MSG_FMT = MsgFMTdeclare.MessageFormate.getMessageFormate(bytes[head.getBaseLength() + 8]);
		send_UserName = new String(bytes, head.getBaseLength() + 8 + 1, 40, MSG_FMT.getCharset()).trim();
		MSG_length = BitConverter.bytes2Int(bytes, head.getBaseLength() + 8 + 1 + 40);
		MSG = new String(bytes, head.getBaseLength() + 8 + 1 + 40 + 4, MSG_length, MSG_FMT.getCharset()).trim();
		// With MSG_length 10, the 17-byte date starts at 12 + 8 + 1 + 40 + 4 + 10 = 75 and the
		// 8-byte flag starts at 92.
		sDate = new String(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length, 17).trim();
		ext_flag = new String(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length + 17, 8);
		// Image IDs are read only for the flag text "10000000". The 4-byte image length slot is
		// skipped in both branches, so reserve follows it either way.
		if("10000000".equals(ext_flag)){
			imageIDs_length = BitConverter.bytes2Int(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length + 17 + 8);
			imageIDs = new String(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length + 17 + 8 + 4, imageIDs_length);
			reserve = new String(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length + 17 + 8 + 4 +imageIDs_length, 8);
		}else {
			imageIDs_length = 0;
			imageIDs = "";
			reserve = new String(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length + 17 + 8 + 4 +imageIDs_length, 8);
		}
		extension_length = BitConverter.bytes2Int(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length + 17 + 8 + 4 +imageIDs_length + 8);
		// trim strips leading and trailing spaces and control characters such as NUL.
		extension = new String(bytes, head.getBaseLength() + 8 + 1 + 40 + 4 + MSG_length + 17 + 8 + 4 +imageIDs_length + 8 + 4, extension_length, MSG_FMT.getCharset()).trim();
	}

	public int getSequenceID() {
		return sequenceID;
	}

	public long getMSG_ID() {
		return MSG_ID;
	}

	public String getMSG() {
		return MSG;
	}
	
	public String getSend_UserName() {
		return send_UserName;
	}

	public String getsDate() {
		return sDate;
	}

	public String getReserve() {
		return reserve;
	}

	public byte[] getMsgIDBytes() {
		return msgIDBytes;
	}
	public void setMsgIDBytes(byte[] msgIDBytes) {
		this.msgIDBytes = msgIDBytes;
	}

	public String getImageIDs() {
		return imageIDs;
	}

	
	public int getExtension_length() {
		return extension_length;
	}

	public String getExtension() {
		return extension;
	}
}

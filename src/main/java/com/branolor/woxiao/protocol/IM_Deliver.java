/*
 * Parses a delivered instant message in the constructor, computing each offset as the head length
 * plus the widths of the fields before it. A send type of 0 decodes the content as text, using the
 * charset chosen by the format byte, and trims it. A send type of 1 copies the content as raw
 * image bytes and also reads a 36-byte image ID after the reserve field. The date and reserve are
 * always read as ASCII and trimmed. Any other send type leaves both msg and imageMSG null, but
 * still skips msg_Length bytes to find the date.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;

public class IM_Deliver {
    private PacketHead head;

    // 消息标识
    private long msg_ID;
    private byte[] msgIDBytes = new byte[8];
    // 源目标类型
    private int sourceType; 
    // 目标类型
    private int targetType; 
    // 消息发送方区别标识
    private int msg_SendType; 
    // 消息发送方的用户标识
    private int from_UserID; 
    // 消息接收方的用户标识
    private int target_UserID; 
    // 消息格式
    private MsgFMTdeclare.MessageFormate msg_Fmt; 
    // 消息长度
    private int msg_Length;
    // 消息内容
    private String msg;
    // 图片消息内容
    private byte[] imageMSG;
    // 图片ID
    private String imageID;
    // 发送时间
    private String sDate; 
    // 保留标识
    private String reserve;

    public IM_Deliver(byte[] message) {
        head = new PacketHead(message);

        // The 8 ID bytes are both decoded into msg_ID and copied raw into msgIDBytes, which is the
        // form IM_Deliver_Resp takes back.
        msg_ID = BitConverter.bytes2Long(message, head.getBaseLength());
        System.arraycopy(message, head.getBaseLength(), msgIDBytes, 0, 8);

        // These one-byte fields are signed, so values above 127 read as negative ints.
        sourceType = message[head.getBaseLength() + 8]; // 源目标类型
        targetType = message[head.getBaseLength() + 8 + 1]; // 目标类型

        msg_SendType = message[head.getBaseLength() + 8 + 1 + 1]; // 消息发送方区别标识
        from_UserID = BitConverter.bytes2Int(message, head.getBaseLength() + 8 + 1 + 1 + 1); // 消息发送方的用户标识

        target_UserID = BitConverter.bytes2Int(message, head.getBaseLength() + 8 + 1 + 1 + 1 + 4); // 消息接收方的用户标识

        // The format code sits at base + 19, after the 8-byte ID, three single bytes and two
        // 4-byte user IDs.
        msg_Fmt = MsgFMTdeclare.MessageFormate
                .getMessageFormate(message[head.getBaseLength() + 8 + 1 + 1 + 1 + 4 + 4]);
        // msg_Length sits at base + 20, and the content begins 4 bytes later at base + 24.
        msg_Length = BitConverter
                .bytes2Int(message, head.getBaseLength() + 8 + 1 + 1 + 1 + 4 + 4 + 1);
        if (msg_SendType == 0) {
            // 文本消息
            msg = new String(message, head.getBaseLength() + 8 + 1 + 1 + 1 + 4 + 4 + 1 + 4,
                    msg_Length, msg_Fmt.getCharset()).trim();
        } else if (msg_SendType == 1) {
            // 图片消息
            imageMSG = new byte[msg_Length];
            // The image bytes are copied rather than decoded, so imageMSG holds exactly msg_Length
            // bytes.
            System.arraycopy(message, head.getBaseLength() + 8 + 1 + 1 + 1 + 4 + 4 + 1 + 4, imageMSG,
                    0, msg_Length);
        }

        // Worked offsets with a 12-byte head and msg_Length 10: the content spans 36 to 45, the
        // date 46 to 62, the reserve 63 to 70, and for images the ID 71 to 106.
        sDate = new String(message, head.getBaseLength() + 8 + 1 + 1 + 1 + 4 + 4 + 1 + 4
                + msg_Length, 17, MsgFMTdeclare.MessageFormate.ASCII.getCharset()).trim();

        // String.trim drops leading and trailing characters up to and including the space, NUL
        // bytes among them, so zero-filled padding does not appear in reserve or sDate.
        reserve = new String(message, head.getBaseLength() + 8 + 1 + 1 + 1 + 4 + 4 + 1 + 4
                + msg_Length + 17, 8, MsgFMTdeclare.MessageFormate.ASCII.getCharset()).trim();
        // 如果为图片需多处理一部分
        if (msg_SendType == 1) {
            // Only image messages read these extra 36 bytes, so an image packet must be 36 bytes
            // longer than a text one with the same content length.
            imageID = new String(message, head.getBaseLength() + 8 + 1 + 1 + 1 + 4 + 4 + 1 + 4
                    + msg_Length + 17 + 8, 36, MsgFMTdeclare.MessageFormate.ASCII.getCharset()).trim();
        }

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

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getMsg_SendType() {
        return msg_SendType;
    }

    public void setMsg_SendType(int msg_SendType) {
        this.msg_SendType = msg_SendType;
    }

    public int getFrom_UserID() {
        return from_UserID;
    }

    public void setFrom_UserID(int from_UserID) {
        this.from_UserID = from_UserID;
    }

    public MsgFMTdeclare.MessageFormate getMsg_Fmt() {
        return msg_Fmt;
    }

    public void setMsg_Fmt(MsgFMTdeclare.MessageFormate msg_Fmt) {
        this.msg_Fmt = msg_Fmt;
    }

    public int getTarget_UserID() {
        return target_UserID;
    }

    public void setTarget_UserID(int target_UserID) {
        this.target_UserID = target_UserID;
    }

    public int getMsg_Length() {
        return msg_Length;
    }

    public void setMsg_Length(int msg_Length) {
        this.msg_Length = msg_Length;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public byte[] getImageMSG() {
        return imageMSG;
    }

    public void setImageMSG(byte[] imageMSG) {
        this.imageMSG = imageMSG;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public byte[] getMsgIDBytes() {
        return msgIDBytes;
    }

    public void setMsgIDBytes(byte[] msgIDBytes) {
        this.msgIDBytes = msgIDBytes;
    }

}

/*
 * Builds an instant-message submission. Unlike the other requests, the head is created inside
 * getBytes, once the message is encoded in the chosen format and its byte length is known, so each
 * call draws a new Sequence value. The fields are written as two type bytes, a 36-byte session
 * key, the 4-byte target user ID and a format-code byte. These are followed by a 4-byte length,
 * the message, a 17-byte ASCII date and an 8-byte reserve.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;
import com.branolor.woxiao.util.BytesConcat;

/**
 * 提交即时消息请求
 */
public class IM_Submit {
    private PacketHead head;

    // 源目标类型
    private int sourceType;
    // 目标类型
    private int targetType;
    private String session_Key;
    // 消息接收方的用户标识
    private int target_UserID;
    // 消息格式
    private MsgFMTdeclare.MessageFormate msg_Fmt;
    private String msg;
    // 发送时间
    private String sDate;
    // 保留标识
    private String reserve;

    public IM_Submit(int sourceType, int targetType, String session_Key,
            int target_UserID, MsgFMTdeclare.MessageFormate msg_Fmt, String msg, String sDate,
            String reserve) {
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.session_Key = session_Key;
        this.target_UserID = target_UserID;
        this.msg_Fmt = msg_Fmt;
        this.msg = msg;
        this.sDate = sDate;
        this.reserve = reserve;
    }

    /**
     * Leaves every field null or zero. session_Key, msg_Fmt, msg, sDate and a non-empty reserve
     * are all dereferenced in getBytes, so they must be set through the setters first.
     */
    public IM_Submit() {

    }

    public byte[] getBytes() {

        byte[] msgByte = msg.getBytes(msg_Fmt.getCharset());
        // The length counts encoded bytes, not characters. For example, a 2-byte message gives a
        // head length of 47 + 2 + 17 + 8 = 74, where 47 is 1 + 1 + 36 + 4 + 1 + 4.
        int msgLength = msgByte.length;
        // 47 is the length of the fixed fields before the message; 17 is the date, 8 the reserve
        this.head = new PacketHead(47 + msgLength + 17 + 8, 13, Sequence.getOne());

        BytesConcat bytesConcat = new BytesConcat(head.getPacketLength());
        bytesConcat.Concat(head.getBytes(), head.getBaseLength());

        bytesConcat.Concat(new byte[] { (byte) sourceType }, 1);
        bytesConcat.Concat(new byte[] { (byte) targetType }, 1);
        // The session key is encoded here with the platform default charset, whereas the other
        // requests encode it as ASCII.
        bytesConcat.Concat(session_Key.getBytes(), 36);
        bytesConcat.Concat(BitConverter.int2Bytes(target_UserID), 4);
        bytesConcat.Concat(new byte[] { (byte) msg_Fmt.getValue() }, 1);
        bytesConcat.Concat(BitConverter.int2Bytes(msgByte.length), 4);
        bytesConcat.Concat(msgByte, msgByte.length);
        bytesConcat.Concat(sDate.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 17);
        // An empty reserve becomes 8 zero bytes, and any other value is written as ASCII into the
        // 8-byte field.
        bytesConcat.Concat(
                "".equals(reserve) ? new byte[8] : reserve
                        .getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 8);
        return bytesConcat.getBytes();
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

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public MsgFMTdeclare.MessageFormate getMsg_Fmt() {
        return msg_Fmt;
    }

    public void setMsg_Fmt(MsgFMTdeclare.MessageFormate msg_Fmt) {
        this.msg_Fmt = msg_Fmt;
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

    public int getTarget_UserID() {
        return target_UserID;
    }

    public void setTarget_UserID(int target_UserID) {
        this.target_UserID = target_UserID;
    }

}

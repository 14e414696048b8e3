/*
 * Parses a homework notice in a single pass in the constructor, advancing pos through the fields
 * that follow the head. The format byte selects the charset for the school name, student name and
 * message text. The date, flag and image IDs use the platform default charset. An 8-character flag
 * decides whether an image-ID block and a reserve field follow. msgIDBytes keeps the raw 8 ID
 * bytes, the form HomeWork_Resp takes.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;

/**
 * 学生发布作业通知
 *
 */
public class HomeWork {
    public PacketHead head;

    private int sequenceID;
    // 消息标识
    private long msg_ID;
    private byte[] msgIDBytes = new byte[8];
    // 消息格式
    private int msg_FMT;
    // 消息发送方的用户标识
    private int send_UserID;
    // 学校名称
    private String schoolName;
    // 班级id
    private int sectID;
    // 科目id
    private int courseID;
    // 学生姓名
    private String studName;
    // 消息长度
    private int msg_length;
    // 消息内容
    private String MSG;
    // 发送时间
    private String sDate;

    private String ext_flag;

    private String reserve;

    private int imageIDs_length;

    private String imageIDs;

    public HomeWork(byte[] homework) {
        head = new PacketHead(homework);
        sequenceID = head.getSequenceID();
        // 包体从 12 字节的包头之后开始
        int pos = 12;

        // msg_ID and msgIDBytes come from the same 8 bytes, one decoded and one copied as-is.
        msg_ID = BitConverter.bytes2Long(homework, pos);
        pos += 8;

        // This relies on getBaseLength() being the same 12 bytes that pos starts at; otherwise
        // msgIDBytes and msg_ID would be read from different places.
        System.arraycopy(homework, head.getBaseLength(), msgIDBytes, 0, 8);

        msg_FMT = homework[pos];
        pos++;

        MsgFMTdeclare.MessageFormate msgFMT = MsgFMTdeclare.MessageFormate.getMessageFormate(msg_FMT);
        send_UserID = BitConverter.bytes2Int(homework, pos);
        pos += 4;

        schoolName = new String(homework, pos, 30, msgFMT.getCharset());
        pos += 30;

        sectID = BitConverter.bytes2Int(homework, pos);
        pos += 4;

        // courseID is a single signed byte, so values above 127 come out negative.
        courseID = homework[pos];
        pos += 1;

        studName = new String(homework, pos, 30, msgFMT.getCharset());
        pos += 30;

        msg_length = BitConverter.bytes2Int(homework, pos);
        pos += 4;

        // msg_length is read from the packet, and every later offset depends on it. For example,
        // with msg_length 20 the date starts at 12+8+1+4+30+4+1+30+4+20 = 114. A length running
        // past the array end makes this String constructor throw IndexOutOfBoundsException.
        MSG = new String(homework, pos, msg_length, msgFMT.getCharset());
        pos = pos + msg_length;

        sDate = new String(homework, pos, 17);
        pos = pos + 17;

        ext_flag = new String(homework, pos, 8);
        pos = pos + 8;

        // 包含图片id
        if ("10000000".equals(ext_flag)) {
            // With any other flag, imageIDs and reserve stay null and imageIDs_length stays 0.
            imageIDs_length = BitConverter.bytes2Int(homework, pos);
            pos = pos + 4;

            imageIDs = new String(homework, pos, imageIDs_length);
            pos = pos + imageIDs_length;
            reserve = new String(homework, pos, 8);
        }

    }

    public int getSequenceID() {
        return sequenceID;
    }

    public long getMsg_ID() {
        return msg_ID;
    }

    public int getSend_UserID() {
        return send_UserID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getSectID() {
        return sectID;
    }

    public int getCourseID() {
        return courseID;
    }

    public String getStudName() {
        return studName;
    }

    public String getMSG() {
        return MSG;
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

    public String getExt_flag() {
        return ext_flag;
    }

    public int getImageIDs_length() {
        return imageIDs_length;
    }

    public String getImageIDs() {
        return imageIDs;
    }
}

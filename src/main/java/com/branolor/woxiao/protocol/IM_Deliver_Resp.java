/*
 * Builds the acknowledgement for a delivered message: the head, the 8 message-ID bytes as given,
 * then one status byte. The constructor also logs the decoded ID, the sequence ID and the status.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;
import com.branolor.woxiao.util.BytesConcat;
import com.branolor.woxiao.util.LogUtil;

public class IM_Deliver_Resp {
    private PacketHead head;
    // 消息标识
    private long msg_ID;
    private byte[] msgIDBytes = new byte[8];
    // 接收状态
    private int status; 

    public IM_Deliver_Resp(byte[] msgIDBytes, int status, int sequenceID) {
        this.msgIDBytes = msgIDBytes;
        this.status = status;
        // Length 9 is the body alone, 8-byte ID plus 1 status byte. The sequence ID is passed in,
        // not drawn from Sequence.getOne().
        this.head = new PacketHead(9, 16,
                sequenceID);
        // The log line is written through LogUtil.e each time a reply is built, decoding the ID
        // from msgIDBytes starting at index 0.
        LogUtil.e(
                "IM_Deliver_Resp",
                "MsgID:" + BitConverter.bytes2Long(msgIDBytes, 0) + " SeqID:"
                        + sequenceID + " Status:" + status);
    }

    public byte[] getBytes() {
        BytesConcat bytesConcat = new BytesConcat(head.getPacketLength());

        bytesConcat.Concat(head.getBytes(), head.getBaseLength());
        bytesConcat.Concat(msgIDBytes, 8);
        // Only the low 8 bits of status are sent.
        bytesConcat.Concat(new byte[] { (byte) status }, 1);

        return bytesConcat.getBytes();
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

/*
 * Builds the reply to a homework notice: the head, the 8 message-ID bytes as given, then one
 * status byte.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BytesConcat;

public class HomeWork_Resp {
    public PacketHead head;
    private long msg_ID;
    private byte[] msgIDBytes = new byte[8];
    private int status;// 接收状态

    public HomeWork_Resp(byte[] msgIDBytes, int status, int sequenceID) {
        this.msgIDBytes = msgIDBytes;
        this.status = status;
        // Length 9 is the body alone, 8 + 1. The sequence ID comes from the caller, for example
        // HomeWork.getSequenceID(), rather than from Sequence.getOne() as in the requests.
        this.head = new PacketHead(9, 18, sequenceID);
    }

    public byte[] getBytes() {
        BytesConcat bytesConcat = new BytesConcat(head.getPacketLength());

        bytesConcat.Concat(head.getBytes(), head.getBaseLength());
        bytesConcat.Concat(msgIDBytes, 8);
        bytesConcat.Concat(new byte[]{(byte) status}, 1);

        return bytesConcat.getBytes();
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

/*
 * Builds the exit request: the packet head, then the session key as ASCII in a 36-byte field.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BytesConcat;

/**
 * 退出请求
 *
 */
public class Exit {
    public PacketHead head;
    private String session_Key;

    public Exit(String session_Key) {
        this.session_Key = session_Key;
        // 48 is the 12-byte head plus the 36-byte session key, and the sequence number comes from
        // Sequence.getOne().
        this.head = new PacketHead(48, 11, Sequence.getOne());
    }

    public byte[] getBytes() {
        BytesConcat bytesConcat = new BytesConcat(head.getPacketLength());
        bytesConcat.Concat(head.getBytes(), head.getBaseLength());
        bytesConcat.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
        return bytesConcat.getBytes();
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

}

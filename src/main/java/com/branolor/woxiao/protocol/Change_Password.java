/*
 * Builds the change-password request as bytes. The constructor fixes the packet head, and getBytes
 * writes that head followed by the session key, the old password and the new password, each
 * encoded as ASCII into a fixed-width field.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BytesConcat;

/**
 * 修改登录密码
 *
 */
public class Change_Password {
    public PacketHead head;
    private String session_Key;
    private String old_Password;
    private String new_Password;

    public Change_Password(String session_Key, String old_Password,
                           String new_Password) {
        this.session_Key = session_Key;
        this.old_Password = old_Password;
        this.new_Password = new_Password;
        // The length 80 is the 12-byte head plus the three body fields, 36 + 16 + 16, so changing
        // any field width in getBytes means changing this number as well.
        this.head = new PacketHead(80, 21, Sequence.getOne());
    }

    public byte[] getBytes() {
        // The buffer is sized from the head's packet length, so the widths passed to Concat below
        // must add up to it.
        BytesConcat bytesConcat = new BytesConcat(head.getPacketLength());

        bytesConcat.Concat(head.getBytes(), head.getBaseLength());
        bytesConcat.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
        bytesConcat.Concat(old_Password.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 16);
        bytesConcat.Concat(new_Password.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 16);

        return bytesConcat.getBytes();

    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public String getOld_Password() {
        return old_Password;
    }

    public void setOld_Password(String old_Password) {
        this.old_Password = old_Password;
    }

    public String getNew_Password() {
        return new_Password;
    }

    public void setNew_Password(String new_Password) {
        this.new_Password = new_Password;
    }

}

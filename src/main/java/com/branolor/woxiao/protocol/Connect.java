/*
 * Builds the connect request packet. The four-argument constructor sizes the head for a fixed
 * 64-byte packet, and the five-argument one adds room for a length-prefixed UTF-8 extension block.
 * getBytes writes the head, the 36-byte ASCII session key, a constant 0x01 byte, the OS version
 * right-aligned in 10 bytes, a 4-byte app version and a one-byte user type. It appends the
 * extension block only when its byte length is above zero.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;
import com.branolor.woxiao.util.BytesConcat;

public class Connect {
    public PacketHead head;
    private String session_Key;
    private String os_Version;
    private int app_Version;
    private int userType;
    private String extendInfo;
    /**
     * Only the five-argument constructor sets this value and the head length from it, and
     * setExtendInfo changes neither, so getBytes uses whatever length was fixed at construction.
     */
    private int extendInfo_Length = 0;

    public Connect(String session_Key, String os_Version, int app_Version, int userType) {
        this.session_Key = session_Key;
        this.os_Version = os_Version;
        this.app_Version = app_Version;
        this.userType = userType;
        // 64 is the 12-byte head plus the fixed body fields, 36 + 1 + 10 + 4 + 1 = 52.
        this.head = new PacketHead(64, 3, Sequence.getOne());
    }

    public Connect(String session_Key, String os_Version, int app_Version, int userType, String extendInfo) {
        this.session_Key = session_Key;
        this.os_Version = os_Version;
        this.app_Version = app_Version;
        this.userType = userType;
        this.extendInfo = extendInfo;
        this.extendInfo_Length = extendInfo.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()).length;
        // The length is counted in UTF-8 bytes, not characters. For example, two 3-byte characters
        // give 6, so the head length is 68 + 6 = 74, which is the fixed 64 plus the 4-byte length
        // field plus the text.
        this.head = new PacketHead(68 + extendInfo_Length, 3, Sequence.getOne());
    }

    public byte[] getBytes() {
        BytesConcat bytesConcat = new BytesConcat(head.getPacketLength());

        bytesConcat.Concat(head.getBytes(), head.getBaseLength());
        bytesConcat.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
        bytesConcat.Concat(new byte[]{0x01}, 1);
        bytesConcat.Concat(os_Version.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 10,
                BytesConcat.StringAlign.right);
        bytesConcat.Concat(BitConverter.int2Bytes(app_Version), 4);
        // Only the low 8 bits of userType are sent.
        bytesConcat.Concat(new byte[]{(byte) userType}, 1);


        // Skipped when the length is 0, as it always is after the four-argument constructor.
        if (extendInfo_Length > 0) {
            bytesConcat.Concat(BitConverter.int2Bytes(extendInfo_Length), 4);
            bytesConcat.Concat(extendInfo.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()), extendInfo_Length);
        }
        return bytesConcat.getBytes();
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public String getOs_Version() {
        return os_Version;
    }

    public void setOs_Version(String os_Version) {
        this.os_Version = os_Version;
    }

    public int getApp_Version() {
        return app_Version;
    }

    public void setApp_Version(int app_Version) {
        this.app_Version = app_Version;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}

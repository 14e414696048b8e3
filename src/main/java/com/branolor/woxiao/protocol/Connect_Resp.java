/*
 * Parses the connect reply at fixed offsets after the 12-byte head. It reads a status byte, a
 * 36-byte session key, a redirect byte, a 15-byte redirect IP, a 2-byte port and a 4-byte minimum
 * version, 59 body bytes in all. sequenceID is copied from the parsed head.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;

public class Connect_Resp {
    public PacketHead head;
    private int sequenceID;
    private int status;
    private String session_Key;
    private int redirect;
    private String redirect_IP;
    private int redirect_Port;
    private int min_Version;
    
    public Connect_Resp(byte[] message) {
        head = new PacketHead(message);
        sequenceID = head.getSequenceID();

        // 包体从 12 字节的包头之后开始
        int pos = 12;

        status = message[pos];
        pos++;

        // These String constructors decode with the platform default charset and keep the whole
        // fixed width, since nothing here trims the session key or redirect IP.
        session_Key = new String(message, pos, 36);
        pos += 36;

        redirect = message[pos];
        pos++;

        redirect_IP = new String(message, pos, 15);
        pos += 15;

        redirect_Port = BitConverter.bytes2Shost(message, pos);
        pos += 2;

        min_Version = BitConverter.bytes2Int(message, pos);
    }

    public PacketHead getHead() {
        return head;
    }

    public int getSequenceID() {
        return sequenceID;
    }

    public int getStatus() {
        return status;
    }

    public String getSession_Key() {
        return session_Key;
    }

    public int getRedirect() {
        return redirect;
    }

    public String getRedirect_IP() {
        return redirect_IP;
    }

    public int getRedirect_Port() {
        return redirect_Port;
    }

    public int getMin_Version() {
        return min_Version;
    }

}

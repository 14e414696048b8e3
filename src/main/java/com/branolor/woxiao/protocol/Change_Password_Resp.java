/*
 * Parses the change-password reply: the head from the message, then a single status byte at the
 * start of the body, read as a signed Java byte.
 */
package com.branolor.woxiao.protocol;

public class Change_Password_Resp {
    private int status;
    public PacketHead head;

    public Change_Password_Resp(byte[] message) {
        head = new PacketHead(message);
        // 包体从 12 字节的包头之后开始
        int pos = 12;

        status = message[pos];
    }

    public int getStatus() {
        return status;
    }

}

/*
 * Parses the server's reply to a message submission: the head, then one status byte from the start
 * of the body.
 */
package com.branolor.woxiao.protocol;

/**
 * 服务器--提交即时消息响应
 *
 */
public class IM_Submit_Resp {
    public PacketHead head;
    private int status;

    public IM_Submit_Resp(byte[] message) {
        head = new PacketHead(message);
        // 包体从 12 字节的包头之后开始
        int pos = 12;

        status = message[pos];
    }

    public int getStatus() {
        return status;
    }
}

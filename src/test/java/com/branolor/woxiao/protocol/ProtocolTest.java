/*
 * Checks byte by byte that the client packet classes put each field at a fixed offset, and that
 * IM_Deliver and Login_Resp read server packets back from theirs. Every packet starts with a
 * big-endian int total length at offset 0 and an int type code at offset 4. deliver() and
 * loginResp() assemble server packets with ByteBuffer in that same layout, and ascii() reads
 * fixed-width text fields.
 */
package com.branolor.woxiao.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branolor.woxiao.util.MD5Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** The client's packets at the protocol's offsets, and the server's packets parsed from them. */
public class ProtocolTest {

    @Test
    public void loginPacketCarriesNameMd5AndRightAlignedOsVersion() {
        byte[] p = new Login("13800000001", "secret12", "9", 7, 0, "#SDK:9").getBytes();
        ByteBuffer b = ByteBuffer.wrap(p);
        // The 6 bytes past 64 are the trailing "#SDK:9" text; its length is written at offset 60
        // and its bytes start at 64.
        assertEquals(64 + 6, p.length);
        assertEquals(p.length, b.getInt(0));
        assertEquals(1, b.getInt(4));
        assertEquals("13800000001", ascii(p, 12, 16));
        assertArrayEquals(MD5Util.MD5("secret12"), Arrays.copyOfRange(p, 28, 44));
        assertEquals(1, p[44]);
        assertEquals(0, p[45]);
        // The one-character version "9" lands in the last byte before the int at 55, so a short
        // version is right-aligned in its field.
        assertEquals('9', p[54]);
        assertEquals(7, b.getInt(55));
        assertEquals(0, p[59]);
        assertEquals(6, b.getInt(60));
        assertEquals("#SDK:9", new String(p, 64, 6, StandardCharsets.UTF_8));
    }

    @Test
    public void imSubmitLeavesDateForTheServer() {
        String key = "0123456789abcdef0123456789abcdef0123";
        byte[] p = new IM_Submit(0, 1, key, 2001, MsgFMTdeclare.MessageFormate.UTF8, "你好[微笑]", "", "").getBytes();
        ByteBuffer b = ByteBuffer.wrap(p);
        // n counts UTF-8 bytes, not characters: 3 for each of the four Chinese characters plus 1
        // for each bracket gives 14, so the packet is 84 + 14 = 98 bytes.
        int n = "你好[微笑]".getBytes(StandardCharsets.UTF_8).length;
        assertEquals(84 + n, p.length);
        assertEquals(13, b.getInt(4));
        assertEquals(1, p[13]);
        assertEquals(key, ascii(p, 14, 36));
        assertEquals(2001, b.getInt(50));
        assertEquals(3, p[54]);
        assertEquals(n, b.getInt(55));
        assertEquals("你好[微笑]", new String(p, 59, n, StandardCharsets.UTF_8));
        // The 25 bytes after the text are all zero, so the client writes no date into them.
        assertArrayEquals(new byte[25], Arrays.copyOfRange(p, 59 + n, p.length));
    }

    @Test
    public void acksAndReadReceiptDeclareTheirOwnLength() {
        byte[] id = ByteBuffer.allocate(8).putLong(77L).array();
        for (byte[] p : new byte[][]{new HomeWork_Resp(id, 0, 9).getBytes(), new Notice_Resp(id, 0, 9).getBytes(),
                new Message_Readed(77L, 0, 9).getBytes()}) {
            // 21 bytes make up the 12-byte header, the 8-byte message id at offset 12 and one byte
            // after it. All three classes agree, whether the id is given as bytes or as a long.
            assertEquals(21, p.length);
            assertEquals(21, ByteBuffer.wrap(p).getInt(0));
            assertEquals(77L, ByteBuffer.wrap(p).getLong(12));
        }
    }

    @Test
    public void textAndImageDeliverAreParsedAtTheirOffsets() {
        byte[] text = "明天带尺子".getBytes(StandardCharsets.UTF_8);
        // sendType 0 makes the body a UTF-8 text and leaves the image id null.
        IM_Deliver d = new IM_Deliver(deliver(77L, 0, text, null));
        assertEquals(77L, d.getMsg_ID());
        assertEquals(1, d.getSourceType());
        assertEquals(2001, d.getFrom_UserID());
        assertEquals(1001, d.getTarget_UserID());
        assertEquals("明天带尺子", d.getMsg());
        assertEquals("20261210 08:30:00", d.getsDate());
        assertNull(d.getImageID());

        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        String imageId = "5f0c6a52-2d52-4a4b-9c55-8f2b1f0d0a11";
        // sendType 1 makes the same body field hold raw image bytes, which are returned unchanged.
        // The 36-byte image id is added after the padding.
        IM_Deliver img = new IM_Deliver(deliver(78L, 1, jpeg, imageId));
        assertEquals(1, img.getMsg_SendType());
        assertArrayEquals(jpeg, img.getImageMSG());
        assertNull(img.getMsg());
        assertEquals("20261210 08:30:00", img.getsDate());
        assertEquals(imageId, img.getImageID());
        assertArrayEquals(ByteBuffer.allocate(8).putLong(78L).array(), img.getMsgIDBytes());
    }

    @Test
    public void loginRespWithAndWithoutErrorMessage() {
        String key = "6b1f4c1e-8a55-4d4e-9d0a-3c2f6a7b8c9d";
        Login_Resp ok = new Login_Resp(loginResp(0, 1001, key, null));
        assertEquals(0, ok.getStatus());
        assertEquals(1001, ok.getUserID());
        // trim() also strips NUL padding, because it drops every leading and trailing char up to
        // U+0020.
        assertEquals(key, ok.getSession_Key().trim());
        assertNull(ok.getErr_msg());

        Login_Resp refused = new Login_Resp(loginResp(1, 0, "", "密码错误"));
        assertEquals(1, refused.getStatus());
        assertEquals("密码错误", refused.getErr_msg());
    }

    private static byte[] deliver(long msgId, int sendType, byte[] body, String imageId) {
        // There are 61 fixed bytes: a 12-byte header, an 8-byte id, three single bytes, two 4-byte
        // user ids, a format byte, a 4-byte body length, the 17-character date and 8 zero bytes.
        // The 15-byte text body here makes 76 bytes.
        int length = 61 + body.length + (imageId == null ? 0 : 36);
        ByteBuffer b = ByteBuffer.allocate(length);
        b.putInt(length).putInt(15).putInt(9);
        b.putLong(msgId).put((byte) 1).put((byte) 0).put((byte) sendType).putInt(2001).putInt(1001);
        b.put((byte) 3).putInt(body.length).put(body);
        b.put("20261210 08:30:00".getBytes(StandardCharsets.US_ASCII)).put(new byte[8]);
        if (imageId != null) {
            b.put(imageId.getBytes(StandardCharsets.US_ASCII));
        }
        return b.array();
    }

    private static byte[] loginResp(int status, int userId, String key, String error) {
        byte[] err = error == null ? new byte[0] : error.getBytes(StandardCharsets.UTF_8);
        // Without an error text the packet ends at 75 bytes. With one it adds a 4-byte length and
        // the UTF-8 bytes, so "密码错误" makes 79 + 12 = 91.
        int length = error == null ? 75 : 79 + err.length;
        ByteBuffer b = ByteBuffer.allocate(length);
        b.putInt(length).putInt(2).putInt(1).put((byte) status).putInt(userId);
        // copyOf pads or cuts the key to exactly 36 bytes, so the empty key of the refused case
        // becomes 36 zero bytes.
        b.put(Arrays.copyOf(key.getBytes(StandardCharsets.US_ASCII), 36));
        b.put((byte) 0).put(new byte[15]).putShort((short) 0).putInt(0);
        if (error != null) {
            b.putInt(err.length).put(err);
        }
        return b.array();
    }

    private static String ascii(byte[] p, int offset, int length) {
        // Trimming removes the zero bytes that pad short fields, such as the 11-digit name in its
        // 16-byte slot.
        return new String(p, offset, length, StandardCharsets.US_ASCII).trim();
    }
}

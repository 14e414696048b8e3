/*
 * Computes MD5 digests of strings and converts between digest bytes and hexadecimal text. MD5
 * hashes the string's bytes in the charset given by the ASCII message format and returns the raw
 * digest, or null on failure. MD5ByteToString and MD5StringToByte map bytes to and from uppercase
 * hex. stringToMD5 hashes the low byte of each char and returns lowercase hex directly.
 */
package com.branolor.woxiao.util;

import com.branolor.woxiao.protocol.MsgFMTdeclare;

import java.security.MessageDigest;

public class MD5Util {

	public static byte[] MD5(String code) {
		try {
			byte[] bytes = code.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset());
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] digest = md.digest();
			return digest;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String MD5ByteToString(byte[] bs) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] dst = new char[bs.length * 2];
		int index = 0;
		for (int i = 0; i < bs.length; i++) {
			byte byte0 = bs[i];
			// The mask after the shift keeps the high nibble in 0..15 even for negative bytes:
			// byte -1 gives -1 >> 4 = -1, masked to 15, so 0xFF becomes "FF", and 0x3C becomes
			// "3C".
			dst[index++] = hexDigits[byte0 >> 4 & 0xf];
			dst[index++] = hexDigits[byte0 & 0xf];
		}
		String code = new String(dst);
		return code;
	}

	public static byte[] MD5StringToByte(String md5) {
		byte[] bResults = new byte[md5.length() / 2];
		char[] cArray = md5.toCharArray();
		int i = 0;
		for (int j = 0; j < bResults.length; j++) {
			// Consumes two chars per output byte, high nibble first, so "3C" gives 3 << 4 | 12 =
			// 60. An odd trailing char is ignored because the length is halved with integer
			// division.
			bResults[j] = (byte) (toByte(cArray[(i++)]) << 4 | toByte(cArray[(i++)]));
		}
		return bResults;
	}

	private static byte toByte(char c) {
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}

	public static String stringToMD5(String string) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string rather than null when no MD5 implementation is available.
			return "";
		}

		// 每个字符只取低 8 位
		char[] chars = string.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] hash = md.digest(bytes);

		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Pads values below 0x10 with a leading zero so every byte yields two lowercase hex
			// digits, giving a 32-char result; for example, 0x05 becomes "05" rather than "5".
			if ((0xFF & hash[i]) < 0x10) {
				hex.append("0" + Integer.toHexString((0xFF & hash[i])));
			} else {
				hex.append(Integer.toHexString(0xFF & hash[i]));
			}

		}
		return hex.toString();
	}
}

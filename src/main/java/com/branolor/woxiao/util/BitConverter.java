package com.branolor.woxiao.util;

/**
 * 数据转换的类
 * 
 */
public class BitConverter {

	/**
	 * int 转换 byte[] <br>
	 * <br>
	 * 
	 * @param i
	 *            int对象
	 * @return i字节数组
	 */
	public static byte[] int2Bytes(int i) {
		byte[] ret = new byte[4];
		// Big-endian, most significant byte first: 0x01020304 gives {1, 2, 3, 4}.
		ret[0] = (byte) ((i & 0xff000000) >> 24);
		ret[1] = (byte) ((i & 0x00ff0000) >> 16);
		ret[2] = (byte) ((i & 0x0000ff00) >> 8);
		ret[3] = (byte) (i & 0x000000ff);
		return ret;
	}

	/**
	 * byte[] 转换 int <br>
	 * <br>
	 * 
	 * @param bytes
	 *            字节数组
	 * @param offset
	 *            开始下标
	 * @return int对象
	 */
	public static int bytes2Int(byte[] bytes, int offset) {
		// Reads exactly four bytes starting at offset; bytes must hold offset + 4 elements or an
		// ArrayIndexOutOfBoundsException is thrown.
		byte[] channelnobytes = new byte[4];
		for (int i = 0; i < channelnobytes.length; i++) {
			channelnobytes[i] = bytes[offset + i];
		}
		// Masks and shifts strip the sign extension each byte gets when promoted to int; <<24 >>>8
		// keeps only byte 1's eight bits in bits 16-23. {0, 0, 0x01, 0x80} gives 384.
		return (channelnobytes[3] & 0xff) | (channelnobytes[2] << 8 & 0xff00)
				| (channelnobytes[1] << 24 >>> 8) | (channelnobytes[0] << 24);
	}

	
	/**
	 * long 转换 byte[] <br>
	 * <br>
	 * 
	 * @param i
	 *            long对象
	 * @return i字节数组
	 */
	public static byte[] long2Bytes(long i) {
		byte[] ret = new byte [8];
		// Big-endian over eight bytes, the same order bytes2Long reads back.
		ret[0] = (byte) ((i & 0xFF00000000000000L) >> 56) ;
		ret[1] = (byte) ((i & 0x00FF000000000000L) >> 48) ;
		ret[2] = (byte) ((i & 0x0000FF0000000000L) >> 40) ;
		ret[3] = (byte) ((i & 0x000000FF00000000L) >> 32) ;
		ret[4] = (byte) ((i & 0x00000000FF000000L) >> 24) ;
		ret[5] = (byte) ((i & 0x0000000000FF0000L) >> 16) ;
		ret[6] = (byte) ((i & 0x000000000000FF00L) >> 8) ;
		ret[7] = (byte) (i & 0x00000000000000FFL) ;
		return ret;
	}

	
	/**
	 * byte[] 转换 Long <br>
	 * <br>
	 * 
	 * @param bytes
	 *            字节数组
	 * @param offset
	 *            开始下标
	 * @return long对象
	 */
	public static long bytes2Long(byte[] bytes, int offset) {
		byte[] channelnobytes = new byte[8];
		for (int i = 0; i < channelnobytes.length; i++) {
			channelnobytes[i] = bytes[offset + i];
		}
		// Each byte is masked to 0-255 before shifting, so the terms never overlap and + acts as a
		// bitwise or.
		return ((channelnobytes[7] & 0xFFL)) + ((channelnobytes[6] & 0xFFL) << 8)
				+ ((channelnobytes[5] & 0xFFL) << 16) + ((channelnobytes[4] & 0xFFL) << 24)
				+ ((channelnobytes[3] & 0xFFL) << 32) + ((channelnobytes[2] & 0xFFL) << 40)
				+ ((channelnobytes[1] & 0xFFL) << 48) + (((long) channelnobytes[0] & 0xFF) << 56);
	}	
	
	
	
	/**
	 * short 转换 byte[] <br>
	 * <br>
	 * 
	 * @param i
	 *            short对象
	 * @return i字节数组
	 */
	public static byte[] short2Bytes(short i) {
		byte[] ret = new byte[2];
		
		// The short is promoted to int first; 0xFF00 keeps its high byte, so (short) 0x1234 gives
		// {0x12, 0x34}.
		ret[0] = (byte) ((i & 0xFF00)>>8);
		ret[1] = (byte) (i & 0xFF);
		
		return ret;
	}

	
	/**
	 * byte[] 转换 Short <br>
	 * <br>
	 * 
	 * @param bytes
	 *            字节数组
	 * @param offset
	 *            开始下标
	 * @return short对象
	 */
	public static short bytes2Shost(byte[] bytes, int offset) {
		byte[] channelnobytes = new byte[2];
		for (int i = 0; i < channelnobytes.length; i++) {
			channelnobytes[i] = bytes[offset + i];
		}
		// The cast back to short restores the sign: {0xFF, 0xFE} gives 0xFFFE, which is -2.
		return (short) (( (((channelnobytes[1] & 0xFF)) ) + (((channelnobytes[0] & 0xFF) ) << 8)));
	}	
	
	
}

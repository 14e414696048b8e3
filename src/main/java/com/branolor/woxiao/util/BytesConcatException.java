package com.branolor.woxiao.util;

/**
 * Checked exception raised inside BytesConcat and caught there, never propagated.
 */
public class BytesConcatException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * BytesConcatException 继承 Exception 类
	 * @param msg 描述信息
	 */
	public BytesConcatException(String msg){
		super(msg);
	}
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}
}

package com.branolor.woxiao.util;

/**
 * BytesConcat class
 * 此类是 byte[] 数字拼接,如byte,in类
 * 使用注意数组空间大小
 *
 */
public class BytesConcat {

	/**
	 * Fixed-size buffer filled left to right; _position is the next free index and never exceeds
	 * _maxLenth.
	 */
	protected byte[] dataBytes; // data
	protected int    _position = 0;
	private int _maxLenth = 0;
	
	/**
	 * BytesConcat()
	 * 构造函数
	 * @param maxLength  最大空间大小length
	 */
	public BytesConcat(final int maxLength) {
		this._maxLenth = maxLength;
		dataBytes = new byte[_maxLenth];
	}
	
	
	/**
	 * String Concat
	 * @param dstString    新字符串
	 * @param length  填充后的数据length
	 */
	public void Concat(final byte[] dstString, final int length) {
		this.Concat(dstString, length, StringAlign.left);
	}
	
	
	/**
	 * String Concat
	 * @param dstString    新字符串
	 * @param length  填充后的数据length
	 * @param align  对齐方式
	 */
	public void Concat(final byte[] dstString, final int length, StringAlign align) {
		// Each field is zero-padded to length. If dstString is longer than length, arraycopy
		// throws IndexOutOfBoundsException before any check below.
		byte[] dstStringFill = new byte[length];
		if (align == StringAlign.left){
			System.arraycopy(dstString, 0, dstStringFill, 0, dstString.length);
		}else{
			System.arraycopy(dstString, 0, dstStringFill, length-dstString.length, dstString.length);
		}
		
		
		// 如果已经到空间已经用完了并且它还要添加该信息,则抛出异常
		if (_position >= _maxLenth) {
			// throwBytesConcatException only prints a stack trace, so execution continues to the
			// copy below.
			throwBytesConcatException("Space is full !");
		}

		// 如果数据原不足则抛出异常
		if (this._maxLenth - _position < dstStringFill.length) {
			throwBytesConcatException("The space is not enough !");
		}

		try {
			System.arraycopy(dstStringFill, 0, dataBytes, _position, dstStringFill.length);
			_position += dstStringFill.length;
		} catch (ArrayStoreException e) {
			throwBytesConcatException("ArrayStoreException: " + e.getMessage());
		} catch (NullPointerException e) {
			throwBytesConcatException("NullPointerException: " + e.getMessage());
		}
	}


	/**
	 * 获取字符串
	 * 
	 * @return 字符串byte
	 */
	public byte[] getBytes() {
		// Returns the backing array itself at its full maxLength, unwritten tail included;
		// getPosition gives the filled length.
		return dataBytes;
	}


	/**
	 * 获取当前位置
	 * 
	 * @return int
	 */
	public int getPosition() {
		return this._position;
	}

	/**
	 * 获取剩余空间
	 * 
	 * @return int
	 */
	public int getRemainig() {
		return this._maxLenth - this._position;
	}
	
	/**
	 * 捕捉异常
	 * 
	 * @param message
	 */
	private void throwBytesConcatException(final String message) {
		// The exception is caught right here and only printed; it never reaches the caller.
		try {
			throw new BytesConcatException(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * StringAlign枚举类
	 * 
	 */
	public enum StringAlign {
		left, right
	}

}

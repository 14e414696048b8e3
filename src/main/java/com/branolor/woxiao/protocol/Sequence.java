/*
 * Hands out sequence numbers from one static counter: 1, 2, up to 65536, then 0, then 1 again.
 */
package com.branolor.woxiao.protocol;

/**
 * 序列号管理器
 */
public class Sequence {

	/**当前序列号**/
	private static int _sequenceID; 
	
	/**
	 * 获取标准序列号
	 * @return
	 */
	public static int getOne() {
		if (_sequenceID > 0x0000ffff) {   // 65535
			_sequenceID = 0;
		} else {
			_sequenceID++;
		}
		return _sequenceID;
	}
	
	

}

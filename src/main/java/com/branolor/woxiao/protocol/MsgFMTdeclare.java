package com.branolor.woxiao.protocol;

import java.nio.charset.Charset;

/**
 * 消息格式表示
 *
 */
public class MsgFMTdeclare {

	/**消息格式定义枚举**/
	public enum MessageFormate{
		ASCII(0, "ASCII"),
		GBK(1, "GBK"),
		UNICODE(2, "UNICODE"),
		UTF8(3, "UTF-8");
		private int value;
		private String formateString;
		
		/**
		 * The second argument is the charset name passed to Charset.forName in getCharset.
		 */
		private MessageFormate(int value, String charsetName){
			this.value = value;
			this.formateString = charsetName;
		}
		/**
		 * 通过整数值获得枚举对象
		 * @param value
		 * @return ASCII, GBK, UNICODE, UTF8 value的值不在此四种范围内的均返回ASCII
		 */
		public static MessageFormate getMessageFormate(int value){
			MessageFormate temp;
			switch (value) {
			case 0:
				temp = ASCII;
				break;
			case 1:
				temp = GBK;
				break;
			case 2:
				temp = UNICODE;
				break;
			case 3:
				temp = UTF8;
				break;
			// Any unknown value maps to ASCII, so an unexpected format byte decodes as ASCII
			// instead of failing.
			default:
				temp = ASCII;
				break;
			}
			return temp;
		}
		/**
		 * 获取枚举的值
		 * @return ASCII:0, GBK:1, UNICODE:2, UTF-8:3
		 */
		public int getValue(){
			return value;
		}
		/**
		 * 获取枚举对象的表示字符串
		 * @return 字符集名称
		 */
		public String getCharsetName(){
			return formateString;
		}
		/**
		 * 获取字符集实例
		 * @return If the named charset is available return the corresponding Charset object ,otherwise return the default Charset object
		 */
		public Charset getCharset(){
			Charset charset;
			// The charset is looked up on every call. If the name can't be resolved, the JVM
			// default charset is returned instead of throwing, so encoded lengths then depend on
			// the platform.
			try{
				charset = Charset.forName(formateString);
			}catch(Exception e){
				charset = Charset.defaultCharset();
			}
			return charset;
		}
	}
}

/*
 * Builds the login request as bytes: each constructor stores the fields and creates a PacketHead
 * with command 1, a new sequence number and the body length that getBytes will write. That body is
 * 48 fixed bytes, or 52 plus the UTF-8 length of the extension text.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BitConverter;
import com.branolor.woxiao.util.BytesConcat;
import com.branolor.woxiao.util.MD5Util;

/**
 * 登陆请求报文
 *
 */
public class Login {
	private String login_Name;
	private String login_Password;
	private String os_Version;
	private int app_Version;
	private int userType;
	private String extendInfo;
	private int extendInfo_Length = 0;
	/**报文头**/
	public PacketHead head;
	
	/**
	 * 定长
	 * @param login_Name
	 * @param login_Password
	 * @param os_Version
	 * @param app_Version
	 * @param userType
	 */
	public Login(String login_Name, String login_Password, String os_Version, int app_Version, int userType) {
		this.login_Name = login_Name;
		this.login_Password = login_Password;
		this.os_Version = os_Version;
		this.app_Version = app_Version;
		this.userType = userType;
		// 48 is 16 + 16 + 1 + 10 + 4 + 1, the widths written in getBytes, so the declared packet
		// length is 12 + 48 = 60.
		head = new PacketHead(48, 1, Sequence.getOne());//固定部分各字段的长度之和
	}
	
	/**
	 * 不定长
	 * @param login_Name
	 * @param login_Password
	 * @param os_Version
	 * @param app_Version
	 * @param userType
	 * @param extendInfo
	 */
	public Login(String login_Name, String login_Password, String os_Version, int app_Version, int userType, String extendInfo) {
		this.login_Name = login_Name;
		this.login_Password = login_Password;
		this.os_Version = os_Version;
		this.app_Version = app_Version;
		this.userType = userType;
		this.extendInfo = extendInfo;
		// This counts UTF-8 bytes, not characters: "ab" gives 2 and one Chinese character gives 3.
		// A null extendInfo throws here.
		this.extendInfo_Length = extendInfo.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()).length;
		// 52 adds the 4-byte length field, so "ab" gives a declared length of 12 + 52 + 2 = 66.
		head = new PacketHead(52 + extendInfo_Length, 1, Sequence.getOne());//固定部分加扩展信息长度字段的长度之和
	}
	
	/**
	 * 拼接字节数组,返回byte数组
	 * @return
	 */
	public byte[] getBytes(){
		BytesConcat concat = new BytesConcat(head.getPacketLength());
		concat.Concat(head.getBytes(), head.getBaseLength());
		concat.Concat(login_Name.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 16);
		// The result of MD5Util.MD5 is written at width 16, not the password text.
		concat.Concat(MD5Util.MD5(login_Password), 16);
		concat.Concat(new byte[]{1}, 1);
		concat.Concat(os_Version.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 10, BytesConcat.StringAlign.right);
		concat.Concat(BitConverter.int2Bytes(app_Version), 4);
		// Only the low 8 bits go out, so a userType of 256 is sent as 0.
		concat.Concat(new byte[]{(byte) userType}, 1);
		// The extension length and text are written only when the text has at least one byte.
		if(extendInfo_Length > 0){
			concat.Concat(BitConverter.int2Bytes(extendInfo_Length), 4);
			concat.Concat(extendInfo.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()), extendInfo_Length);
		}
		
		return concat.getBytes();
	}

	public String getLogin_Name() {
		return login_Name;
	}
	public void setLogin_Name(String login_Name) {
		this.login_Name = login_Name;
	}
	public String getLogin_Password() {
		return login_Password;
	}
	public void setLogin_Password(String login_Password) {
		this.login_Password = login_Password;
	}
	public String getOs_Version() {
		return os_Version;
	}
	public void setOs_Version(String os_Version) {
		this.os_Version = os_Version;
	}
	public int getApp_Version() {
		return app_Version;
	}
	public void setApp_Version(int app_Version) {
		this.app_Version = app_Version;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public String getExtendInfo() {
		return extendInfo;
	}
	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
		this.extendInfo_Length = extendInfo.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()).length;
		// The head is rebuilt so that its declared length tracks the new text, and the old
		// sequence ID is kept.
		head = new PacketHead(52 + extendInfo_Length, 1, head.getSequenceID());//固定部分加扩展信息长度字段的长度之和
	}

}

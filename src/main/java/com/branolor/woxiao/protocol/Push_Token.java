/*
 * Builds the push token report with command 29: a 12-byte head, a 36-byte session key, a 64-byte
 * token and one user type byte, 113 bytes in all.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BytesConcat;

/***
 * 推送令牌上报
 *
 */
public class Push_Token {
	private String session_Key;
	private String token;
	private int userType;
	/**报文头**/
	public PacketHead head;
	/**定长报文**/
	public Push_Token(String session_Key, String token, int userType) {
		this.session_Key = session_Key;
		this.token = token;
		this.userType = userType;
		// Body length 101 is 36 + 64 + 1, matching the widths used in getBytes.
		head = new PacketHead(101, 29, Sequence.getOne());
	}
	
	/**
	 * 构造方法
	 */
	public Push_Token() {
		
	}
	/**
	 * 获取二进制消息包
	 * @return
	 */
	public byte[] getBytes(){
		// Only the three-argument constructor sets head. After the no-argument one, head is null
		// and this line throws unless head is assigned first.
		BytesConcat concat = new BytesConcat(head.getPacketLength());
		concat.Concat(head.getBytes(), head.getBaseLength());//添加报文头
		//添对应字段内容
		concat.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
		concat.Concat(token.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 64);
		concat.Concat(new byte[]{(byte) userType}, 1);
		
		return concat.getBytes();
	}

	public String getSession_Key() {
		return session_Key;
	}
	public void setSession_Key(String session_Key) {
		this.session_Key = session_Key;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	

	
}

/*
 * Builds the 48-byte terminal ready packet with command 36: the 12-byte head and the session key
 * written at width 36.
 */
package com.branolor.woxiao.protocol;

import com.branolor.woxiao.util.BytesConcat;

/***
 * 登录成功后，上报终端已就绪
 * 
 */
public class TerminalReadied {
	private String session_Key;
	/**报文头**/
	public PacketHead head;
	/**
	 * 构造
	 * @param session_Key
	 */
	public TerminalReadied(String session_Key) {
		this.session_Key = session_Key;
		// Body length 36 is the key width. The setter does not touch the head because that width
		// is fixed.
		head = new PacketHead(36, 36, Sequence.getOne());
	}
	
	/**
	 * 获取二进制消息包
	 * @return
	 */
	public byte[] getBytes(){
		BytesConcat concat = new BytesConcat(head.getPacketLength());
		concat.Concat(head.getBytes(), head.getBaseLength());
		concat.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
		
		return concat.getBytes();
	}

	public String getSession_Key() {
		return session_Key;
	}

	public void setSession_Key(String session_Key) {
		this.session_Key = session_Key;
	}

	

	
}

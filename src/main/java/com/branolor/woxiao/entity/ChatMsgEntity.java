/*
 * Carries one chat message as a mutable bean built by the implicit no-argument constructor and
 * filled through setters, so each int starts at 0 and each string at null until set. Unlike the
 * chat history and chat list entities, it does not implement Serializable.
 */
package com.branolor.woxiao.entity;

public class ChatMsgEntity
{
	private int rowID;
	
	private int chat_Msg_InOrOut;
	
	private int chat_Msg_Type;
	
	private String name;
	
	/**
	 * The field name is capitalised, so setContent can assign it without this, because the
	 * parameter differs in case.
	 */
	private String Content;
	
	/**
	 * Accessors are spelled getsDate and setsDate, and callers must use that exact spelling.
	 */
	private String sDate;
	
	private int target_ID;
	
	private int target_Type;
	
	private int seqID;
	
	private int sendType;

	public int getRowID() {
		return rowID;
	}

	public void setRowID(int rowID) {
		this.rowID = rowID;
	}

	public int getChat_Msg_InOrOut() {
		return chat_Msg_InOrOut;
	}

	public void setChat_Msg_InOrOut(int chat_Msg_InOrOut) {
		this.chat_Msg_InOrOut = chat_Msg_InOrOut;
	}

	public int getChat_Msg_Type() {
		return chat_Msg_Type;
	}

	public void setChat_Msg_Type(int chat_Msg_Type) {
		this.chat_Msg_Type = chat_Msg_Type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getsDate() {
		return sDate;
	}

	public void setsDate(String sDate) {
		this.sDate = sDate;
	}

	public int getTarget_ID() {
		return target_ID;
	}

	public void setTarget_ID(int target_ID) {
		this.target_ID = target_ID;
	}

	public int getTarget_Type() {
		return target_Type;
	}

	public void setTarget_Type(int target_Type) {
		this.target_Type = target_Type;
	}

	public int getSeqID() {
		return seqID;
	}

	public void setSeqID(int seqID) {
		this.seqID = seqID;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
}

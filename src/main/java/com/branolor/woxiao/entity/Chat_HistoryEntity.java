/*
 * Holds one stored chat history row: owner and target user IDs, the target's name and type, a
 * message type, an int direction flag, the text, a date string with a separate long timestamp, and
 * a long message ID. It implements Serializable so the whole object can be passed at once, and all
 * fields are set only through setters.
 */
package com.branolor.woxiao.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes older serialized copies unreadable.
 */
public class Chat_HistoryEntity implements Serializable{

	private int ID;
	
	private int Own_User_ID;
	
	private int Target_User_ID;
	
	private String Target_UserName;
	
	private int TargetType;
	
	private int MSG_Type;
	
	private int InOut;
	
	private String MSG;
	
	private String SDate;
	
	private long msg_ID;
	
	//时间戳
	private long sDate2;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getOwn_User_ID() {
		return Own_User_ID;
	}

	public void setOwn_User_ID(int own_User_ID) {
		Own_User_ID = own_User_ID;
	}

	public int getTarget_User_ID() {
		return Target_User_ID;
	}

	public void setTarget_User_ID(int target_User_ID) {
		Target_User_ID = target_User_ID;
	}

	public String getTarget_UserName() {
		return Target_UserName;
	}

	public void setTarget_UserName(String target_UserName) {
		Target_UserName = target_UserName;
	}

	public int getTargetType() {
		return TargetType;
	}

	public void setTargetType(int targetType) {
		TargetType = targetType;
	}

	public int getMSG_Type() {
		return MSG_Type;
	}

	public void setMSG_Type(int mSG_Type) {
		MSG_Type = mSG_Type;
	}

	public int getInOut() {
		return InOut;
	}

	public void setInOut(int inOut) {
		InOut = inOut;
	}

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String mSG) {
		MSG = mSG;
	}

	public String getSDate() {
		return SDate;
	}

	public void setSDate(String sDate) {
		SDate = sDate;
	}

	public long getMsg_ID() {
		return msg_ID;
	}

	public void setMsg_ID(long msg_ID) {
		this.msg_ID = msg_ID;
	}

	public long getsDate2() {
		return sDate2;
	}

	public void setsDate2(long sDate2) {
		this.sDate2 = sDate2;
	}

}

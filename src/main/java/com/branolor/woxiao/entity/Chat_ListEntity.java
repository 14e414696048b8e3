/*
 * Holds one chat list entry: owner and target user IDs, the target's name and type, the last date
 * as a string, an int new-message flag, a preview text and a long timestamp. It is Serializable
 * and filled only through setters.
 */
package com.branolor.woxiao.entity;

import java.io.Serializable;

public class Chat_ListEntity implements Serializable{

	private int ID;
	
	private int Own_User_ID;
	
	private int Target_User_ID;
	
	private String Target_UserName;
	
	private int TargetType;
	
	/**
	 * Kept as a string, separate from the numeric sDate2; setting one does not update the other,
	 * so callers must keep both in step.
	 */
	private String LastDateTime;
	
	/**
	 * An int rather than a boolean, and 0 until setHaveNew runs.
	 */
	private int HaveNew;
	
	private String PreviewMSG;
	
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

	public String getLastDateTime() {
		return LastDateTime;
	}

	public void setLastDateTime(String lastDateTime) {
		LastDateTime = lastDateTime;
	}

	public int getHaveNew() {
		return HaveNew;
	}

	public void setHaveNew(int haveNew) {
		HaveNew = haveNew;
	}

	public String getPreviewMSG() {
		return PreviewMSG;
	}

	public void setPreviewMSG(String previewMSG) {
		PreviewMSG = previewMSG;
	}

	public long getsDate2() {
		return sDate2;
	}

	public void setsDate2(long sDate2) {
		this.sDate2 = sDate2;
	}

}

/*
 * Holds one school notice: owner user ID, sender name, content, a date string and a long
 * timestamp, an int read flag, a long message ID and an image ID string. It has the same core
 * fields as Custom_NoticeEntity but lacks its type and target address, and it is not Serializable.
 */
package com.branolor.woxiao.entity;

/**
 * 学校通知 实体类
 *
 */
public class NoticeEntity {
	
	private int id;
	
	private int own_User_ID;
	
	private String send_UserName;
	
	private String content;
	
	private String sDate;
	
	/**
	 * An int that stays 0 until setReaded is called.
	 */
	private int readed;
	
	//时间戳
	private long sDate2;
	
	private long msg_ID;
	
	private String imageIDs;

	/**
	 * Accessors are named getID and setID for the lower-case field id.
	 */
	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getOwn_User_ID() {
		return own_User_ID;
	}

	public void setOwn_User_ID(int own_User_ID) {
		this.own_User_ID = own_User_ID;
	}

	public String getSend_UserName() {
		return send_UserName;
	}

	public void setSend_UserName(String send_UserName) {
		this.send_UserName = send_UserName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getsDate() {
		return sDate;
	}

	public void setsDate(String sDate) {
		this.sDate = sDate;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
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

	public String getImageIDs() {
		return imageIDs;
	}

	public void setImageIDs(String imageIDs) {
		this.imageIDs = imageIDs;
	}
}

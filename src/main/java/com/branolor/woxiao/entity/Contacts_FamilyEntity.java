/*
 * Holds one family contact for an owning user: the contact's user ID, mobile, name, sex and
 * message, two pinyin forms of the name, and student, section and class details. It is
 * Serializable and has only the implicit constructor, so ints start at 0 and strings at null until
 * setters run.
 */
package com.branolor.woxiao.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the fields, and changing them
 * makes earlier serialized copies unreadable.
 */
public class Contacts_FamilyEntity implements Serializable{

	private int own_User_ID;
	
	private int userID;
	
	private String mobile;
	
	private String userName;
	
	private String sex;
	
	private String personal_MSG;
	
	/**
	 * Stored apart from userName and userName_PinYin; nothing here derives one from another, so
	 * the caller must set all three.
	 */
	private String userName_PinYin_Index;
	
	private String userName_PinYin;
	
	private int studID;
	
	private int appSectID;
	
	private String sectName;
	
	private String studName;
	
	/**
	 * A string, unlike the int studID and appSectID, so comparisons on it need equals rather than
	 * ==.
	 */
	private String classID;
	
	public int getOwn_User_ID() {
		return own_User_ID;
	}

	public void setOwn_User_ID(int own_User_ID) {
		this.own_User_ID = own_User_ID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPersonal_MSG() {
		return personal_MSG;
	}

	public void setPersonal_MSG(String personal_MSG) {
		this.personal_MSG = personal_MSG;
	}

	public String getUserName_PinYin_Index() {
		return userName_PinYin_Index;
	}

	public void setUserName_PinYin_Index(String userName_PinYin_Index) {
		this.userName_PinYin_Index = userName_PinYin_Index;
	}

	public String getUserName_PinYin() {
		return userName_PinYin;
	}

	public void setUserName_PinYin(String userName_PinYin) {
		this.userName_PinYin = userName_PinYin;
	}

	public int getStudID() {
		return studID;
	}

	public void setStudID(int studID) {
		this.studID = studID;
	}

	public int getAppSectID() {
		return appSectID;
	}

	public void setAppSectID(int appSectID) {
		this.appSectID = appSectID;
	}

	public String getSectName() {
		return sectName;
	}

	public void setSectName(String sectName) {
		this.sectName = sectName;
	}

	public String getStudName() {
		return studName;
	}

	public void setStudName(String studName) {
		this.studName = studName;
	}

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

}

/*
 * Holds one teacher contact for an owning user: the teacher's ID, name, mobile, sex and message,
 * two pinyin forms of the name, and the school ID, school name and section name. It is
 * Serializable, built by the implicit constructor and filled only through setters.
 */
package com.branolor.woxiao.entity;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, the serial form follows the field list, so field changes
 * make older stored copies unreadable.
 */
public class Contacts_TeacherEntity implements Serializable{

	private int own_User_ID;
	
	private int teacherID;
	
	private String teacherName;
	
	private String teacherMobile;
	
	private String sex;
	
	private String personal_MSG;
	
	/**
	 * Set apart from teacherName and teacherName_PinYin; no accessor here computes one from
	 * another, and their getters and setters sit at the end of the class.
	 */
	private String teacherName_PinYin_Index;
	
	private String teacherName_PinYin;
	
	/**
	 * The field names are capitalised; setSchoolID and setSchoolName assign without this because
	 * each parameter differs from its field in case.
	 */
	private int SchoolID;
	
	private String SchoolName;
	
	private String sectName;
	
	public int getOwn_User_ID() {
		return own_User_ID;
	}

	public void setOwn_User_ID(int own_User_ID) {
		this.own_User_ID = own_User_ID;
	}

	public int getTeacherID() {
		return teacherID;
	}

	public void setTeacherID(int teacherID) {
		this.teacherID = teacherID;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherMobile() {
		return teacherMobile;
	}

	public void setTeacherMobile(String teacherMobile) {
		this.teacherMobile = teacherMobile;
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

	public int getSchoolID() {
		return SchoolID;
	}

	public void setSchoolID(int schoolID) {
		SchoolID = schoolID;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}

	public String getSectName() {
		return sectName;
	}

	public void setSectName(String sectName) {
		this.sectName = sectName;
	}

	public String getTeacherName_PinYin_Index() {
		return teacherName_PinYin_Index;
	}

	public void setTeacherName_PinYin_Index(String teacherName_PinYin_Index) {
		this.teacherName_PinYin_Index = teacherName_PinYin_Index;
	}

	public String getTeacherName_PinYin() {
		return teacherName_PinYin;
	}

	public void setTeacherName_PinYin(String teacherName_PinYin) {
		this.teacherName_PinYin = teacherName_PinYin;
	}

}

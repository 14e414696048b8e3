/*
 * Holds one homework item: owner user ID, school name, section and course IDs, student and course
 * names, teacher ID, content, a date string and a long timestamp, an int read flag, a long message
 * ID and an image ID string. It is not Serializable, unlike the contact and chat history entities,
 * and has only the implicit constructor.
 */
package com.branolor.woxiao.entity;

/**
 * 老师发布作业列表中的每一项的实体类
 */
public class HomeWorkEntity {

	private int id;
	
	private int own_User_ID;
	
	private String schoolName;
	
	private int sectID;
	
	private int courseID;
	
	private String studName;
	
	private String courseName;
	
	private int teacherID;
	
	private String content;
	
	private String sDate;
	
	private int readed;
	
	/**
	 * Kept apart from the string sDate; the two are never synced here, so both must be set.
	 */
	private long sDate2;
	
	private long msg_ID;
	
	private String imageIDs;

	/**
	 * Accessors are spelled getID and setID although the field is id, so callers and bean mappers
	 * must use the upper-case name.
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

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getSectID() {
		return sectID;
	}

	public void setSectID(int sectID) {
		this.sectID = sectID;
	}

	public int getCourseID() {
		return courseID;
	}

	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}

	public String getStudName() {
		return studName;
	}

	public void setStudName(String studName) {
		this.studName = studName;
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

	public int getTeacherID() {
		return teacherID;
	}

	public void setTeacherID(int teacherID) {
		this.teacherID = teacherID;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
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

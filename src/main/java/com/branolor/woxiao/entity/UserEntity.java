/*
 * Mutable holder for one user's account, session and profile values; it has no logic beyond
 * reading and writing fields, so any checks happen wherever it is filled.
 */
package com.branolor.woxiao.entity;

public class UserEntity {

	/**
	 * A primitive int, so an entity whose id was never set reports 0 rather than null.
	 */
	private int userID;

	private String mobile;

	/**
	 * Kept exactly as set; nothing in this class hashes, masks or checks it.
	 */
	private String password;

	private String nickName;

	private String session_Key;

	private String sex;

	/**
	 * Also a primitive int that defaults to 0; the class gives no meaning to particular values.
	 */
	private int loginStatus;

	private float gps_X;

	private float gps_Y;

	private String personal_MSG;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSession_Key() {
		return session_Key;
	}

	public void setSession_Key(String session_Key) {
		this.session_Key = session_Key;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public void setGps_X(float gps_X) {
		this.gps_X = gps_X;
	}

	public void setGps_Y(float gps_Y) {
		this.gps_Y = gps_Y;
	}

	public String getPersonal_MSG() {
		return personal_MSG;
	}

	public void setPersonal_MSG(String personal_MSG) {
		this.personal_MSG = personal_MSG;
	}
}

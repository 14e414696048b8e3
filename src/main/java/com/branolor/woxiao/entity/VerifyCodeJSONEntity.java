/*
 * Holds a key ID, a verification code string and an int status, each set through setters; states
 * is 0 until set.
 */
package com.branolor.woxiao.entity;

/**
 * 验证码实体类
 */
public class VerifyCodeJSONEntity {
	
	private String keyID;
	
	private String verifyCode;
	
	private int states;

	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}
}

/*
 * Serializable data holder for a student: id, school and section names, personal details, an
 * appellation string and a list of time cards. Being Serializable lets it be put in an Intent
 * extra or Bundle; for that the nested card class is Serializable too, and the list's runtime type
 * must be serializable as well.
 */
package com.branolor.woxiao.entity;

import java.io.Serializable;
import java.util.List;

public class StudentModel implements Serializable {

	private int studID;

	private String schoolName;

	private String sectName;

	private String name;

	private String sex;

	private String birthDay;

	private String address;

	private String appellation;

	/**
	 * May be null until set, so callers iterating it must check first.
	 */
	private List<StudTimeCard> studTimeCard;

	public int getStudID() {
		return studID;
	}

	public void setStudID(int studID) {
		this.studID = studID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSectName() {
		return sectName;
	}

	public void setSectName(String sectName) {
		this.sectName = sectName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
	}

	public List<StudTimeCard> getStudTimeCard() {
		return studTimeCard;
	}

	public void setStudTimeCard(List<StudTimeCard> studTimeCard) {
		this.studTimeCard = studTimeCard;
	}

	/**
	 * Static nested, so it holds no reference to an outer StudentModel and can be serialized on
	 * its own; cardName has a setter but no getter here.
	 */
	public static class StudTimeCard implements Serializable {

		private String cardID;

		private String cardName;

		public String getCardID() {
			return cardID;
		}

		public void setCardID(String cardID) {
			this.cardID = cardID;
		}

		public void setCardName(String cardName) {
			this.cardName = cardName;
		}
	}
}

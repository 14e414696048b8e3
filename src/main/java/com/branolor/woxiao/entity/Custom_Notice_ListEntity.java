/*
 * Plain data holder for one row of a notice list: owner user id, type key and name, icon URL, last
 * time as text, a new-item flag, a preview message and a long sDate2 value; accessors only, with
 * no validation.
 */
package com.branolor.woxiao.entity;

public class Custom_Notice_ListEntity {

	private int own_User_ID;

	private String type;

	private String typeName;

	private String iconUrl;

	private String lastDateTime;

	/**
	 * Kept as an int; nothing in this class limits it to 0 or 1.
	 */
	private int haveNew;

	private String previewMSG;

	private long sDate2;

	public int getOwn_User_ID() {
		return own_User_ID;
	}

	public void setOwn_User_ID(int own_User_ID) {
		this.own_User_ID = own_User_ID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLastDateTime() {
		return lastDateTime;
	}

	public void setLastDateTime(String lastDateTime) {
		this.lastDateTime = lastDateTime;
	}

	public int getHaveNew() {
		return haveNew;
	}

	public void setHaveNew(int haveNew) {
		this.haveNew = haveNew;
	}

	public String getPreviewMSG() {
		return previewMSG;
	}

	public void setPreviewMSG(String previewMSG) {
		this.previewMSG = previewMSG;
	}

	public long getsDate2() {
		return sDate2;
	}

	public void setsDate2(long sDate2) {
		this.sDate2 = sDate2;
	}
}

/*
 * Data holder for a subscription account: record id, two user ids, a subscription key, a type,
 * profile text fields, an icon, the function menu tree and a long last-update value. id has only a
 * setter, so it cannot be read back through this class.
 */
package com.branolor.woxiao.entity.subscription;

import java.util.List;

public class SubScriptionEntity {

	private int id;

	private int own_User_ID;

	private int target_User_ID;

	private String subscriptionID;

	private int type;

	private String name;

	private String memo;

	private String tags;

	private String owner;

	private String tel;

	private String email;

	private String address;

	private String icon;

	/**
	 * Top-level entries of the account's menu; each FunctionMenuEntity may hold its own submenu.
	 */
	private List<FunctionMenuEntity> functionMenu;

	/**
	 * A long value whose unit this class does not fix, so compare it only with values from the
	 * same source.
	 */
	private long lastUpdateInfo;

	public void setId(int id) {
		this.id = id;
	}

	public int getOwn_User_ID() {
		return own_User_ID;
	}

	public void setOwn_User_ID(int own_User_ID) {
		this.own_User_ID = own_User_ID;
	}

	public int getTarget_User_ID() {
		return target_User_ID;
	}

	public void setTarget_User_ID(int target_User_ID) {
		this.target_User_ID = target_User_ID;
	}

	public String getSubscriptionID() {
		return subscriptionID;
	}

	public void setSubscriptionID(String subscriptionID) {
		this.subscriptionID = subscriptionID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<FunctionMenuEntity> getFunctionMenu() {
		return functionMenu;
	}

	public void setFunctionMenu(List<FunctionMenuEntity> functionMenu) {
		this.functionMenu = functionMenu;
	}

	public long getLastUpdateInfo() {
		return lastUpdateInfo;
	}

	public void setLastUpdateInfo(long lastUpdateInfo) {
		this.lastUpdateInfo = lastUpdateInfo;
	}
}

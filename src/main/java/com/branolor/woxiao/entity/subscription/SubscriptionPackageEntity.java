/*
 * Mutable holder for one subscription record: the owning and target user ids, a string
 * subscription id, an int news value, a long publish time and a list of article packages. It has
 * plain getters and setters and does no validation.
 */
package com.branolor.woxiao.entity.subscription;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPackageEntity {
	private int id;

	private String subscriptionsID;

	private int own_User_ID;

	private int target_User_ID;

	private int news;

	private long publishTime;

	/**
	 * Starts as an empty list, so getPackages returns a usable list until setPackages replaces it.
	 */
	private List<ArticlePackageEntity> packages = new ArrayList<ArticlePackageEntity>();

	public String getSubscriptionID() {
		return subscriptionsID;
	}

	public void setSubscriptionID(String subscriptionsID) {
		this.subscriptionsID = subscriptionsID;
	}

	public int getNews() {
		return news;
	}

	public void setNews(int news) {
		this.news = news;
	}

	public List<ArticlePackageEntity> getPackages() {
		return packages;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setPackages(List<ArticlePackageEntity> packages) {
		this.packages = packages;
	}

	public int getId() {
		return id;
	}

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

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
}

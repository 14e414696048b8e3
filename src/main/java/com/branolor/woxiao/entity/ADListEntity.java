/*
 * Holds one advertisement record as mutable fields: three ints for the ID, type and play time, and
 * two strings for the image and target addresses, set through either constructor or the setters.
 */
package com.branolor.woxiao.entity;

public class ADListEntity {

	private int adID;
	private int adType;
	private int adPlayTime;
	private String adImageURL;
	private String adURL;
	
	/**
	 * Leaves every int at 0 and both strings null until the setters run.
	 */
	public ADListEntity()
	{
		
	}
	
	/**
	 * Arguments are assigned in declared order; the three ints share a type, so passing them in
	 * the wrong order still compiles.
	 */
	public ADListEntity(int adID, int adType, int adPlayTime,
			String adImageURL, String adURL) {
		super();
		this.adID = adID;
		this.adType = adType;
		this.adPlayTime = adPlayTime;
		this.adImageURL = adImageURL;
		this.adURL = adURL;
	}
	
	public int getAdID() {
		return adID;
	}
	public void setAdID(int adID) {
		this.adID = adID;
	}
	public int getAdType() {
		return adType;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public int getAdPlayTime() {
		return adPlayTime;
	}
	public void setAdPlayTime(int adPlayTime) {
		this.adPlayTime = adPlayTime;
	}
	public String getAdImageURL() {
		return adImageURL;
	}
	public void setAdImageURL(String adImageURL) {
		this.adImageURL = adImageURL;
	}
	public String getAdURL() {
		return adURL;
	}
	public void setAdURL(String adURL) {
		this.adURL = adURL;
	}
}

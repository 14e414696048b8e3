package com.branolor.woxiao.entity.subscription;

/**
 * Read-only holder for one article summary: key, title, summary text and title image; with no
 * setters, its fields stay null unless filled from outside these methods.
 */
public class ArticleEntity {

	private String keyID;

	private String title;

	private String summary;

	private String titleImage;

	public String getKeyID() {
		return keyID;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitleImage() {
		return titleImage;
	}
}

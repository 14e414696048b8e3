/*
 * Holder for a published group of articles: key, publish time text and the article list; only the
 * publish time has a setter, and the list is returned as stored, possibly null.
 */
package com.branolor.woxiao.entity.subscription;

import java.util.List;

public class ArticlePackageEntity {

	private String keyID;

	private String publishTime;

	private List<ArticleEntity> articles;

	public String getKeyID() {
		return keyID;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public List<ArticleEntity> getArticles() {
		return articles;
	}
}

/*
 * Plain mutable holder for a shared web page: title, link, description and thumbnail bytes. The
 * setters store references directly, so the thumb array is shared with the caller rather than
 * copied.
 */
package com.branolor.woxiao.ypay.base;

/**
 * 微信分享的网页
 */
public class WXShare {
    private String title;
    private String pageUrl;
    private String desc;
    private byte[] thumb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }
}

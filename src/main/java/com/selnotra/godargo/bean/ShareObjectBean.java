/*
 * Carries the title, summary, cover and url of one share.
 */
package com.selnotra.godargo.bean;

/**
 * 分享对象
 */
public class ShareObjectBean {

    public String shareTitle;
    public String shareSummary;
    public String shareCover;
    public String shareUrl;
}

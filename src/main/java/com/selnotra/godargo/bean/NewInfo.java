/*
 * A detail record that extends TownListBean with a favourite flag, body content and the title,
 * cover and url used for sharing.
 */
package com.selnotra.godargo.bean;

/**
 * 新品资讯详情
 */

public class NewInfo extends TownListBean {

	private static final long serialVersionUID = 1L;
	/**
	 * An int rather than a boolean, so it reads 0 until a setter or deserializer fills it.
	 */
	private int isFavorite;
	private String content;// 详情内容
	private String shareTitle;// 分享标题
	private String shareCover;// 分享图标
	private String shareUrl;// 分享地址

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareCover() {
		return shareCover;
	}

	public void setShareCover(String shareCover) {
		this.shareCover = shareCover;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}

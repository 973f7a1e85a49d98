package com.selnotra.godargo.bean;

/**
 * 农镇轮播图. A slide opens jumpurl (a product page) if set, else the article newsid.
 */
public class TownBannerBean {

    private String cover;// 图片
    /**
     * Lower-case u, unlike TownListBean's jumpUrl.
     */
    private String jumpurl;
    private String name;
    private String sname;
    private String newsid;
    private String news_title;// 轮播标题

    public String getCover() {
        return cover;
    }

    public String getJumpurl() {
        return jumpurl;
    }

    public String getName() {
        return name;
    }

    public String getSname() {
        return sname;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getNews_title() {
        return news_title;
    }
}

package com.selnotra.godargo.bean;

import java.io.Serializable;

/**
 * 农镇列表条目: news, case, crop or product. The first non-empty of newsid, case_id, crops_id
 * and pid tells which one a row is. The response is read into the private fields, so field names
 * keep the response spelling.
 */
public class TownListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String newsid;// 资讯id
    private String case_id;// 病例id
    /**
     * A case row's user-case id, also the paging mark of the list.
     */
    private String limitId;
    private String crops_id;// 作物id
    private String pid;// 商品id
    private String jumpUrl;// 商品地址
    private String name;// 标题
    private String sname;// 副标题
    private String cover;// 封面
    /**
     * Counts are Strings and shown as sent.
     */
    private String views;
    private String comments;
    private String sharings;
    private String collections;
    private String likeCount;

    public String getNewsid() {
        return newsid;
    }

    public String getCase_id() {
        return case_id;
    }

    public String getLimitId() {
        return limitId;
    }

    public String getCrops_id() {
        return crops_id;
    }

    public String getPid() {
        return pid;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getName() {
        return name;
    }

    public String getSname() {
        return sname;
    }

    public String getCover() {
        return cover;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSharings() {
        return sharings;
    }

    public String getCollections() {
        return collections;
    }

    public void setSharings(String sharings) {
        this.sharings = sharings;
    }

    public void setCollections(String collections) {
        this.collections = collections;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }
}

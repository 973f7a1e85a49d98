package com.selnotra.godargo.bean;

/**
 * 用户个人中心
 */

public class UserExtendBean {
    /**
     * followCount : 1
     * fansCount : 1
     * diseaseCount : 1
     * favoriteCount : 0
     * myServeCount : 1
     */

    public String followCount;//关注数量
    /**
     * The counts are Strings and must be parsed before arithmetic.
     */
    public String fansCount;//粉丝量
    public String diseaseCount;//我的病例数量
    public String favoriteCount;//我的收藏量
    public String myServeCount;//我的服务订单量
}

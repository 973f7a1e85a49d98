package com.selnotra.godargo.bean;

/**
 * One entry of the serveAdvantage list in ServiceSummeryBean.
 */
public class ServeAdvantageBean {
    /**
     * content : 服务上线一次性缴费
     * img : 图片地址
     */

    public String content;
    public String img;
}

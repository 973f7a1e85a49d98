/*
 * String codes for channels. CHANNEL_TYPE_MARKET is compared with a channel's type. The numeric
 * codes for news, cases and goods are compared with its style to choose the list layout and the
 * spacing between items.
 */
package com.selnotra.godargo.ui.town;

public class TownChannelType {
    /**
     * 资讯
     */
    public static final String CHANNEL_TYPE_INFOMATION = "infomation";
    /**
     * 新闻
     */
    public static final String CHANNEL_NEWS = "1";
    /**
     * 案例
     */
    public static final String CHANNEL_CASES = "2";
    /**
     * 好货
     */
    public static final String CHANNEL_GOODS = "3";
    /**
     * 精选
     */
    public static final String CHANNEL_FOCUS = "4";
    /**
     * 专题
     */
    public static final String CHANNEL_SUBJECTS = "5";

    /**
     * 集市
     */
    public static final String CHANNEL_TYPE_MARKET = "market";
}

package com.selnotra.godargo.bean;

import java.io.Serializable;

/**
 * 农镇频道
 */
public class TownChannelBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String channelId;
    private String channelName;
    /**
     * "market" or "infomation", the tab the channel belongs to.
     */
    private String type;
    /**
     * List style "1", "2" or "3".
     */
    private String style;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getType() {
        return type;
    }

    public String getStyle() {
        return style;
    }
}

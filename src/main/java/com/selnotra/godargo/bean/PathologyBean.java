package com.selnotra.godargo.bean;

/**
 * 我的 病例/咨询列表
 */

public class PathologyBean {

    /**
     * ctime :
     * mtime :
     * dtime :
     * uid : 148
     * username :
     * case_id : 9
     * displayYear : 2017
     * displayMonth : 03
     * displayDay : 24
     * lat :
     * lng :
     * views : 1
     * comments : 1
     * reason :
     * status : 1
     * source : A54476541A
     * extra :
     * collections : 1
     * memo : 测试虫害
     * probability : null
     * avatar :
     * case_name :
     * address : 111
     * crop_photo_url:
     */

    public String case_id;
    /**
     * case_id and caseId both exist. Each is filled only when the response uses that spelling.
     */
    public String ctime;
    public String mtime;
    public String dtime;
    public String uid;
    public String username;
    /**
     * The date is split into Strings so leading zeros stay, e.g. 2017, "03", "24".
     */
    public String displayYear;
    public String displayMonth;
    public String displayDay;
    /**
     * Coordinates and counts are Strings and must be parsed before use as numbers.
     */
    public String lat;
    public String lng;
    public String views;
    public String comments;
    public String reason;
    public String status;
    public String source;
    public String extra;
    public String collections;
    public String memo;
    /**
     * Can arrive as null, as the sample shows.
     */
    public String probability;
    public String avatar;
    public String case_name;
    public String address;
    public String crops_id;
    public String crops_name;
    public String crops_position_id;
    public String crop_position_name;
    public String caseId;
    public String is_index_show;
    public String crop_photo_url;
    public String limitId;
}

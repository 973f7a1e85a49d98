/*
 * One liked-item record: who liked it, the target object's id, type, name and cover, and a status,
 * all strings.
 */
package com.selnotra.godargo.bean;

/**
 * 我的点赞
 */

public class LikeBean {
    public String ctime;
    public String mtime;
    public String dtime;
    public String id;
    public String uid;
    public String username;
    public String avatar;
    public String object_id;
    public String type;
    public String object_name;
    public String cover;
    public String status;
}

package com.selnotra.godargo.bean;

/**
 * Field names must match the response keys exactly.
 */
public class CommentBean {
    /**
     * ctime :
     * mtime :
     * dtime :
     * id : 1
     * uid : 1
     * username :
     * avatar :
     * parentid : 0
     * content : 凉拌
     * status : 1
     * type : 1
     * object_id : 2
     * object_name : pest
     * reply_number : 2
     */
    public String avatar;
    public String username;
    public String ctime;
    public String mtime;
    public String dtime;
    public String id;
    public String uid;
    public String object_id;
    public String parentid;
    public String content;
    public String status;
    public String type;
    public String object_name;
    /**
     * This is an int, so a missing key leaves 0.
     */
    public int reply_number;
    public String cover;
    public String isLike;//是否点赞
    /**
     * This is an int id, unlike the String ids above, and is 0 when absent.
     */
    public int to_commentid;//回复的评论id
    public String to_uid;//回复人id
    public String to_username;//被回复人姓名
    public String to_comment;//回复评论内容
    public String likeCount;//点赞数
    public String level;
    public String limitId;
}

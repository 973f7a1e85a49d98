package com.selnotra.godargo.bean;

/**
 * Field names match the response keys.
 */
public class SCommentBean{

    /**
     * evid : 1
     * oid : 00020012201704071340308048
     * uid : 12
     * evaluate_level : 9
     * evaluate_msg : ok
     * status : 1
     * ctime :
     * mtime :
     * dtime : null
     * username :
     * evaluate_content : ASDFCBNAASDFASDFASDF
     */

    public String evid;
    public String oid;
    public String uid;
    public String evaluate_level;
    public String evaluate_msg;
    public String status;
    public String ctime;
    /**
     * mtime and dtime are Object because the values can be null or vary in type.
     */
    public Object mtime;
    public Object dtime;
    public String username;
    public String evaluate_content;
}

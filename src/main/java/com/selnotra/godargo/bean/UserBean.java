/*
 * A Serializable user account record, including password, mobile and third-party openId, with
 * every field held as a string.
 */
package com.selnotra.godargo.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class UserBean implements Serializable{
    public String ctime;
    public String mtime;
    public String uid;
    public String username;
    public String nickname;
    public String password;
    public String avatar;
    public String mobile;
    public String status;
    public String typeId;
    public String openId;
    public String address;
}

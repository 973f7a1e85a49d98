/*
 * A Serializable third-party binding record; the two annotated fields map JSON keys that begin
 * with "3rd", and a Java identifier cannot start with a digit.
 */
package com.selnotra.godargo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 第三方绑定
 */

public class BindBean implements Serializable {
    public String ctime;
    public String mtime;
    public String dtime;
    public String uid;
    public String id;
    @SerializedName("3rd_type_id")
    public String third_type_id;
    @SerializedName("3rd_openid")
    public String third_openid;
    public String nickname;
    public String status;
}

/*
 * Keeps the signed-in user as one JSON string in shared preferences and answers every query by
 * reading and parsing that string again with Gson. saveLoginInLocal and logout write it, while
 * getUser and the getters built on it read it, so there is no cached copy that could fall out of
 * step.
 */
package com.selnotra.godargo.local;

import android.text.TextUtils;

import cn.isif.alibs.utils.SharePreferenceUtils;

import com.google.gson.Gson;
import com.selnotra.godargo.bean.UserBean;

public class AccountHandler {
    //判断用户类型：第三方帐号登录、手机号登录、未登录
    public static LOGIN_TYPE getUserState() {
        UserBean user = getUser();
        if(user==null){
            return LOGIN_TYPE.NOBODY;//本地无用户信息，判定为未登录
        }else if(!TextUtils.isEmpty(user.mobile)){
            return LOGIN_TYPE.MOBILE;//本地有用户信息，手机号不为空，为手机号登录
        }else {
            return LOGIN_TYPE.THIRD;//本地有用户信息，手机号为空，为第三方帐号登录
        }
    }

    //注销用户，清空用户信息
    public static void logout() {
        // An empty string replaces the user JSON; Gson parses an empty string to null, so getUser
        // then yields null and getUserState reports NOBODY.
        SharePreferenceUtils.write("user_session_store", "_key_login", "");
    }

    public static String checkLogin() {
        UserBean user = getUser();
        if (user == null) {
            return null;
        }
        return user.uid;
    }

    //保存用户信息到本地
    public static void saveLoginInLocal(String json) {
        SharePreferenceUtils.write("user_session_store","_key_login", json);
    }

    //从本地获取用户信息
    public static UserBean getUser() {
        String json = SharePreferenceUtils.readString("user_session_store","_key_login");
        return new Gson().fromJson(json, UserBean.class);
    }

    public static String getUserName() {
        UserBean user = getUser();
        if (user != null)
            return user.username;
        return null;
    }

    public static String getUserId() {
        UserBean user = getUser();
        if (user != null)
            return user.uid;
        return null;
    }

    public static String getUserPhone() {
        UserBean user = getUser();
        if (user != null)
            return user.mobile;
        // Unlike the other getters, no stored user gives an empty string here rather than null.
        return "";
    }

    public enum LOGIN_TYPE{
        MOBILE,
        THIRD,
        NOBODY
    }
}

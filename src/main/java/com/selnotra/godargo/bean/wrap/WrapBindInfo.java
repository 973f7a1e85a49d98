/*
 * Pairs a user account record with a list of third-party binding records.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.BindBean;
import com.selnotra.godargo.bean.UserBean;

import java.util.List;

/**
 * 微信信息绑定对象
 */
public class WrapBindInfo {
    public UserBean userInfo;
    public List<BindBean> list;
}

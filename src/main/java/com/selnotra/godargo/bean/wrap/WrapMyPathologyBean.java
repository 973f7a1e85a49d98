/*
 * Pairs a list of case records with one user account record in one object.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.PathologyBean;
import com.selnotra.godargo.bean.UserBean;

import java.util.List;

/**
 * 我的 病例/咨询列表与用户信息
 */

public class WrapMyPathologyBean {
    public List<PathologyBean> list;
    public UserBean userInfo;
}

/*
 * Groups a user's count summary, account record and the extra needUpload holder.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.UserBean;
import com.selnotra.godargo.bean.UserExtendBean;

/**
 * 用户个人中心
 */

public class WrapUserCenterBean {
    public UserExtendBean extend;
    public UserBean userInfo;
    public Others other;
}

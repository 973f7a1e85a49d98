/*
 * Wraps a list of user account records under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.UserBean;

import java.util.List;

public class WrapFans {
    public List<UserBean> list;
}

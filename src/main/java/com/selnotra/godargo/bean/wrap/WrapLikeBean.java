/*
 * Wraps a list of liked-item records under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.LikeBean;

import java.util.List;

/**
 * 我的点赞
 */

public class WrapLikeBean {
    public List<LikeBean> list;
}

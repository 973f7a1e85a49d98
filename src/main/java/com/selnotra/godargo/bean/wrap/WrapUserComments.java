/*
 * Wraps a list of comment records under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.CommentBean;

import java.util.List;

/**
 * 用户评论
 */

public class WrapUserComments {

    public List<CommentBean> list;
}

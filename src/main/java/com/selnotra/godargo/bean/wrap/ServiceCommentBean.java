/*
 * Wraps a list of service evaluation records under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.SCommentBean;

import java.util.List;

public class ServiceCommentBean {

    public List<SCommentBean> list;
}

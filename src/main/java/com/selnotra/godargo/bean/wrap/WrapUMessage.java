/*
 * Wraps a list of push message records under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.UMessageBean;

import java.util.List;

public class WrapUMessage {
    public List<UMessageBean> list;
}

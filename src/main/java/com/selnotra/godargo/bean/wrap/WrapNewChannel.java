/*
 * Pairs one detail record with a list of TownListBean entries, which NewInfo extends.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.NewInfo;
import com.selnotra.godargo.bean.TownListBean;

import java.util.List;

/**
 * 新品资讯列表  头图
 */

public class WrapNewChannel {
    public NewInfo info;
    public List<TownListBean> list;
}

/*
 * Wraps a list of case records under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.PathologyBean;

import java.util.List;

public class WrapPathologyList {
    public List<PathologyBean> list;
}

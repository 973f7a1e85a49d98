/*
 * Wraps a list of service order records under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.ServiceBean;

import java.util.List;

public class WrapServiceBean {

    public List<ServiceBean> list;
}

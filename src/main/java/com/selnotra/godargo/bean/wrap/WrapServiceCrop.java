/*
 * Wraps a list of crop entries under the name list.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.CropBean;

import java.util.List;

public class WrapServiceCrop {
    public List<CropBean> list;
}

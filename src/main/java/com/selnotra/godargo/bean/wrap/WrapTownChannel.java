/*
 * Groups channels, list entries and slides with the crop and crop-part lists in one object.
 */
package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.CropBean;
import com.selnotra.godargo.bean.CropPartBean;
import com.selnotra.godargo.bean.TownBannerBean;
import com.selnotra.godargo.bean.TownChannelBean;
import com.selnotra.godargo.bean.TownListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 农镇频道
 */
public class WrapTownChannel {

    public List<TownChannelBean> channels;
    public List<TownListBean> list;
    public List<TownBannerBean> slides;
    /**
     * Declared as ArrayList, not List, so whatever fills these two must supply ArrayList
     * instances.
     */
    public ArrayList<CropBean> crops;
    public ArrayList<CropPartBean> crop_part;
}

/*
 * Binds each crop into a list row, showing only its name in the tv_crops text view, as returned by
 * getCrops_name.
 */
package com.selnotra.godargo.ui.center.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CropBean;

/**
 *  作物列表
 */

public class CropsListAdapter extends BaseQuickAdapter<CropBean, BaseViewHolder> {

    public CropsListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CropBean item) {
        helper.setText(R.id.tv_crops,item.getCrops_name());
    }
}

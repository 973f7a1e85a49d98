/*
 * Binds each crop part to a list row by putting its position name into the tv_crops text view.
 */
package com.selnotra.godargo.ui.town.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CropPartBean;

import java.util.List;

public class CropPartAdapter extends BaseQuickAdapter<CropPartBean,BaseViewHolder> {

    Activity act;

    /**
     * The rows come from the data list given here, and layoutResId is the row layout inflated for
     * each item.
     */
    public CropPartAdapter(int layoutResId, List<CropPartBean> data, Activity act) {

        super(layoutResId, data);
        this.act = act;
    }

    @Override
    protected void convert(BaseViewHolder helper, CropPartBean item) {

        helper.setText(R.id.tv_crops,item.getCrop_position_name());

    }
}

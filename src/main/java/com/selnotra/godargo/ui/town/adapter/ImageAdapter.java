/*
 * Binds each image URL in the list to a grid cell's iv_item with Glide.
 */
package com.selnotra.godargo.ui.town.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.VwUtils;

import java.util.List;

public class ImageAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    Activity act;

    public ImageAdapter(int layoutResId, List<String> data, Activity act) {

        super(layoutResId, data);
        this.act = act;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        //所有图片按正方形显示
        int wh = VwUtils.getSW(act,123);

        ImageView img = helper.getView(R.id.iv_item);

        // override asks Glide for a wh by wh result, so every cell gets an image of the same
        // square size whatever the source's shape.
        GlideApp.with(mContext)
                .load(item)
                .override(wh,wh)
                .into(img);
    }
}

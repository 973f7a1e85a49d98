/*
 * Binds each image URL to a grid cell's iv_item, loaded with Glide and passed through
 * GlideRoundTransform.
 */
package com.selnotra.godargo.ui.town.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.VwUtils;
import com.selnotra.godargo.view.GlideRoundTransform;

import java.util.List;

public class Image4CaseAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    Activity act;

    public Image4CaseAdapter(int layoutResId, List<String> data, Activity act) {
        super(layoutResId, data);
        this.act = act;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        int wh = VwUtils.getSW(act, 123) / 3;

        ImageView img = helper.getView(R.id.iv_item);

        // The same placeholder shows while loading and when the load fails. GlideRoundTransform
        // receives the activity and 3.
        GlideApp.with(mContext).load(item).placeholder(R.mipmap.placeholder_lnd).error(R.mipmap.placeholder_lnd).transforms(new GlideRoundTransform(act, 3)).into(img);

    }
}

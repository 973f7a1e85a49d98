/*
 * Binds like records into rows. Each row shows the liker's circular avatar, their name, the like
 * time formatted by VwUtils, the liked object's name and, when there is one, its cover image.
 */
package com.selnotra.godargo.ui.center.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.isif.alibs.utils.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.LikeBean;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.VwUtils;

/**
 *  点赞记录列表
 */

public class LikesAdapter extends BaseQuickAdapter<LikeBean, BaseViewHolder> {

    int sWidth;

    public LikesAdapter(int layoutResId) {
        super(layoutResId);
        sWidth = ScreenUtils.getScreenWidth();
    }

    @Override
    protected void convert(BaseViewHolder helper, LikeBean item) {
        ImageView view_avatar = helper.getView(R.id.iv_user_avatar);
        // The avatar falls back to the bundled avatar image while loading and on a load error, and
        // is cropped to a circle.
        GlideApp.with(mContext).load(item.avatar)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(new GlideCircleTransform(mContext))
                .into(view_avatar);
        helper.setText(R.id.tv_name,item.username);
        helper.setText(R.id.tv_date, VwUtils.getViewTimeText(item.ctime));
        ImageView view_cover = helper.getView(R.id.iv_post_cover);
        // TextUtils.isEmpty is also true for null, so a missing cover hides the view. Setting
        // visibility on every path keeps a recycled row from showing the previous item's cover.
        view_cover.setVisibility(View.GONE);
        //type 50 或没有封面时不显示封面
        if ("50".equals(item.type) || TextUtils.isEmpty(item.cover)) {
            view_cover.setVisibility(View.GONE);
        } else {
            view_cover.setVisibility(View.VISIBLE);
            GlideApp.with(mContext).load(item.cover).into(view_cover);
        }

        helper.setText(R.id.tv_post_summer, item.object_name);


    }
}

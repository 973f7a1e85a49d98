/*
 * Binds a user's comments into rows. Each row shows the commenter's circular avatar and name, the
 * comment text, a formatted time, the commented object's name and, if there is one, its cover
 * image.
 */
package com.selnotra.godargo.ui.center.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.isif.alibs.utils.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CommentBean;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.VwUtils;

/**
 *  用户评论列表
 */

public class UserCommentsAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {

    int sWidth;

    public UserCommentsAdapter(int layoutResId) {
        super(layoutResId);
        sWidth = ScreenUtils.getScreenWidth();
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item) {
        ImageView view_avatar = helper.getView(R.id.iv_user_avatar);
        // The bundled avatar image covers loading and load errors, and the result is cropped to a
        // circle.
        GlideApp.with(mContext).load(item.avatar)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(new GlideCircleTransform(mContext))
                .into(view_avatar);
        helper.setText(R.id.tv_name,item.username);
        helper.setText(R.id.tv_comment_content,item.content);
        helper.setText(R.id.tv_date, VwUtils.getViewTimeText(item.ctime));
        ImageView view_cover = helper.getView(R.id.iv_post_cover);

        //type 50 或没有封面时不显示封面
        view_cover.setVisibility(View.GONE);
        // isEmpty also catches a null cover. Because visibility is set on every path, a reused row
        // cannot keep the previous comment's cover visible.
        if ("50".equals(item.type) || TextUtils.isEmpty(item.cover)) {
            view_cover.setVisibility(View.GONE);
        } else {
            view_cover.setVisibility(View.VISIBLE);
            GlideApp.with(mContext).load(item.cover).into(view_cover);
        }

        //加载内容
        helper.setText(R.id.tv_post_summer, item.object_name);


    }
}

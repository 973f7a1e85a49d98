/*
 * Binds each user bean into a fans-list row showing a circular avatar and the username.
 */
package com.selnotra.godargo.ui.center.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.UserBean;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;

public class MyFansAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {
    public MyFansAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item) {
        ImageView view_avatar = helper.getView(R.id.img_user_head);
        // While loading or after a failed load, the bundled avatar image shows instead, so the row
        // never shows an empty avatar slot.
        GlideApp.with(mContext).load(item.avatar)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(new GlideCircleTransform(mContext))
                .into(view_avatar);
        helper.setText(R.id.tv_user_name,item.username);


    }
}

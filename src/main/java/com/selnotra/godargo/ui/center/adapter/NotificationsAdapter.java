/*
 * Binds notifications into rows with the message text and a formatted time. The title colour marks
 * whether the notification has been read. Colour resources come from the Context passed in.
 */
package com.selnotra.godargo.ui.center.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.UMessageBean;
import com.selnotra.godargo.utils.VwUtils;

/**
 *  消息通知列表
 */

public class NotificationsAdapter extends BaseQuickAdapter<UMessageBean, BaseViewHolder> {
    Context mContext;
    public NotificationsAdapter(Context mContext,int layoutResId) {
        super(layoutResId);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, UMessageBean item) {
        TextView view_title= helper.getView(R.id.tv_title);
        // Any isRead value other than 1, including 0, gets the unread colour. Both branches set a
        // colour, so a recycled row never keeps the previous item's colour.
        if (item.isRead != 1) {
            view_title.setTextColor(mContext.getResources().getColor(R.color.notification_title_unview));
        } else {
            view_title.setTextColor(mContext.getResources().getColor(R.color.notification_title_view));
        }
        helper.setText(R.id.tv_title,item.text);

        helper.setText(R.id.tv_date, VwUtils.getViewTimeText(item.g_time));


    }
}

/*
 * Binds each service comment into a row, filling the name, status message and comment-content text
 * views from the bean's username, evaluate_msg and evaluate_content fields.
 */
package com.selnotra.godargo.ui.center.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.SCommentBean;

public class CommentServiceAdapter extends BaseQuickAdapter<SCommentBean, BaseViewHolder> {

    public CommentServiceAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SCommentBean item) {
        helper.setText(R.id.tv_name,item.username);
        helper.setText(R.id.tv_status,item.evaluate_msg);
        helper.setText(R.id.tv_msg,item.evaluate_content);

    }
}

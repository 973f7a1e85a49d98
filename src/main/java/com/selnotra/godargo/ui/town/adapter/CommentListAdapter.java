/*
 * Binds one comment row: round avatar, user name, comment text (with the quoted original when it
 * is a reply), relative time, like count and a reply button. Taps on the name, text, like count
 * and reply button are registered with addOnClickListener, so the screen that owns the adapter
 * handles them as child clicks. Each view that varies is set in both branches, because rows are
 * recycled and would otherwise keep the previous comment's state.
 */
package com.selnotra.godargo.ui.town.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CommentBean;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.VwUtils;

public class CommentListAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {

    private TextView tv_reply;

    public CommentListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item) {
        ImageView img_avatar = helper.getView(R.id.img_comment_user_head);

        // The default avatar shows while loading and also when the load fails.
        GlideApp.with(mContext).load(item.avatar).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).transforms(new GlideCircleTransform(mContext)).into(img_avatar);

        helper.setText(R.id.tv_comment_user_name, item.username).addOnClickListener(R.id.tv_comment_user_name);


        // A reply renders as its own text in grey, "@name :" in green, then the quoted comment;
        // the users' texts are escaped, so they show as typed. Only a plain comment registers a
        // click on its text.
        if (!TextUtils.isEmpty(item.to_comment)) {
            helper.setText(R.id.tv_comment_title, Html.fromHtml("<font color='#333333'>" + TextUtils.htmlEncode(String.valueOf(item.content)) + " //</font><font color='#30C27C'> @" + TextUtils.htmlEncode(String.valueOf(item.to_username)) + " : </font><font color='#333333'>" + TextUtils.htmlEncode(item.to_comment) + "</font>"));
        } else {
            helper.setText(R.id.tv_comment_title, item.content).addOnClickListener(R.id.tv_comment_title);
        }
        // The formatted time is followed by a " ·" separator.
        helper.setText(R.id.tv_comment_time, VwUtils.getViewTimeText(item.ctime) + " ·");
        helper.setText(R.id.tv_comment_like_count, item.likeCount).addOnClickListener(R.id.tv_comment_like_count);
        //回复数大于0,说明该评论有子评论


        tv_reply = helper.getView(R.id.tv_reply);
        // With replies, the button shows the count followed by the reply label on a grey
        // background; 3 replies gives "3回复". With none, it shows the invitation text on white.
        // Both branches keep the button clickable.
        if (item.reply_number > 0) {

            //该评论有人回复
            tv_reply.setBackground(mContext.getResources().getDrawable(R.drawable.shape_background_grey));
            helper.setText(R.id.tv_reply, item.reply_number + "回复").addOnClickListener(R.id.tv_reply);
        } else {
            //该评论没人回复
            helper.setText(R.id.tv_reply, "回复他").addOnClickListener(R.id.tv_reply);
            tv_reply.setBackground(mContext.getResources().getDrawable(R.drawable.shape_background_white));
        }


        TextView tvLike = helper.getView(R.id.tv_comment_like_count);
        // isLike is compared with the string "1", so any other value, null included, shows the
        // unliked icon.
        if ("1".equals(item.isLike)) {//是否赞过
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ask_detail_toolbar_like_clicked, 0, 0, 0);
        } else {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ask_detail_toolbar_like, 0, 0, 0);
        }
    }

}

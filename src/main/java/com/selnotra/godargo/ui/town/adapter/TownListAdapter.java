/*
 * Binds each TownListBean row: loads its cover through Glide, sets the name and short name, then
 * picks a kind label and a counter line from the id the item carries. style and flag are fixed per
 * adapter, so every row gets the same layout change and the same label visibility.
 */
package com.selnotra.godargo.ui.town.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.TownListBean;
import com.selnotra.godargo.ui.town.TownChannelType;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.VwUtils;

import java.util.List;

/**
 * Rows of news, cases, crops and products: cover, name, short name and the counters the row has.
 * Style "3" is a two-column goods grid (picture above text); flag 1 (favourites, which mix kinds)
 * labels each row with its kind.
 */
public class TownListAdapter extends BaseQuickAdapter<TownListBean, BaseViewHolder> {

    private String style;
    private int flag;
    private Activity act;

    public TownListAdapter(int layoutResId, List<TownListBean> data, String style, int flag, Activity act) {
        super(layoutResId, data);
        this.style = style;
        this.flag = flag;
        this.act = act;
    }

    @Override
    protected void convert(BaseViewHolder helper, TownListBean item) {
        ImageView cover = helper.getView(R.id.iv_cover);
        // Applied on every bind, not only the first, so recycled rows keep the grid layout; act
        // supplies the height through VwUtils.getSW.
        if (TownChannelType.CHANNEL_GOODS.equals(style)) {
            ((LinearLayout) helper.getView(R.id.ll_town_item)).setOrientation(LinearLayout.VERTICAL);
            cover.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            cover.getLayoutParams().height = VwUtils.getSW(act, 160);
        }
        // The same placeholder shows while loading and when the cover fails.
        GlideApp.with(mContext).load(item.getCover()).placeholder(R.mipmap.placeholder_lnd)
                .error(R.mipmap.placeholder_lnd).into(cover);
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_sname, item.getSname());
        // The kind is the first non-empty of newsid, case_id, crops_id, pid (as the click targets).
        String kind = "";
        String counts = "";
        // Order matters: an item with both a newsid and a case_id is treated as news.
        if (!TextUtils.isEmpty(item.getNewsid())) {
            kind = "资讯";
            counts = countText(item.getViews()) + " 阅读  " + countText(item.getComments()) + " 评论  " + countText(item.getLikeCount()) + " 赞";
        } else if (!TextUtils.isEmpty(item.getCase_id())) {
            kind = "病例";
            counts = countText(item.getViews()) + " 人看过  " + countText(item.getComments()) + " 评论";
        } else if (!TextUtils.isEmpty(item.getCrops_id())) {
            kind = "作物";
        } else if (!TextUtils.isEmpty(item.getPid())) {
            kind = "商品";
        }
        TextView tvKind = helper.getView(R.id.tv_kind);
        tvKind.setText(kind);
        tvKind.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        helper.setText(R.id.tv_count, counts);
    }

    /**
     * Null or an empty string reads as 0; e.g. views 12 and comments null give "12" and "0".
     */
    private static String countText(Object count) {
        return count == null || TextUtils.isEmpty(count.toString()) ? "0" : count.toString();
    }
}

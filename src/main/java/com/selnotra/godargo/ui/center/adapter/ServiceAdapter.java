/*
 * Binds paid service orders into rows. Each row shows a crop icon chosen by crops_id, the crop
 * name, the fee in yuan per use, the payment time, and an order status label. Status text and
 * colour come from answer_status first, then comment_status. Colours resolve through the Context
 * passed to the constructor.
 */
package com.selnotra.godargo.ui.center.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.ServiceBean;
import com.selnotra.godargo.utils.VwUtils;

public class ServiceAdapter extends BaseQuickAdapter<ServiceBean, BaseViewHolder> {

    Context context;
    public ServiceAdapter(int layoutResId,Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceBean item) {

        // Matching uses "x".equals(id), so a null or unlisted crops_id safely falls through to the
        // launcher icon. Every branch sets an image, so recycled rows never keep an old icon.
        ImageView imageView = helper.getView(R.id.iv_crop_head);
        //1西红柿，2花生，3黄瓜，4马铃薯，5葡萄，10大蒜，7玉米，6茄子，11辣椒，9小麦 13柑橘，8苹果，12水稻
        if ("1".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_tomato);
        } else if ("2".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_peanut);
        } else if ("3".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_cucumber);
        } else if ("4".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_potato);
        } else if ("5".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_grape);
        } else if ("6".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_eggplant);
        } else if ("7".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_corn);
        } else if ("9".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_wheat);
        } else if ("8".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_apple);
        } else if ("10".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_garlic);
        } else if ("11".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_pepper);
        } else if ("12".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_rice);
        } else if ("13".equals(item.crops_id)) {
            imageView.setImageResource(R.mipmap.crop_citrus);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
        helper.setText(R.id.tv_crop,"查询作物  " +item.crops_name);
        // total_fee is in fen, and dividing by 100.0 gives a decimal: 1990 shows "￥19.9/次" and 500
        // shows "￥5.0/次".
        helper.setText(R.id.tv_pay_status,"已支付 ￥" +(item.total_fee/100.0)+ "/次");
        // pay_time_end is seconds held as a string and is multiplied into milliseconds. A null or
        // non-numeric value makes parseLong throw during binding.
        helper.setText(R.id.tv_pay_time,"支付时间  " +VwUtils.getTime("yyyy-MM-dd HH:mm", Long.parseLong(item.pay_time_end)*1000));
        //answer_status 为2显示“等待接听”，否则 comment_status 为2显示“待评价”

        TextView tv_order_status = helper.getView(R.id.tv_order_status);
        // answer_status wins, so an order with both statuses equal to "2" shows only "等待接听".
        if("2".equals(item.answer_status)){
            tv_order_status.setText("等待接听");
            tv_order_status.setTextColor(context.getResources().getColor(R.color.text_green));
        }else if("2".equals(item.comment_status)){
            tv_order_status.setText("待评价");
            tv_order_status.setTextColor(context.getResources().getColor(R.color.tv_red));
        }else{
            // A reused row shows no status left over from the order it showed before.
            tv_order_status.setText("");
        }

    }
}

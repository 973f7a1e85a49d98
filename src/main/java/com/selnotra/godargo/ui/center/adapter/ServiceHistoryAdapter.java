/*
 * Binds finished service orders into history rows. Each row shows a crop icon chosen by crops_id
 * from the history image set, the crop name, and the finish time formatted as year-month-day
 * hour:minute. Unlike the paid-order list, it shows no fee or status.
 */
package com.selnotra.godargo.ui.center.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.ServiceBean;
import com.selnotra.godargo.utils.VwUtils;

public class ServiceHistoryAdapter extends BaseQuickAdapter<ServiceBean, BaseViewHolder> {

    Context context;
    public ServiceHistoryAdapter(int layoutResId,Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceBean item) {



        // Each branch compares with "x".equals(id), so a null or unknown crops_id gets the
        // launcher icon instead of throwing. Every path sets an image, which keeps recycled rows
        // from showing a stale crop.
        ImageView imageView = helper.getView(R.id.iv_crop_head);
        //1 西红柿, 2花生, 3黄瓜, 4马铃薯, 5葡萄, 6茄子, 7玉米, 9小麦,8苹果, 10大蒜, 11辣椒, 12水稻,13柑桔
        if ("1".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_tomato);
        }else if ("2".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_peanut);
        }else if ("3".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_cucumber);
        }else if ("4".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_potato);
        }else if ("5".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_grape);
        }else if ("6".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_eggplant);
        }else if ("7".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_corn);
        }else if ("9".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_wheat);
        }else if ("8".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_apple);
        }else if ("10".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_garlic);
        }else if ("11".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_pepper);
        }else if ("12".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_rice);
        }else if ("13".equals(item.crops_id)){
            imageView.setImageResource(R.mipmap.his_citrus);
        }else{
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
        helper.setText(R.id.tv_crop,"查询作物" +item.crops_name);
        // order_finish_time is seconds in a string and becomes milliseconds. A null or non-numeric
        // value makes parseLong throw while the row binds.
        helper.setText(R.id.tv_pay_time, VwUtils.getTime("yyyy-MM-dd HH:mm",Long.parseLong(item.order_finish_time) * 1000));
    }
}

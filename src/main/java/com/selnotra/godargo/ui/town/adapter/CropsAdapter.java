/*
 * Binds each crop to a row showing its name and an icon chosen from its type string. The type is
 * tested against a fixed set of crop names, and a type outside the set keeps a fallback icon.
 */
package com.selnotra.godargo.ui.town.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CropBean;

import java.util.List;

public class CropsAdapter  extends BaseQuickAdapter<CropBean,BaseViewHolder> {

    Activity act;

    public CropsAdapter(int layoutResId, List<CropBean> data, Activity act) {

        super(layoutResId, data);
        this.act = act;
    }

    @Override
    protected void convert(BaseViewHolder helper, CropBean item) {

        helper.setText(R.id.tv_crops,item.getCrops_name());

        // The launcher icon is the fallback for a type that matches none of the names below,
        // including null.
        int imgResID = R.mipmap.ic_launcher;

        // Each line tests one name and either replaces imgResID or passes it through, so at most
        // one line changes it. For a type of "corn", the fallback stays until the corn line sets
        // crop_corn, and the remaining lines keep it. Calling equals on the literal keeps a null
        // type from throwing.
        imgResID = "apple".equals(item.getType())?R.mipmap.crop_apple:imgResID;
        imgResID = "corn".equals(item.getType())?R.mipmap.crop_corn:imgResID;
        imgResID = "cucumber".equals(item.getType())?R.mipmap.crop_cucumber:imgResID;
        imgResID = "eggplant".equals(item.getType())?R.mipmap.crop_eggplant:imgResID;
        imgResID = "grape".equals(item.getType())?R.mipmap.crop_grape:imgResID;
        imgResID = "peanut".equals(item.getType())?R.mipmap.crop_peanut:imgResID;
        imgResID = "potato".equals(item.getType())?R.mipmap.crop_potato:imgResID;
        imgResID = "tomato".equals(item.getType())?R.mipmap.crop_tomato:imgResID;
        imgResID = "wheat".equals(item.getType())?R.mipmap.crop_wheat:imgResID;
        imgResID = "garlic".equals(item.getType())?R.mipmap.crop_garlic:imgResID;
        imgResID = "pepper".equals(item.getType())?R.mipmap.crop_pepper:imgResID;
        imgResID = "rice".equals(item.getType())?R.mipmap.crop_rice:imgResID;
        imgResID = "citrus".equals(item.getType())?R.mipmap.crop_citrus:imgResID;

        ImageView imgView = helper.getView(R.id.img_crops);
        imgView.setImageResource(imgResID);
    }

}

/*
 * Pages through a list of image URLs for a ViewPager, one zoomable PhotoView per page.
 * instantiateItem builds a fresh view, starts a Glide load into it and adds it to the container.
 * That view is itself the page key, so isViewFromObject compares by identity and destroyItem
 * removes it. A null list counts as zero pages.
 */
package com.selnotra.godargo.ui.town.Image;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.selnotra.godargo.BaseActivity;

import java.util.List;

/**
 * 大图适配器
 */
public class PhotoAdapter extends PagerAdapter {

    private List<String> list;

    private BaseActivity activity;

    public PhotoAdapter(List<String> list, BaseActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String content = list.get(position);
        PhotoView photoView = new PhotoView(activity);
        Glide.with(activity).load(content).into(photoView);
        container.addView(photoView);
        return photoView;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        //返回POSITION_NONE，数据刷新时重建所有页面
        return POSITION_NONE;
    }
}

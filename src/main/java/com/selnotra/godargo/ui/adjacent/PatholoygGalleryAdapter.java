/*
 * Pager adapter that shows one page per case, with a rounded, cropped photo, the case name and its
 * reason text. It keeps its own copy of the list, which setData replaces and which triggers a full
 * rebuild of the pages. Views removed by destroyItem go into a cache that instantiateItem takes
 * from before inflating new ones.
 */
package com.selnotra.godargo.ui.adjacent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.PathologyBean;
import com.selnotra.godargo.utils.GlideApp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PatholoygGalleryAdapter extends PagerAdapter {

    /**
     * Pages handed back by destroyItem and waiting for reuse. Each carries its ViewHolder as its
     * tag.
     */
    private LinkedList<View> mViewCache = new LinkedList<>();
    /**
     * Private copy of the list, so later changes to the caller's list show only after the next
     * setData.
     */
    private List<PathologyBean> pbMarkers = new ArrayList<>();
    Context context;

    public PatholoygGalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pbMarkers.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View item;
        ViewHolder holder;
        // A new page is inflated only when no recycled view is available.
        if (mViewCache.size() == 0) {
            item = View.inflate(context, R.layout.item_pathology_gallery_layout, null);
            holder = new ViewHolder();
            holder.cover = item.findViewById(R.id.iv_cover);
            holder.title = item.findViewById(R.id.tv_title);
            holder.digest = item.findViewById(R.id.tv_digest);
            item.setTag(holder);
        } else {
            item = mViewCache.removeFirst();
            holder = (ViewHolder) item.getTag();
        }
        PathologyBean pathologyBean = pbMarkers.get(position);

        holder.title.setText(pathologyBean.case_name);
        holder.digest.setText(pathologyBean.reason);
        // The placeholder and the error image are the same resource. RoundedCorners takes its
        // radius in pixels, here 8.
        GlideApp.with(context)
                .load(pathologyBean.crop_photo_url)
                .placeholder(R.mipmap.placeholder_lnd)
                .error(R.mipmap.placeholder_lnd)
                .transforms(new CenterCrop(), new RoundedCorners(8))
                .into(holder.cover);
        container.addView(item);
        return item;
    }

    public void setData(List<PathologyBean> list) {
        pbMarkers.clear();
        if (list != null) {
            pbMarkers.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt after setData, so each one shows the case at its position.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // The removed page is kept for the next instantiateItem instead of being discarded.
        mViewCache.add(view);
    }

    public final class ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView digest;
    }
}

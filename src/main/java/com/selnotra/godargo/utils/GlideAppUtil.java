/*
 * Loads an image path into an ImageView as a circular avatar through GlideApp, showing
 * R.mipmap.avatar while loading and when loading fails. The two overloads differ only in whether
 * the request is bound to an Activity or a Fragment.
 */
package com.selnotra.godargo.utils;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ImageView;

import com.selnotra.godargo.R;

public class GlideAppUtil {

    public static void loadAvatar(Activity mContext, String imgPath, ImageView mImgAvatar) {
        GlideApp.with(mContext)
                .load(imgPath)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(new GlideCircleTransform(mContext))
                .into(mImgAvatar);
    }

    /**
     * The circle transform still needs a Context, so it takes the fragment's activity.
     */
    public static void loadAvatar(Fragment fragment, String imgPath, ImageView mImgAvatar) {
        GlideApp.with(fragment)
                .load(imgPath)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(new GlideCircleTransform(fragment.getActivity()))
                .into(mImgAvatar);
    }
}

/*
 * A Glide bitmap transformation that hands the work to TransformationUtils.circleCrop and
 * identifies itself to the caches by a fixed id string.
 */
package com.selnotra.godargo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops the image to a circle: the centred square of the target size, with transparent corners.
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.selnotra.godargo.utils.GlideCircleTransform";
    /**
     * These id bytes go into Glide's disk cache key, so changing the id stops earlier cached
     * circle crops from being reused.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal and share one hash, so Glide treats any two of them as the same
        // transformation in its memory cache keys.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}

/*
 * Measures and clears the app's internal and external cache dirs, which it finds through the
 * context returned by ALibs.getApp. Both jobs walk the folder tree recursively, and both skip a
 * dir that is null or cannot be listed.
 */
package com.selnotra.godargo.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

import cn.isif.alibs.utils.ALibs;

/**
 * The app's cache: its internal cache dir (which holds Glide's image_manager_disk_cache) and its
 * external cache dir.
 */
public class GeneralUtils {

    /**
     * Deletes everything under the cache dirs; the dirs themselves stay.
     */
    public static void cleanCatchDisk() {
        for (File dir : cacheDirs()) {
            deleteChildren(dir);
        }
    }

    /**
     * Total size of the cache dirs, e.g. "0B", "12.5KB", "1.2MB".
     */
    public static String getCacheSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += sizeOf(dir);
        }
        return formatSize(size);
    }

    private static File[] cacheDirs() {
        Context context = ALibs.getApp();
        // getExternalCacheDir returns null when external storage is unavailable; both callers
        // accept a null entry.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The children are emptied first, because File.delete does not remove a directory
                // that still has contents.
                deleteChildren(child);
            }
            child.delete();
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        String[] units = {"KB", "MB", "GB"};
        if (size < 1024) {
            return size + "B";
        }
        double value = size;
        int unit = -1;
        // Divides by 1024 at each step and stops at GB, so larger sizes stay in GB; 12800 bytes
        // gives 12.5 with unit 0, which is "12.5KB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds half up to one decimal: 1280 bytes gives 1.25, which becomes "1.3KB".
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}

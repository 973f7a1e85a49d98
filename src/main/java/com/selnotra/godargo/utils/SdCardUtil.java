package com.selnotra.godargo.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures kept on external storage, in the same "temp" folder the photo picker writes to.
 */
public class SdCardUtil {

    private static final String DIR = "temp";

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) under the name and returns its
     * path, or "" when it could not be written. recycle frees the bitmap afterwards, for a bitmap
     * that is not used again.
     */
    public static String saveBitmap(Bitmap bitmap, String name, int quality, boolean recycle) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(Environment.getExternalStorageDirectory(), DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, name);
        String path = "";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                out.flush();
                path = file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (path.isEmpty()) {
            file.delete();
        }
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return path;
    }
}

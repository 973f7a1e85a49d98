/*
 * Saves CacheData objects as one serialized file per key and reads them back, returning only
 * entries that have not expired. init must be called with a Context first, because both saveCache
 * and getCache find the file through getDiskCacheDir using that stored context. The key is the
 * file name, so saving a key again overwrites the older entry. I/O errors are printed and
 * swallowed.
 */
package com.selnotra.godargo.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @ProjectName CacheManager
 * @Description 实现缓存逻辑的集中管理器
 */
public class CacheManager {

    private static CacheManager instance;

    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }


    @SuppressWarnings("unchecked")
    public void saveCache(CacheData data) {

        if (data == null) {
            return;
        }
        try {
            // Java serialization writes the whole CacheData including its data, so the stored
            // value must itself be Serializable or writeObject throws an IOException that the
            // catch below swallows.
            File file = getDiskCacheDir(mContext, data.getKey());
            if (!file.exists()) {
                file.createNewFile();
            }
            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(
                    file));
            try {
                outputStream.writeObject(data);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public CacheData getCache(String key) {
        CacheData data = null;
        try {

            File file = getDiskCacheDir(mContext, key);
            if (file == null) {
                return null;
            }
            // A key that was never saved has no file, so FileInputStream throws
            // FileNotFoundException, which the IOException catch turns into a null result.
            ObjectInputStream inputStream = new ObjectInputStream(
                    new FileInputStream(file));

            try {
                data = (CacheData) inputStream.readObject();
            } finally {
                inputStream.close();
            }

            // An expired entry yields null, but its file stays on disk until the same key is saved
            // again.
            if (data.isValid()) {
                return data;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        File file;
        String preCacheDir;
        // External storage is used when it is mounted or not removable and the app has an external
        // cache dir, e.g. key "home" becomes <external cache>/hero/cache/home, with the hero/cache
        // folders created if absent.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                preCacheDir = externalCacheDir.getPath() + CacheContact.PATH_CACHE;
                file = new File(preCacheDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                return new File(preCacheDir, uniqueName);
            }
        }
        // The fallback puts the file straight into the internal cache dir, without the hero/cache
        // subfolder.
        preCacheDir = context.getCacheDir().getPath();
        file = new File(preCacheDir + File.separator + uniqueName);
        return file;
    }

}

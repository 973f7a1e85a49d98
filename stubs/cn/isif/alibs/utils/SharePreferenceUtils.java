// Stand-in for the alibs utility library's preferences helper: string values in named SharedPreferences of ALibs.getApp().
package cn.isif.alibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreferenceUtils {
    private SharePreferenceUtils() {
    }

    private static SharedPreferences store(String name) {
        return ALibs.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores value under key in the preferences file name. */
    public static void write(String name, String key, String value) {
        store(name).edit().putString(key, value).apply();
    }

    /** The value stored under key in the preferences file name, "" if none. */
    public static String readString(String name, String key) {
        return store(name).getString(key, "");
    }
}

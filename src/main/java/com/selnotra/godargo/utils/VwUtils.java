package com.selnotra.godargo.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * View sizes, keyboard and time text helpers. Design sizes are given on a 375-wide screen.
 */
public class VwUtils {

    private static final int DESIGN_WIDTH = 375;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Screen width in pixels.
     */
    public static int getSW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A size n from the 375-wide design, scaled to this screen's width, in pixels.
     */
    public static int getSW(Context context, int n) {
        return Math.round(n * getSW(context) / (float) DESIGN_WIDTH);
    }

    /**
     * Sets the view's layout width and height in pixels.
     */
    public static void setVLWH(Context context, View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(w, h);
        } else {
            lp.width = w;
            lp.height = h;
        }
        view.setLayoutParams(lp);
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * true: the keyboard opens with the screen; false: it stays closed. Either way the window
     * resizes above the keyboard, so a bottom input stays in sight.
     */
    public static void setSoftInput(Activity activity, boolean show) {
        int state = show ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        activity.getWindow().setSoftInputMode(state | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Now, formatted with the pattern, e.g. "yyyyMMddHHmmss".
     */
    public static String getTime(String pattern) {
        return getTime(pattern, System.currentTimeMillis());
    }

    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Relative text for a time stamp: 刚刚, N分钟前, N小时前, N天前, else the date. Stamps of up to
     * 11 digits are seconds (comment and like ctime), longer ones milliseconds (push g_time).
     * Text that is not a number is shown as it is.
     */
    public static String getViewTimeText(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long stamp;
        try {
            stamp = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        if (time.trim().length() <= 11) {
            stamp = stamp * 1000;
        }
        long diff = System.currentTimeMillis() - stamp;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return getTime("yyyy-MM-dd", stamp);
    }
}

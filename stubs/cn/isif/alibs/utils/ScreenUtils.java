// Stand-in for the alibs utility library's screen helper: sizes of the app's display.
package cn.isif.alibs.utils;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return ALibs.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}

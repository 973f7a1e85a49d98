// Stand-in for the alibs utility library's toast helper: short toasts on ALibs.getApp().
package cn.isif.alibs.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ALibs.getApp(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ALibs.getApp(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Shows format filled in with args (String.format). */
    public static void showShort(String format, Object... args) {
        showShort(String.format(format, args));
    }
}

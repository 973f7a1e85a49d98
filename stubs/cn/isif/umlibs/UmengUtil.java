// Stand-in for the umlibs sign-in helper (QQ / WeChat authorisation): neither app is installed here, so every sign-in ends in onError.
package cn.isif.umlibs;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public final class UmengUtil {
    /** The action number passed to the listener for an authorisation. */
    public static final int ACTION_AUTH = 0;

    private UmengUtil() {
    }

    public static void authQQ(Activity activity, UMAuthListener listener) {
        auth(SHARE_MEDIA.QQ, listener);
    }

    public static void authWeiXin(Activity activity, UMAuthListener listener) {
        auth(SHARE_MEDIA.WEIXIN, listener);
    }

    private static void auth(SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, ACTION_AUTH, new IllegalStateException(platform + " app is not installed"));
    }
}

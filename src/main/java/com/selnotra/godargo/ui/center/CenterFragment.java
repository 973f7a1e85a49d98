/*
 * Runs the personal-centre tab: it loads the user's profile and counters from the server, shows
 * them, and routes a tap on each row to its screen or action. request() fills wrapUserCenterBean
 * and the views, and most taps need that bean, so they do nothing until a load has succeeded. The
 * unread-message dot follows the has_new_msg preference; it is checked when the view is built, in
 * onStart and onPause, and when a message is passed through the static sendMyMessage. Reloads come
 * from onActivityCreated, from the "reflash" cache entry in onStart, and from a "modify_user_info"
 * EventBus event. For that event, the fragment registers with EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.selnotra.godargo.ui.center;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.isif.alibs.utils.ALibs;
import cn.isif.alibs.utils.ALog;
import cn.isif.alibs.utils.SharePreferenceUtils;
import cn.isif.alibs.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.selnotra.godargo.BaseHomeFragment;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.VersionInfoBean;
import com.selnotra.godargo.bean.wrap.WrapUserCenterBean;
import com.selnotra.godargo.cache.CacheData;
import com.selnotra.godargo.cache.CacheManager;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.center.ui.AboutActivity;
import com.selnotra.godargo.ui.center.ui.AccountSafeActivity;
import com.selnotra.godargo.ui.center.ui.FeedBackActivity;
import com.selnotra.godargo.ui.center.ui.MyFansActivity;
import com.selnotra.godargo.ui.center.ui.MyFavoritesActivity;
import com.selnotra.godargo.ui.center.ui.MyServiceActivity;
import com.selnotra.godargo.ui.center.ui.NotificationsActivity;
import com.selnotra.godargo.ui.center.ui.PathologyActivity;
import com.selnotra.godargo.ui.center.ui.SettingShareActivity;
import com.selnotra.godargo.ui.event.MessageEvent;
import com.selnotra.godargo.utils.ExtendView;
import com.selnotra.godargo.utils.GeneralUtils;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.ShowMessage;
import com.selnotra.godargo.view.UpgradeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Dargo
 * 个人中心
 */
public class CenterFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Action of the broadcast sent by logout(). A receiver must match this exact string.
     */
    public static final String BROADCAST_LOGOUT_ACTION = "action.LOGOUT";

    private ImageView userAvatar, backButton, messageIcon, iv_has_new_version;
    private TextView tv_help, tv_service;
    private TextView userName, tv_account_safe, tv_has_new_service;
    private ExtendView extendPathology, extendFans, extendFavorite;
    private TextView tv_clear_cache, tv_opinion_feedback, tv_check_update, tv_about_us;
    private TextView tv_share;
    private TextView logOut;
    public View rootView;
    private ImageView iv_has_new_msg;
    /**
     * Null until the first successful request(). onClick checks it before reading the uid or the
     * user info.
     */
    private WrapUserCenterBean wrapUserCenterBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration spans the fragment's whole life, not just its view. It pairs with the
        // unregister in onDestroy, so modify_user_info events can arrive while no view is shown.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same view reuse as in the other home tabs: inflate once, then detach the view from any
        // old parent before handing it back.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_center, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Looks the views up again on every call. When rootView is reused, they are the same view
        // objects as before.
        initView();
        // Only a hidden dot is re-checked. A visible dot stays visible until the message icon is
        // tapped, which writes "no" and hides it.
        if (iv_has_new_msg.getVisibility() == View.GONE) {
            String has_new_msg = SharePreferenceUtils.readString("has_new_msg", "has_new_msg");
            if ("yes".equals(has_new_msg)) {
                iv_has_new_msg.setVisibility(View.VISIBLE);
            } else {
                iv_has_new_msg.setVisibility(View.GONE);
            }
        }
        // The no-argument Handler constructor binds to the calling thread's looper. Since this
        // runs on the main thread, handleMessage may touch views. The field is static; it is bound
        // to the latest view, so a rebuilt hub still gets the news.
        pushHandler = new MyPushHandler();
        return rootView;
    }

    private static MyPushHandler pushHandler;

    /**
     * Before the first onCreateView there is no hub to tell; it reads has_new_msg when it is made.
     */
    public static void sendMyMessage(Message message) {
        // sendMessage queues the message on the handler's looper, so handleMessage runs later on
        // that thread, not on the caller's.
        if (pushHandler != null) {
            pushHandler.sendMessage(message);
        }
    }

    public class MyPushHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled; every other code is ignored. This path can show the dot
            // but never hides it.
            switch (msg.what) {
                case 0:
                    if (iv_has_new_msg.getVisibility() == View.GONE) {
                        String has_new_msg = SharePreferenceUtils.readString("has_new_msg", "has_new_msg");
                        if ("yes".equals(has_new_msg)) {
                            iv_has_new_msg.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads once the host activity exists. onStart may load again at once if the "reflash"
        // entry is set.
        request();
    }

    void request() {
        Api.userCenter(AccountHandler.checkLogin(), new ServiceCallBack<WrapUserCenterBean>() {
            @Override
            public void success(RespBean respBean, Response<WrapUserCenterBean> response) {
                // An answer that arrives after the fragment left its activity has no context to show in.
                if (!isAdded()) {
                    return;
                }
                wrapUserCenterBean = response.body();
                GlideApp.with(getContext()).load(wrapUserCenterBean.userInfo.avatar).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).transforms(new GlideCircleTransform(getContext())).into(userAvatar);
                String needUpload = wrapUserCenterBean.other.needUpload;
                userName.setText(wrapUserCenterBean.userInfo.nickname);
                extendPathology.setTopText(wrapUserCenterBean.extend.diseaseCount);
                extendFans.setTopText(wrapUserCenterBean.extend.fansCount);
                extendFavorite.setTopText(wrapUserCenterBean.extend.favoriteCount);

                // For example, a count of "3" shows the badge with 3. An empty string or "0" makes
                // it INVISIBLE, so it keeps its layout space, unlike the version dot below, which
                // uses GONE.
                if (!TextUtils.isEmpty(wrapUserCenterBean.extend.myServeCount) && !"0".equals(wrapUserCenterBean.extend.myServeCount)) {
                    tv_has_new_service.setVisibility(View.VISIBLE);
                    tv_has_new_service.setText(wrapUserCenterBean.extend.myServeCount);
                } else {
                    tv_has_new_service.setVisibility(View.INVISIBLE);
                }

                // Only the exact string "1" shows the new-version dot; any other value, null
                // included, hides it.
                if ("1".equals(needUpload)) {
                    iv_has_new_version.setVisibility(View.VISIBLE);
                } else {
                    iv_has_new_version.setVisibility(View.GONE);
                }
            }

            // Left empty, so a failed load changes nothing on screen. If no load has succeeded,
            // wrapUserCenterBean stays null and the uid-based taps keep doing nothing.
            @Override
            public void failed(int code, String msg, String originalResponse) {

            }
        });
    }

    void initView() {
        userAvatar = rootView.findViewById(R.id.iv_user_image);
        userName = rootView.findViewById(R.id.tv_user_name);
        messageIcon = rootView.findViewById(R.id.iv_message_icon);
        iv_has_new_msg = rootView.findViewById(R.id.iv_has_new_msg);
        backButton = rootView.findViewById(R.id.iv_back_button);
        extendPathology = rootView.findViewById(R.id.ev_pathology);
        extendFans = rootView.findViewById(R.id.ev_fans);
        extendFavorite = rootView.findViewById(R.id.ev_favorite);
        tv_account_safe = rootView.findViewById(R.id.tv_account_safe);
        tv_opinion_feedback = rootView.findViewById(R.id.tv_opinion_feedback);
        tv_clear_cache = rootView.findViewById(R.id.tv_clear_cache);
        tv_check_update = rootView.findViewById(R.id.tv_check_update);
        tv_about_us = rootView.findViewById(R.id.tv_about_us);
        tv_help = rootView.findViewById(R.id.tv_help);
        tv_share = rootView.findViewById(R.id.tv_share);
        logOut = rootView.findViewById(R.id.bt_logout);
        tv_service = rootView.findViewById(R.id.tv_service);
        tv_has_new_service = rootView.findViewById(R.id.tv_has_new_service);
        iv_has_new_version = rootView.findViewById(R.id.iv_has_new_version);

        // Adjusts the shared header for this tab: the message icon is shown and the back button is
        // hidden.
        messageIcon.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);

        messageIcon.setOnClickListener(this);
        extendPathology.setOnClickListener(this);
        extendFans.setOnClickListener(this);
        extendFavorite.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        tv_account_safe.setOnClickListener(this);
        tv_opinion_feedback.setOnClickListener(this);
        tv_clear_cache.setOnClickListener(this);
        tv_check_update.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        logOut.setOnClickListener(this);
        tv_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ev_pathology:
                // Taps that arrive before a successful load are ignored here and in the similar
                // cases below, because the uid comes from the loaded bean.
                if (wrapUserCenterBean != null) {
                    PathologyActivity.startPathologyActivity(getContext(), wrapUserCenterBean.userInfo.uid);
                }

                break;
            case R.id.ev_fans:
                if (wrapUserCenterBean != null) {
                    MyFansActivity.startMyFansActivity(getContext(), wrapUserCenterBean.userInfo.uid);
                }
                break;
            case R.id.ev_favorite:
                if (wrapUserCenterBean != null) {
                    MyFavoritesActivity.startMyFavoritesActivity(getContext(), wrapUserCenterBean.userInfo.uid);
                }
                break;
            case R.id.tv_account_safe:
                if (wrapUserCenterBean != null) {
                    AccountSafeActivity.startAccountSafeActivity(getContext(), wrapUserCenterBean.userInfo.uid);
                }
                break;
            case R.id.tv_opinion_feedback:
                FeedBackActivity.startFeedBackActivity(getContext());
                break;
            case R.id.tv_clear_cache:
                // The size is measured before clearing, so the toast tells how much was cleared.
                String cacheSize = GeneralUtils.getCacheSize();
                // The return value is not used. When tapped on the main thread, the Glide clear
                // has only been started here and may still be running when the toast appears.
                clearCacheDiskSelf();
                GeneralUtils.cleanCatchDisk();
                ToastUtils.showShort("已清除" + cacheSize);
                break;
            case R.id.tv_check_update:
                // The answer can arrive after the fragment is detached. So checkUpdate, which
                // builds a dialog from getContext(), runs only while isAdded() holds.
                Api.checkUpload(new ServiceCallBack<VersionInfoBean>() {
                    @Override
                    public void success(RespBean respBean, Response<VersionInfoBean> response) {
                        VersionInfoBean versionInfoBean = response.body();
                        if (isAdded()) {
                            checkUpdate(versionInfoBean);
                        }
                    }

                    @Override
                    public void failed(int code, String msg, String originalResponse) {
                        ToastUtils.showShort(msg);
                    }
                });
                break;
            case R.id.tv_about_us:
                AboutActivity.startAboutActivity(getContext());
                break;
            case R.id.tv_help:
                // Opens the dialer with the number from the service_phone string resource.
                call(getString(R.string.service_phone));
                break;
            case R.id.tv_share:
                SettingShareActivity.startSettingShareActivity(getContext());
                break;
            case R.id.bt_logout:
                logout();
                break;
            case R.id.iv_message_icon:
                if (wrapUserCenterBean != null) {
                    // Marks messages as read before opening the list. onStart, onPause and the
                    // push handler then won't show the dot again until the preference becomes
                    // "yes".
                    SharePreferenceUtils.write("has_new_msg", "has_new_msg", "no");
                    iv_has_new_msg.setVisibility(View.GONE);
                    NotificationsActivity.startNotificationsActivity(getContext(), wrapUserCenterBean.userInfo.uid);
                }
                break;
            case R.id.iv_user_image:
                if (wrapUserCenterBean != null) {
                    ModifyUserInfoActivity.startModifyUserInfoActivity(getContext(), wrapUserCenterBean.userInfo);
                }
                break;
            case R.id.tv_service:
                if (wrapUserCenterBean != null) {
                    Intent intent = new Intent(getContext(), MyServiceActivity.class);
                    intent.putExtra("uid", wrapUserCenterBean.userInfo.uid);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so request() and the view updates it causes happen there. Event
     * text other than "modify_user_info" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void synUserInfo(MessageEvent messageEvent) {
        if ("modify_user_info".equals(messageEvent.getMessage())) {
            request();
        }
    }

    public static boolean clearCacheDiskSelf() {
        boolean result = false;
        try {
            // Glide's clearDiskCache must not run on the main thread. On the main thread the work
            // is handed to a new thread; on any other thread it runs in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(ALibs.getApp()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(ALibs.getApp()).clearDiskCache();
            }
            // true only means that no exception was thrown while starting or running the clear. In
            // the main-thread case, the method does not wait for the new thread to finish.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void checkUpdate(final VersionInfoBean versionInfoBean) {
        // Only "1" opens the upgrade dialog. Any other value, including null, shows the up-to-date
        // toast instead.
        if ("1".equals(versionInfoBean.needUpload)) {
            UpgradeDialog.Builder updateDialog = new UpgradeDialog.Builder(getContext());
            UpgradeDialog mUpgradeDialog = updateDialog.setMessage(versionInfoBean.content).setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goDownLoadApk(versionInfoBean.link);
                }
            }).createDialog(versionInfoBean.version, versionInfoBean.filesize, true, false);
            mUpgradeDialog.show();
        } else {
            ToastUtils.showShort("已经是最新版本");
        }
    }

    //用可处理该链接的应用打开apk下载地址
    public void goDownLoadApk(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        // queryIntentActivities lists the activities that can handle this intent. An empty list
        // means startActivity would throw ActivityNotFoundException, so a toast is shown instead.
        boolean isIntentSafe = list.size() > 0;
        if (isIntentSafe) {
            startActivity(intent);
        } else {
            ToastUtils.showShort("无法找到对应的下载器");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate. After this, this instance receives no more
        // modify_user_info events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void call(String tel) {
        // ACTION_DIAL only puts the number into the dialer and the user still places the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void logout() {
        // Clears the local account state first, then announces the logout with the broadcast. This
        // method does nothing else itself.
        AccountHandler.logout();
        //注销
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOGOUT_ACTION);
        getActivity().sendBroadcast(intent);
    }

    private void unBindPush() {
        String uid = AccountHandler.getUserId();
        String clientid = SharePreferenceUtils.readString("clientid", "clientid");
        Api.bindPush(uid, clientid, "2", new ServiceCallBack() {
            @Override
            public void success(RespBean respBean, Response response) {
                ALog.e("unbind success");
            }

            @Override
            public void failed(int code, String msg, String originalResponse) {
                ShowMessage.showToast(getContext(), msg);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        CacheData cache = CacheManager.getInstance().getCache("reflash");
        // A cache entry "reflash" whose data equals "reflash" asks for a reload whenever the tab
        // starts again. The entry is not cleared here, so it keeps causing reloads while it is
        // present.
        if (cache != null && "reflash".equals(cache.getData())) {
            request();
        }
        // Re-syncs the dot from the preference when the tab becomes visible, with the same rule as
        // in onCreateView: only a hidden dot is re-checked.
        if (iv_has_new_msg.getVisibility() == View.GONE) {
            String has_new_msg = SharePreferenceUtils.readString("has_new_msg", "has_new_msg");
            if ("yes".equals(has_new_msg)) {
                iv_has_new_msg.setVisibility(View.VISIBLE);
            } else {
                iv_has_new_msg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same dot check as in onStart, repeated when the tab is paused.
        if (iv_has_new_msg.getVisibility() == View.GONE) {
            String has_new_msg = SharePreferenceUtils.readString("has_new_msg", "has_new_msg");
            if ("yes".equals(has_new_msg)) {
                iv_has_new_msg.setVisibility(View.VISIBLE);
            } else {
                iv_has_new_msg.setVisibility(View.GONE);
            }
        }
    }
}

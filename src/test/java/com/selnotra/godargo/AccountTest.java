/*
 * Robolectric tests that drive the account screens end to end: phone login, third-party sign-in
 * with phone binding, the 我的 tab's user centre, profile editing, account safety and invite
 * sharing. Each test builds real activities, clicks their views, then checks the intents they
 * started, result codes, toasts, the user held by AccountHandler, and the rows ApiServer keeps.
 * Work that completes later is awaited with Flow.until or Flow.settle before asserting.
 * ApiServer's private static store is read by reflection through stored and row. Most centre tests
 * call Flow.login before building MainActivity, because openCentre expects the tab to switch
 * rather than start a login.
 */
package com.selnotra.godargo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotra.godargo.bean.UserBean;
import com.selnotra.godargo.bean.UserExtendBean;
import com.selnotra.godargo.bean.wrap.WrapUserCenterBean;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.share.MyShareActivity;
import com.selnotra.godargo.ui.BindMobileActivity;
import com.selnotra.godargo.ui.center.CenterFragment;
import com.selnotra.godargo.ui.center.ModifyUserInfoActivity;
import com.selnotra.godargo.ui.center.ui.AboutActivity;
import com.selnotra.godargo.ui.center.ui.AccountSafeActivity;
import com.selnotra.godargo.ui.center.ui.FeedBackActivity;
import com.selnotra.godargo.ui.center.ui.LoginActivity;
import com.selnotra.godargo.ui.center.ui.ModifyUsernameActivity;
import com.selnotra.godargo.ui.center.ui.MyFansActivity;
import com.selnotra.godargo.ui.center.ui.MyFavoritesActivity;
import com.selnotra.godargo.ui.center.ui.MyServiceActivity;
import com.selnotra.godargo.ui.center.ui.NotificationsActivity;
import com.selnotra.godargo.ui.center.ui.PathologyActivity;
import com.selnotra.godargo.ui.center.ui.SettingShareActivity;
import com.selnotra.godargo.ui.town.ui.CropsActivity;
import com.selnotra.godargo.utils.ExtendView;
import com.selnotra.godargo.utils.GeneralUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.isif.alibs.utils.SharePreferenceUtils;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes the Bitmap created, filled and compressed to PNG in the avatar test
 * run real drawing code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * A logged-out user taps 我的: login opens (7001) and the tabs show currentIndicator (市集, as MainActivity's comment
     * says); a code is sent, typed and the user logged in; push is bound to the stored client id.
     */
    @Test
    public void phoneLoginFromTheCentreTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab 4 is the centre tab (openCentre finds the 我的 fragment after the same click). With
        // nobody logged in, the click starts LoginActivity for a result instead of switching, so
        // tab 0 stays current.
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(7001, asked.requestCode);
        assertEquals(0, tabs.getCurrentTab());

        // The login screen is built from the exact intent MainActivity sent, so whatever that
        // intent carries reaches LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        TextView getCode = login.findViewById(R.id.tv_get_verify_code);
        View button = login.findViewById(R.id.bt_quick_login);
        EditText code = login.findViewById(R.id.et_verify_code);
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText("13911110001");
        getCode.performClick();
        Flow.until(() -> "发送成功".equals(Flow.toast()));
        // Once sending succeeds, the button turns into a countdown. Reading 59s shows the
        // countdown has begun, and the button is not clickable while it runs.
        Flow.until(() -> "59s".equals(getCode.getText().toString()));
        assertFalse(getCode.isClickable());
        // ApiServer.smsCode gives the code issued to a number, or null when none was sent, so the
        // test can type the real one.
        String sms = ApiServer.smsCode("13911110001");
        // A five-character prefix of the six-character code keeps the login button disabled; the
        // full code enables it.
        code.setText(sms.substring(0, 5));
        assertFalse(button.isEnabled());
        code.setText(sms);
        assertTrue(button.isEnabled());
        button.performClick();
        Flow.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13911110001", AccountHandler.getUser().mobile);
        // Push binding shows up as the stored client id under the clientid key, which must be
        // non-empty, appearing in the server's clients row for the new uid.
        String clientId = SharePreferenceUtils.readString("clientid", "clientid");
        assertFalse(clientId.isEmpty());
        // The clients row appears only after login completes, so the test waits for it before
        // comparing the ids.
        Flow.until(() -> row("clients", "uid", AccountHandler.getUserId()) != null);
        assertEquals(clientId, row("clients", "uid", AccountHandler.getUserId()).get("clientid").getAsString());
    }

    /** A short number is refused before any request; a wrong code shows the server's answer and logs nobody in. */
    @Test
    public void loginRefusesABadNumberAndAWrongCode() {
        // This login is built without an intent, so no caller is waiting on its result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = login.findViewById(R.id.tv_get_verify_code);
        EditText mobile = login.findViewById(R.id.et_mobile_number);
        // Ten digits are refused on the spot: the toast is checked without waiting, the button
        // stays clickable, and the server holds no code for that number.
        mobile.setText("1391111000");
        getCode.performClick();
        assertEquals("手机号码输入错误", Flow.toast());
        assertTrue(getCode.isClickable());
        assertNull(ApiServer.smsCode("1391111000"));

        mobile.setText("13911110002");
        getCode.performClick();
        Flow.until(() -> "发送成功".equals(Flow.toast()));
        // Picks a six-digit code sure to differ from the one sent: 111111 if the real code is
        // 000000, otherwise 000000.
        String wrong = ApiServer.smsCode("13911110002").equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(wrong);
        login.findViewById(R.id.bt_quick_login).performClick();
        Flow.until(() -> "验证码错误".equals(Flow.toast()));
        assertFalse(login.isFinishing());
        // checkLogin returning null means no user was stored by the failed attempt.
        assertNull(AccountHandler.checkLogin());
    }

    /** With no setting pointing them at this machine, the login's code and credentials go over HTTPS. */
    @Test
    public void loginRequestsUseHttps() {
        // clearProperty removes godargo.api and returns its old value, so the URLs are built
        // without the setting. The finally block puts the old value back for the other tests.
        String api = System.clearProperty("godargo.api");
        try {
            okhttp3.Call sms = Api.sendSms("13911110003", "user", null);
            okhttp3.Call login = Api.login("13911110003", "123456", null);
            // Both calls are cancelled at once because only the built request is examined;
            // request() still returns it on a cancelled OkHttp call.
            sms.cancel();
            login.cancel();
            assertEquals("https", sms.request().url().scheme());
            assertEquals("https", login.request().url().scheme());
        } finally {
            System.setProperty("godargo.api", api);
        }
    }

    /** QQ and WeChat sign-in: neither app is installed here, so the stand-in fails and the login screen stays as it was. */
    @Test
    public void qqAndWeChatSignInWithoutTheAppsLeaveTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_login_qq).performClick();
        login.findViewById(R.id.iv_login_weixin).performClick();
        // After settling, neither click may finish the screen, show a toast or store a user.
        Flow.settle();
        assertFalse(login.isFinishing());
        assertNull(Flow.toast());
        assertNull(AccountHandler.checkLogin());
    }

    /**
     * The camera asks a logged-out user to log in (7002); a QQ sign-in (as the sign-in SDK reports it on a device)
     * logs in through android/login, the user without a phone binds one, and recognition opens.
     */
    @Test
    public void qqUserBindsAPhoneBeforeRecognition() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera handler is called directly with a null view. For a logged-out user it starts
        // LoginActivity with request code 7002.
        main.onCameraClick(null);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7002, asked.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        Map<String, String> data = new HashMap<>();
        data.put("openid", "qq-openid-account");
        data.put("name", "QQ农友");
        data.put("iconurl", "http://image.cdn.example/avatar/qq.jpg");
        // The private AuthListener is built by reflection and given the fields a QQ sign-in
        // reports: openid, name and icon URL.
        authListener(login).onComplete(SHARE_MEDIA.QQ, 0, data);
        Flow.until(login::isFinishing);
        UserBean third = AccountHandler.getUser();
        // A QQ account is stored with typeId 20, the reported openid and an empty mobile, which is
        // what triggers binding below.
        assertEquals("20", third.typeId);
        assertEquals("qq-openid-account", third.openId);
        assertTrue(third.mobile.isEmpty());

        // Returning login's result under the 7002 request resumes the camera path. A user without
        // a phone gets a toast, and BindMobileActivity is started with request 7003.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertEquals("请先绑定手机号", Flow.toast());
        asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7003, asked.requestCode);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, asked.intent).setup().get();
        ((EditText) bind.findViewById(R.id.et_mobile_number)).setText("13911110003");
        bind.findViewById(R.id.tv_get_verify_code).performClick();
        Flow.until(() -> "发送成功".equals(Flow.toast()));
        EditText code = bind.findViewById(R.id.et_verify_code);
        // A five-digit code is refused with a six-digit prompt; the toast is read at once, without
        // waiting for any request.
        code.setText("12345");
        bind.findViewById(R.id.bt_bind).performClick();
        assertEquals("请输入6位验证码", Flow.toast());
        code.setText(ApiServer.smsCode("13911110003"));
        bind.findViewById(R.id.bt_bind).performClick();
        Flow.until(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13911110003", AccountHandler.getUser().mobile);
        // Binding keeps the QQ account's uid: the phone is added to that user, not logged in as
        // another one.
        assertEquals(third.uid, AccountHandler.getUserId());

        // Answering 7003 with RESULT_OK continues to CropsActivity, the recognition screen.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Flow.next(main, CropsActivity.class);
    }

    /** The 我的 tab of a logged-in user shows the user centre: name, counts, services, unread and new-version dots. */
    @Test
    public void centreTabShowsTheUserCentre() {
        Flow.login("13800000001");
        // The unread flag is set in preferences and the server told to report a new version. The
        // finally block sets needUpload back to 0, so later update checks, as in
        // clearCacheAndCheckUpdate, see the current version.
        SharePreferenceUtils.write("has_new_msg", "has_new_msg", "yes");
        ApiServer.setVersion("needUpload", "1");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View hub = openCentre(main);
            TextView name = hub.findViewById(R.id.tv_user_name);
            Flow.until(() -> "王家大棚".equals(name.getText().toString()));
            // Other tests may add cases, favourites or ratings of user 1: the counts are the server's answer now.
            final UserExtendBean[] counts = {null};
            // The counts are fetched from the server directly. A failed call leaves counts[0]
            // null, so the wait below never passes.
            Api.userCenter("1", new ServiceCallBack<WrapUserCenterBean>() {
                @Override
                public void success(RespBean bean, Response<WrapUserCenterBean> body) {
                    counts[0] = body.body().extend;
                }

                @Override
                public void failed(int code, String msg, String detail) {
                }
            });
            Flow.until(() -> counts[0] != null);
            assertEquals(counts[0].diseaseCount, ((ExtendView) hub.findViewById(R.id.ev_pathology)).getTopText().toString());
            // Fans are asserted as a fixed 4, unlike the other counts, which are taken from the
            // server's answer.
            assertEquals("4", ((ExtendView) hub.findViewById(R.id.ev_fans)).getTopText().toString());
            assertEquals(counts[0].favoriteCount, ((ExtendView) hub.findViewById(R.id.ev_favorite)).getTopText().toString());
            TextView services = hub.findViewById(R.id.tv_has_new_service);
            assertEquals(View.VISIBLE, services.getVisibility());
            assertEquals(counts[0].myServeCount, services.getText().toString());
            assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_has_new_msg).getVisibility());
            assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_has_new_version).getVisibility());
        } finally {
            ApiServer.setVersion("needUpload", "0");
        }
    }

    /** Each row of the user centre opens its screen. */
    @Test
    public void centreRowsOpenTheirScreens() {
        Flow.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hub = openCentre(main);
        Flow.until(() -> "王家大棚".equals(((TextView) hub.findViewById(R.id.tv_user_name)).getText().toString()));
        // rows and screens are parallel arrays: a click on rows[i] must start screens[i], so both
        // must keep the same length and order. getNextStartedActivity consumes each intent, so
        // every click is checked against its own.
        int[] rows = {R.id.ev_pathology, R.id.ev_fans, R.id.ev_favorite, R.id.tv_account_safe, R.id.tv_opinion_feedback,
                R.id.tv_about_us, R.id.tv_share, R.id.iv_message_icon, R.id.tv_service, R.id.iv_user_image};
        Class<?>[] screens = {PathologyActivity.class, MyFansActivity.class, MyFavoritesActivity.class,
                AccountSafeActivity.class, FeedBackActivity.class, AboutActivity.class, SettingShareActivity.class,
                NotificationsActivity.class, MyServiceActivity.class, ModifyUserInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Help starts no activity of the app; it opens a dial intent whose tel: URI is built from
        // the service_phone string.
        hub.findViewById(R.id.tv_help).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.service_phone), dial.getDataString());
    }

    /** Account safety lists the phone and the third-party accounts bound to the user (android/bindList). */
    @Test
    public void accountSafetyListsTheBindings() throws Exception {
        // The uid comes in as an extra, so this screen needs no logged-in user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSafeActivity.class).putExtra("uid", "5");
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, intent).setup().get();
        TextView wechat = safe.findViewById(R.id.tv_bind_wechat);
        Flow.until(() -> "小刘种菜".equals(wechat.getText().toString()));
        // The expected mobile text follows the server's row for user 5: 未绑定 when it is empty,
        // otherwise the number itself.
        String mobile = row("users", "uid", "5").get("mobile").getAsString();
        assertEquals(mobile.isEmpty() ? "未绑定" : mobile, ((TextView) safe.findViewById(R.id.tv_bind_mobile)).getText().toString());
        assertEquals("未绑定", ((TextView) safe.findViewById(R.id.tv_bind_qq)).getText().toString());
    }

    /** Clear cache empties Glide's and the app's cache dirs and tells the size; check update says it is current. */
    @Test
    public void clearCacheAndCheckUpdate() throws Exception {
        Flow.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hub = openCentre(main);
        // image_manager_disk_cache is Glide's default disk cache folder; the 4096 byte file and
        // the 2048 byte file below add 6 KB to whatever is already cached.
        File glide = new File(main.getCacheDir(), "image_manager_disk_cache/picture.0");
        glide.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(glide)) {
            out.write(new byte[4096]);
        }
        File own = new File(main.getExternalCacheDir(), "own.cache");
        try (FileOutputStream out = new FileOutputStream(own)) {
            out.write(new byte[2048]);
        }
        // The size is read before clearing, because the toast reports the amount cleared as 已清除
        // followed by this same string.
        String before = GeneralUtils.getCacheSize(); // 6 KB and Glide's own
        hub.findViewById(R.id.tv_clear_cache).performClick();
        assertFalse(glide.exists());
        assertFalse(own.exists());
        assertEquals("已清除" + before, Flow.toast());
        // With needUpload left at 0, the update check reports the current version.
        hub.findViewById(R.id.tv_check_update).performClick();
        Flow.until(() -> "已经是最新版本".equals(Flow.toast()));
    }

    /** Log out clears the stored user and brings the tabs back to 市集. */
    @Test
    public void logoutClearsTheUserAndShowsTheFirstTab() {
        Flow.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hub = openCentre(main);
        // Logout must clear the stored user, send the CenterFragment logout broadcast and switch
        // MainActivity back to tab 0.
        hub.findViewById(R.id.bt_logout).performClick();
        Flow.settle();
        assertNull(AccountHandler.checkLogin());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> CenterFragment.BROADCAST_LOGOUT_ACTION.equals(sent.getAction())));
        assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    /** Edit profile: a new nickname and a picked, cropped avatar are uploaded and saved; the user centre reloads. */
    @Test
    public void editProfileSavesNicknameAndAvatar() throws Exception {
        // Flow.login returns the uid that the server rows are later looked up by.
        String uid = Flow.login("13911110005");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hub = openCentre(main);
        TextView hubName = hub.findViewById(R.id.tv_user_name);
        Flow.until(() -> "用户0005".equals(hubName.getText().toString()));
        hub.findViewById(R.id.iv_user_image).performClick();
        ModifyUserInfoActivity edit = Flow.next(main, ModifyUserInfoActivity.class);

        edit.findViewById(R.id.rl_nickname).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        ModifyUsernameActivity rename = Robolectric.buildActivity(ModifyUsernameActivity.class, asked.intent).setup().get();
        ((EditText) rename.findViewById(R.id.et_nickname)).setText("新名字");
        rename.findViewById(R.id.tv_title_more).performClick();
        // The rename screen's result code and intent go back to the edit screen under the request
        // it made, which updates the shown name.
        shadowOf(edit).receiveResult(asked.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("新名字", ((TextView) edit.findViewById(R.id.tv_user_name)).getText().toString());

        // Storage permissions are granted before the tap; the tap is then expected to start an
        // ACTION_GET_CONTENT picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.rl_avatar).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 600 by 900 red PNG is served from a registered content URI, so the edit screen reads
        // real image bytes when the picker result arrives.
        Bitmap bitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // Submitting uploads and saves; the edit screen finishing marks the end of the save.
        edit.findViewById(R.id.tv_title_more).performClick();
        Flow.until(edit::isFinishing);
        JsonObject saved = row("users", "uid", uid);
        assertEquals("新名字", saved.get("nickname").getAsString());
        String avatar = saved.get("avatar").getAsString();
        assertTrue(avatar, avatar.startsWith("http://image.cdn.example/avatar/"));
        // The server's files map is keyed by the avatar's path after the image host prefix, so the
        // uploaded bytes must be stored under the saved URL's path.
        assertTrue(AccountTest.<Map<String, byte[]>>stored("files").containsKey(avatar.substring("http://image.cdn.example/".length())));
        // The centre, still open behind the edit screen, reloads and shows the new name.
        Flow.until(() -> "新名字".equals(hubName.getText().toString()));
    }

    /** Opened with no user, the nickname row still asks for a name, and submit saves it for the signed-in user. */
    @Test
    public void editProfileWithNoUserSavesTheName() throws Exception {
        String uid = Flow.login("13911110006");
        // Built with no userBean extra, yet the rename and submit still apply to the logged-in
        // uid.
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        edit.findViewById(R.id.rl_nickname).performClick();
        Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A result intent carrying modify_nickname is supplied directly, in place of building the
        // rename screen.
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("modify_nickname", "新名字"));
        edit.findViewById(R.id.tv_title_more).performClick();
        Flow.until(edit::isFinishing);
        assertEquals("新名字", row("users", "uid", uid).get("nickname").getAsString());
    }

    /** Submitting with no nickname is refused; the nickname screen refuses an empty name too. */
    @Test
    public void editProfileRefusesAnEmptyNickname() {
        // The userBean extra gives uid 1 with an empty nickname, so submitting has no name to
        // save.
        UserBean user = new UserBean();
        user.uid = "1";
        user.nickname = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyUserInfoActivity.class).putExtra("userBean", user);
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class, intent).setup().get();
        edit.findViewById(R.id.tv_title_more).performClick();
        assertEquals("用户信息有误，请检查！", Flow.toast());
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.rl_nickname).performClick();
        ModifyUsernameActivity rename = Flow.next(edit, ModifyUsernameActivity.class);
        rename.findViewById(R.id.tv_title_more).performClick();
        assertEquals("昵称不能为空", Flow.toast());
        assertFalse(rename.isFinishing());
    }

    /** Invite friends fetches the share page (android/shareToFriend); the panel shows its cover, title and summary and shares them with the link. */
    @Test
    public void inviteFriendsSharesTheAppPage() {
        SettingShareActivity invite = Robolectric.buildActivity(SettingShareActivity.class).setup().get();
        invite.findViewById(R.id.bt_share_to_around).performClick();
        // The panel starts only after the share data has been fetched, so the test waits until an
        // activity has been started.
        Flow.until(() -> shadowOf(invite).peekNextStartedActivity() != null);
        MyShareActivity panel = Flow.next(invite, MyShareActivity.class);
        assertEquals("http://image.cdn.example/share/logo.png", panel.getIntent().getStringExtra("img"));
        assertEquals("拍照识别作物病害", ((TextView) panel.findViewById(R.id.tv_share_title)).getText().toString());
        assertEquals("种地遇到病虫害，拍张照片就知道", ((TextView) panel.findViewById(R.id.tv_share_des)).getText().toString());
        panel.findViewById(R.id.tv_share_more).performClick();
        Intent chooser = shadowOf(panel).getNextStartedActivity();
        // The panel starts a chooser wrapping the send intent in EXTRA_INTENT. Its text is the
        // title, summary and link joined by newlines.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("拍照识别作物病害", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("拍照识别作物病害\n种地遇到病虫害，拍张照片就知道\nhttp://api.example/share/app.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks the centre tab, settles and checks that the switch really happened, which needs a
     * logged-in user. It then returns the root view of the CenterFragment tagged 我的.
     */
    private static View openCentre(MainActivity main) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        Flow.settle();
        assertEquals(4, tabs.getCurrentTab());
        return ((CenterFragment) main.getSupportFragmentManager().findFragmentByTag("我的")).rootView;
    }

    private static UMAuthListener authListener(LoginActivity login) throws Exception {
        // AuthListener's constructor takes the LoginActivity it belongs to, so the same login
        // screen is passed in.
        Constructor<?> c = Class.forName(LoginActivity.class.getName() + "$AuthListener").getDeclaredConstructor(LoginActivity.class);
        c.setAccessible(true);
        return (UMAuthListener) c.newInstance(login);
    }

    /** A field of the replacement server's store (a list is copied under the store's lock). */
    @SuppressWarnings("unchecked")
    private static <T> T stored(String name) throws Exception {
        // store is a static field, hence null as the instance. The named field is read while
        // holding the store's lock, and the returned copy lets row iterate after the lock is
        // released.
        Field f = ApiServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(null);
        Field g = store.getClass().getDeclaredField(name);
        g.setAccessible(true);
        synchronized (store) {
            Object v = g.get(store);
            return (T) (v instanceof List ? new ArrayList<>((List<?>) v) : v);
        }
    }

    /** The server's first row of the named list whose key holds value, or null. */
    private static JsonObject row(String list, String key, String value) throws Exception {
        // Returns the first match in list order, compared as strings.
        for (JsonObject o : AccountTest.<List<JsonObject>>stored(list)) {
            if (value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }
}

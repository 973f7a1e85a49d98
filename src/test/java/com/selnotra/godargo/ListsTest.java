/*
 * Robolectric tests that drive the app's personal list screens against the ApiServer replacement
 * server, which Flow starts once. These screens are cases, favourites, fans, notifications with
 * likes and comments, service orders and feedback. Most tests log in through Flow, open a screen
 * by clicking the hub and passing the started intent to Flow.next, and wait for rows with rows(),
 * which polls the adapter's size and then settles. They then check texts, colours, started
 * intents, toasts and the server's stored records, which are read by reflection. Tests that add
 * server records, change the godargo.api property or point it at another server undo this in
 * finally blocks, because the server's store is static and shared by every test.
 */
package com.selnotra.godargo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.selnotra.godargo.bean.PathologyBean;
import com.selnotra.godargo.local.MessageHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.FragmentList;
import com.selnotra.godargo.ui.center.NotificationDetailActivity;
import com.selnotra.godargo.ui.center.LikesFragment;
import com.selnotra.godargo.ui.center.NotificationFragment;
import com.selnotra.godargo.ui.center.UserCommentsFragment;
import com.selnotra.godargo.ui.center.ui.FastServiceActivity;
import com.selnotra.godargo.ui.center.ui.FeedBackActivity;
import com.selnotra.godargo.ui.center.ui.MyFansActivity;
import com.selnotra.godargo.ui.center.ui.MyFavoritesActivity;
import com.selnotra.godargo.ui.center.ui.MyServiceActivity;
import com.selnotra.godargo.ui.center.ui.NotificationsActivity;
import com.selnotra.godargo.ui.center.ui.PathologyActivity;
import com.selnotra.godargo.ui.center.ui.ServiceCommentActivity;
import com.selnotra.godargo.ui.center.ui.ServiceHistoryActivity;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CropDetailActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import cn.isif.ifok.Params;
import com.sun.net.httpserver.HttpServer;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner runs these on the JVM with Android shadows, so the main looper only moves
 * when Flow.until or Flow.settle idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Logs in (location and storage allowed) and shows the 我的 tab once its userCenter answer is on screen. */
    private static ActivityController<MainActivity> hub(String mobile) {
        // Granted on the application's shadow before the activity is built, so any permission
        // check made during setup already sees both as allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The user is saved in AccountHandler first, so the local store already holds them when
        // MainActivity is set up.
        Flow.login(mobile);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the tab host exists when the tab is chosen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
        // A fixed settle could end before the answer arrives; waiting for a non-empty user name
        // ties the return to the data actually being bound.
        Flow.until(() -> ((TextView) main.get().findViewById(R.id.tv_user_name)).length() > 0);
        return main;
    }

    private static RecyclerView rows(Activity a, int id, int count) {
        return rows((RecyclerView) a.findViewById(id), count);
    }
    /**
     * Waits for an exact size, not a minimum: a list that loads more rows than expected times out
     * after Flow's 15 seconds. The settle afterwards lets images and follow-up requests from
     * binding finish before rows are read.
     */
    private static RecyclerView rows(RecyclerView list, int count) {
        Flow.until(() -> list.getAdapter() != null && ((BaseQuickAdapter) list.getAdapter()).getData().size() == count);
        Flow.settle();
        return list;
    }

    /**
     * Scrolling and then settling lays the row out, so that its holder exists. For a position that
     * is never bound, findViewHolderForAdapterPosition gives null and this throws. Scrolling to
     * the position just past the data reaches the adapter's footer, which can start a load-more.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Flow.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on a row, as a finger gives it: down and up on its centre. */
    private static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Looks in the whole decor view, so ids from the title bar and the content both resolve.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
     * absent from parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The shadow records the resource the drawable was inflated from, so icons are compared by
     * R.mipmap id rather than by pixels.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_crop_head)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Uses the theme-less getColor(int), whose result compares directly with
     * TextView.getCurrentTextColor().
     */
    private static int colour(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** Taps the delete dialog's confirm or cancel. */
    private static void tips(int button) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("是否删除病例", text(dialog, R.id.tv_tips));
        dialog.findViewById(button).performClick();
    }

    /** The replacement server's records of one kind, as JSON text. */
    private static String stored(String name) {
        // ApiServer's private static "store" is read first, and then the named list field on it.
        // Its toString gives JSON text, since the records are Gson JsonObjects, so callers can
        // search for key-value substrings.
        try {
            Field store = ApiServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object s = store.get(null);
            Field list = s.getClass().getDeclaredField(name);
            list.setAccessible(true);
            // Locks the store object, the same lock this class takes when editing the store, so a
            // read does not overlap those edits.
            synchronized (s) {
                return list.get(s).toString();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void call(Function<ServiceCallBack, Object> request) {
        final boolean[] done = {false};
        request.apply(new ServiceCallBack<Object>() {
            @Override
            public void success(RespBean bean, Response<Object> body) {
                done[0] = true;
            }

            @Override
            public void failed(int code, String msg, String detail) {
                fail(msg);
            }
        });
        Flow.until(() -> done[0]);
    }

    /**
     * Builds the push payload by concatenation. For example, push(1, 1700000000000L) gives id
     * "m1", text "通知1", open_url .../notice/1.html, and g_time as a string. The detail test checks
     * that same URL.
     */
    private static void push(int n, long time) {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver("{\"id\":\"m" + n
                + "\",\"title\":\"通知\",\"text\":\"通知" + n + "\",\"open_url\":\"http://api.example/notice/" + n
                + ".html\",\"g_time\":\"" + time + "\"}");
    }

    /**
     * Returns the first fragment of the type among the activity's support fragments, so a pager
     * page must have created it before this is called.
     */
    private static <T extends Fragment> T fragment(Activity a, Class<T> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // ---- the lists

    @Test
    public void myCasesShowTheHeaderAndRowsAndAPhotoOpensTheCase() {
        MainActivity main = hub("13800000001").get();
        main.findViewById(R.id.ev_pathology).performClick();
        PathologyActivity cases = Flow.next(main, PathologyActivity.class);
        // The replacement server holds ten cases for this user, and the header shows the case
        // owner's name.
        RecyclerView list = rows(cases, R.id.rv_pathology_list, 10);
        assertEquals("王家大棚", text(cases, R.id.tv_user_name));
        View first = row(list, 0);
        assertEquals("番茄", text(first, R.id.tv_title));
        assertEquals("番茄晚疫病", text(first, R.id.tv_case_name));
        first.findViewById(R.id.iv_pathology_photo).performClick();
        assertEquals("1026", Flow.next(cases, CaseDetailActivity.class).getIntent().getStringExtra("casesid"));
    }

    @Test
    public void deletingMyCaseAsksFirstThenRemovesTheRowAndTheHubReloads() {
        // Cases are created before the hub loads, so its count already shows them.
        String uid = Flow.login("13812340901");
        // Twenty-one is one more than a page of twenty, so page 2 holds exactly one row.
        for (int i = 0; i < 21; i++) {
            Params p = new Params.Builder().json().build();
            p.put("uid", uid);
            p.put("case_id", "101");
            p.put("crop_photo_url", "http://image.cdn-host.example/snsAndroid/t" + i + ".jpg");
            // call waits for each create to answer before sending the next.
            call(cb -> Api.createUserCase(p, cb));
        }
        ActivityController<MainActivity> main = hub("13812340901");
        View count = main.get().findViewById(R.id.ev_pathology);
        assertEquals("21", text(count, R.id.tv_text));
        count.performClick();
        PathologyActivity cases = Flow.next(main.get(), PathologyActivity.class);
        RecyclerView list = rows(cases, R.id.rv_pathology_list, 20);
        row(list, 20); // the load-more footer asks for page 2
        // After page 2 the adapter holds 20 + 1 = 21 rows.
        rows(list, 21);
        // The finally block deletes whatever rows remain, so the shared store does not keep this
        // user's cases.
        try {
            row(list, 0).findViewById(R.id.iv_more).performClick();
            // Cancel must leave the adapter at 21 rows.
            tips(R.id.text_cancel);
            Flow.settle();
            assertEquals(21, ((BaseQuickAdapter) list.getAdapter()).getData().size());
            // The first row's limitId is kept so the store can be checked for its removal after
            // the confirm.
            String gone = ((PathologyBean) ((BaseQuickAdapter) list.getAdapter()).getItem(0)).limitId;
            row(list, 0).findViewById(R.id.iv_more).performClick();
            tips(R.id.text_sure);
            rows(list, 20);
            assertFalse(stored("cases").contains("\"id\":\"" + gone + "\""));
            // Cycling the hub through pause, stop, restart and resume is expected to refresh its
            // count from 21 to 20.
            main.pause().stop().restart().resume();
            Flow.until(() -> "20".equals(text(count, R.id.tv_text)));
        } finally {
            for (Object o : ((BaseQuickAdapter) list.getAdapter()).getData()) {
                call(cb -> Api.delCaseById(uid, ((PathologyBean) o).limitId, cb));
            }
        }
    }

    @Test
    public void favouritesOpenEachRowsScreen() {
        MainActivity main = hub("13800000001").get();
        main.findViewById(R.id.ev_favorite).performClick();
        MyFavoritesActivity favs = Flow.next(main, MyFavoritesActivity.class);
        // The three rows are of different kinds, and each kind opens its own screen with its own
        // id extra.
        RecyclerView list = rows(favs, R.id.list, 3);
        // A real tap, not performClick, so the click goes through the list's item handling.
        tap(list, 0);
        assertEquals("1020", Flow.next(favs, CaseDetailActivity.class).getIntent().getStringExtra("casesid"));
        tap(list, 1);
        assertEquals("1", Flow.next(favs, NewsH5Activity.class).getIntent().getStringExtra("newsid"));
        tap(list, 2);
        assertEquals("1", Flow.next(favs, CropDetailActivity.class).getIntent().getStringExtra("cropsid"));
    }

    @Test
    public void aFanOpensThatFansCases() {
        MainActivity main = hub("13800000001").get();
        main.findViewById(R.id.ev_fans).performClick();
        MyFansActivity fans = Flow.next(main, MyFansActivity.class);
        // The first fan's row shows her name, and tapping it opens her eight cases with her name
        // in the header.
        RecyclerView list = rows(fans, R.id.list, 4);
        assertEquals("李婶的果园", text(row(list, 0), R.id.tv_user_name));
        tap(list, 0);
        PathologyActivity hers = Flow.next(fans, PathologyActivity.class);
        rows(hers, R.id.rv_pathology_list, 8);
        assertEquals("李婶的果园", text(hers, R.id.tv_user_name));
    }

    @Test
    public void likesAndCommentsOpenTheirTargetsByType() {
        MainActivity main = hub("13800000001").get();
        main.findViewById(R.id.iv_message_icon).performClick();
        NotificationsActivity notes = Flow.next(main, NotificationsActivity.class);
        ViewPager pager = notes.findViewById(R.id.vp);
        // Page 1 of the pager holds the likes and page 2 holds the comments. The system
        // notifications fragment is found in another test without changing the page.
        pager.setCurrentItem(1);
        RecyclerView likes = rows(fragment(notes, LikesFragment.class).getView().findViewById(R.id.list), 3);
        assertEquals("赵家麦田", text(row(likes, 0), R.id.tv_name));
        tap(likes, 0); // a like of my case (type 40)
        assertEquals("1025", Flow.next(notes, CaseDetailActivity.class).getIntent().getStringExtra("casesid"));
        tap(likes, 1); // a like of my comment (type 50) opens nothing
        assertNull(shadowOf(notes).getNextStartedActivity());
        pager.setCurrentItem(2);
        RecyclerView comments = rows(fragment(notes, UserCommentsFragment.class).getView().findViewById(R.id.list), 2);
        assertEquals("先摘掉病叶，再喷烯酰吗啉，注意通风", text(row(comments, 0), R.id.tv_comment_content));
        tap(comments, 0);
        assertEquals("1025", Flow.next(notes, CaseDetailActivity.class).getIntent().getStringExtra("casesid"));
        ((ViewGroup) notes.findViewById(R.id.stl_titles).getParent()).getChildAt(0).performClick(); // quit
        // The first child beside the tab strip is the back control, and clicking it finishes the
        // screen.
        assertTrue(notes.isFinishing());
    }

    @Test
    public void aFailedPullRefreshKeepsTheRowsAndLoadMore() {
        MainActivity main = hub("13800000001").get();
        main.findViewById(R.id.iv_message_icon).performClick();
        NotificationsActivity notes = Flow.next(main, NotificationsActivity.class);
        ((ViewPager) notes.findViewById(R.id.vp)).setCurrentItem(1);
        LikesFragment likes = fragment(notes, LikesFragment.class);
        RecyclerView list = rows(likes.getView().findViewById(R.id.list), 3);
        // The settle is kept inside apiDown, so the refresh's request completes while the property
        // still points at the unserved path.
        Flow.apiDown(() -> {
            // onRefresh is called directly instead of swiping.
            likes.onRefresh();
            Flow.settle();
        });
        assertEquals(3, likes.getData().size());
        // With 3 rows, fewer than a page of 20, the footer at position 3 shows the end-of-data
        // text.
        assertEquals("没有更多数据了", ((TextView) row(list, 3)).getText().toString());
    }

    @Test
    public void aSystemMessageShowsUnreadAndItsPageMarksItRead() {
        MainActivity main = hub("13800000001").get();
        // The message is pushed before the notifications screen opens, so its first load already
        // contains it.
        push(1, 1700000000000L);
        main.findViewById(R.id.iv_message_icon).performClick();
        NotificationsActivity notes = Flow.next(main, NotificationsActivity.class);
        NotificationFragment system = fragment(notes, NotificationFragment.class);
        RecyclerView list = rows(system.getView().findViewById(R.id.list), 1);
        TextView title = row(list, 0).findViewById(R.id.tv_title);
        assertEquals("通知1", title.getText().toString());
        // Before it is opened, the title uses the unread colour.
        assertEquals(colour(R.color.notification_title_unview), title.getCurrentTextColor());
        tap(list, 0);
        NotificationDetailActivity detail = Flow.next(notes, NotificationDetailActivity.class);
        assertEquals("http://api.example/notice/1.html", shadowOf((WebView) detail.findViewById(R.id.wv_notification)).getLastLoadedUrl());
        // Refreshing rebinds the row, so the colour is read again from a freshly fetched row
        // rather than the view captured earlier.
        system.onRefresh();
        Flow.settle();
        assertEquals(colour(R.color.notification_title_view),
                ((TextView) row(list, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
        // The local message store is expected to mark the message read once its page is opened.
        assertEquals(1, MessageHandler.queryAll(notes).get(0).isRead);
    }

    @Test
    public void feedbackIsSentWithTheContactAndThanked() {
        MainActivity main = hub("13800000001").get();
        main.findViewById(R.id.tv_opinion_feedback).performClick();
        FeedBackActivity feedback = Flow.next(main, FeedBackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.tv_title));
        // An empty submit is refused with a prompt toast and does not finish the screen.
        feedback.findViewById(R.id.tv_right_button).performClick();
        assertEquals("请您留下宝贵建议！", Flow.toast());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望增加葡萄的病害");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13900000000");
        feedback.findViewById(R.id.tv_right_button).performClick();
        Flow.until(feedback::isFinishing);
        assertEquals("感谢您的反馈，我们会及时联系您！", Flow.toast());
        // The stored feedback carries type 10, no photo, the logged-in user's name and the contact
        // that was typed.
        assertTrue(stored("feedbacks").contains("\"type\":\"10\",\"photo_url\":\"\",\"username\":\"老王\",\"mobile\":\"13900000000\""));
    }

    @Test
    public void aServiceAwaitingARatingIsRatedAndMovesToHistory() {
        MainActivity main = hub("13800000001").get();
        main.findViewById(R.id.tv_service).performClick();
        MyServiceActivity service = Flow.next(main, MyServiceActivity.class);
        RecyclerView list = rows(service, R.id.rv_list, 2);
        // The first order is paid and awaiting the call, and the second is awaiting a rating. Each
        // order has a crop icon.
        View waiting = row(list, 0), toRate = row(list, 1);
        assertEquals(R.mipmap.crop_tomato, iconOf(waiting));
        assertEquals("已支付 ￥15.0/次", text(waiting, R.id.tv_pay_status));
        assertEquals("等待接听", text(waiting, R.id.tv_order_status));
        assertEquals(R.mipmap.crop_cucumber, iconOf(toRate));
        assertEquals("待评价", text(toRate, R.id.tv_order_status));
        tap(list, 0);
        // Tapping the waiting order starts nothing. Only the order that awaits a rating opens the
        // rating screen.
        assertNull(shadowOf(service).getNextStartedActivity());
        tap(list, 1);
        ServiceCommentActivity rate = Flow.next(service, ServiceCommentActivity.class);
        assertEquals("选择作物：黄瓜", text(rate, R.id.tv_crop));
        rate.findViewById(R.id.tv_submit).performClick();
        assertEquals("说说哪里好，鼓励一下我吧~", Flow.toast());
        rate.findViewById(R.id.rb_good).performClick();
        // Choosing "good" takes the marker colour, while the other choices stay grey.
        assertEquals(colour(R.color.select_marker), ((TextView) rate.findViewById(R.id.rb_good)).getCurrentTextColor());
        assertEquals(colour(R.color.grey_b), ((TextView) rate.findViewById(R.id.rb_best)).getCurrentTextColor());
        ((EditText) rate.findViewById(R.id.et_feedback_content)).setText("回电很快");
        rate.findViewById(R.id.tv_submit).performClick();
        Flow.until(rate::isFinishing);
        assertEquals("评价成功", Flow.toast());
        // The stored evaluation names order 2, user 1 and the level that the "good" choice sends.
        assertTrue(stored("evaluations").contains("\"oid\":\"2\",\"uid\":\"1\",\"evaluate_level\":\"3\""));
        service.findViewById(R.id.tv_title_more).performClick();
        ServiceHistoryActivity history = Flow.next(service, ServiceHistoryActivity.class);
        // History has three rows, and the order rated just now comes first with its history icon.
        View rated = row(rows(history, R.id.rv_list, 3), 0);
        assertEquals("查询作物黄瓜", text(rated, R.id.tv_crop));
        assertEquals(R.mipmap.his_cucumber, iconOf(rated));
    }

    // ---- rules and error paths

    @Test
    public void aHelpRequestFromRecognitionHasItsOwnWordsAndSendsThePhoto() {
        Flow.login("13800000001");
        // The type 20 and img_url extras switch the screen's prompt and thanks texts, and the
        // photo is attached to what is sent.
        FeedBackActivity help = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent().putExtra("type", 20).putExtra("img_url", "http://image.cdn-host.example/x.jpg")).setup().get();
        help.findViewById(R.id.tv_right_button).performClick();
        assertEquals("请输入详细的作物问题描述...", Flow.toast());
        ((EditText) help.findViewById(R.id.et_feedback_content)).setText("叶子发黄卷曲");
        help.findViewById(R.id.tv_right_button).performClick();
        Flow.until(help::isFinishing);
        assertEquals("感谢您的提交，我们会及时联系您！", Flow.toast());
        assertTrue(stored("feedbacks").contains("\"type\":\"20\",\"photo_url\":\"http://image.cdn-host.example/x.jpg\""));
    }

    @Test
    public void aNewUsersListsSayTheyAreEmpty() {
        // A fresh number with no records, so every list takes its empty state.
        MainActivity main = hub("13812340902").get();
        main.findViewById(R.id.ev_pathology).performClick();
        PathologyActivity cases = Flow.next(main, PathologyActivity.class);
        // The empty view can appear only after the answer, so the wait also checks that it exists
        // and is shown.
        Flow.until(() -> cases.findViewById(R.id.tv_noData) != null && cases.findViewById(R.id.tv_noData).isShown());
        assertEquals("您还未进行过病害诊断，赶快拍照识别吧~", text(cases, R.id.tv_noData));
        main.findViewById(R.id.ev_favorite).performClick();
        MyFavoritesActivity favs = Flow.next(main, MyFavoritesActivity.class);
        Flow.until(() -> favs.findViewById(R.id.tv_noData) != null
                && favs.getString(R.string.no_favorites).equals(text(favs, R.id.tv_noData)));
        main.findViewById(R.id.ev_fans).performClick();
        MyFansActivity fans = Flow.next(main, MyFansActivity.class);
        Flow.until(() -> fans.findViewById(R.id.tv_noData) != null
                && "暂无粉丝".equals(text(fans, R.id.tv_noData)));
        main.findViewById(R.id.tv_service).performClick();
        MyServiceActivity service = Flow.next(main, MyServiceActivity.class);
        Flow.until(() -> service.findViewById(R.id.tv_fast_service) != null);
        // With no orders, the link to fast service stays hidden.
        assertEquals(View.GONE, service.findViewById(R.id.tv_to_fast).getVisibility());
        service.findViewById(R.id.tv_title_more).performClick();
        ServiceHistoryActivity history = Flow.next(service, ServiceHistoryActivity.class);
        Flow.until(() -> history.findViewById(R.id.tv_fast_service) != null);
        assertEquals(View.GONE, history.findViewById(R.id.tv_fast_service).getVisibility());
        // The service screen's fast service entry opens FastServiceActivity and finishes the
        // service screen.
        service.findViewById(R.id.tv_fast_service).performClick();
        Flow.next(service, FastServiceActivity.class);
        assertTrue(service.isFinishing());
    }

    /** A load-more that fails keeps the rows and offers its retry; a page that names no list adds none. */
    @Test
    public void aFailedLoadMoreKeepsTheRows() throws Exception {
        String uid = Flow.login("13812340903");
        Object store = ReflectionHelpers.getStaticField(ApiServer.class, "store");
        List<JsonObject> added = new ArrayList<>();
        // Sixty copies are made: i below 20 copies cases[0] with id 9000+i, i 20–39 copies
        // orders[0], and i 40–59 copies orders[2]. For example, i = 45 gives an orders copy of
        // index 2 with oid "9045". Each copy takes this user's uid, so each list holds exactly one
        // full page of 20.
        synchronized (store) { // 20 cases, 20 orders waiting for the call, 20 answered and rated
            for (int i = 0; i < 60; i++) {
                List<JsonObject> kind = ReflectionHelpers.getField(store, i < 20 ? "cases" : "orders");
                JsonObject r = kind.get(i < 40 ? 0 : 2).deepCopy();
                r.addProperty(i < 20 ? "id" : "oid", String.valueOf(9000 + i));
                r.addProperty("uid", uid);
                kind.add(r);
                // The copies are remembered so that finally can remove just these records.
                added.add(r);
            }
        }
        // The single-element array lets the running handler read an answer that the test swaps
        // later.
        String[] answer = {"{\"rspInfo\":{\"rspCode\":500,\"rspDesc\":\"服务器内部错误\"}}"};
        // Port 0 on loopback lets the system choose a free port.
        HttpServer standIn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        standIn.createContext("/", ex -> {
            byte[] b = answer[0].getBytes(StandardCharsets.UTF_8);
            // Every reply is HTTP 200, so any failure is carried only by the rspCode in the body.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        standIn.start();
        try {
            // All three lists load their first page from the replacement server before the
            // property is switched.
            RecyclerView[] lists = {
                    rows(Robolectric.buildActivity(PathologyActivity.class, new Intent().putExtra("uId", uid)).setup().get(), R.id.rv_pathology_list, 20),
                    rows(Robolectric.buildActivity(MyServiceActivity.class).setup().get(), R.id.rv_list, 20),
                    rows(Robolectric.buildActivity(ServiceHistoryActivity.class).setup().get(), R.id.rv_list, 20)};
            System.setProperty("godargo.api", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/");
            for (RecyclerView list : lists) {
                Flow.until(() -> "加载失败，点击重试".equals(((TextView) row(list, 20)).getText().toString()));
                // A failed load-more leaves the list on screen and does not replace it with the
                // empty view.
                assertTrue(list.isShown());
            }
            // A success whose rspData names no list. Tapping the history footer's retry then adds
            // no rows, and the list stays at 20.
            answer[0] = "{\"rspInfo\":{\"rspCode\":0,\"rspDesc\":\"成功\"},\"rspData\":{}}";
            row(lists[2], 20).performClick();
            Flow.settle();
            assertEquals(20, ((BaseQuickAdapter) lists[2].getAdapter()).getData().size());
        } finally {
            ApiServer.start();
            standIn.stop(0);
            // The same lock as the insert, and removeAll matches the copies by value.
            synchronized (store) {
                for (String kind : new String[]{"cases", "orders"}) ReflectionHelpers.<List<JsonObject>>getField(store, kind).removeAll(added);
            }
        }
    }

    @Test
    public void listsLoadTwentyAtATimeAndStopOnAShortPage() {
        // Pushes twenty-one messages one second apart, so 通知21 is the newest.
        for (int i = 1; i <= 21; i++) push(i, 1700000000000L + i * 1000L);
        NotificationsActivity notes = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent().putExtra("uid", "1")).setup().get();
        FragmentList system = fragment(notes, NotificationFragment.class);
        // The first page is 20 rows, newest first.
        RecyclerView list = rows(system.getView().findViewById(R.id.list), 20);
        assertEquals("通知21", text(row(list, 0), R.id.tv_title));
        // Scrolling to the footer loads page 2, which holds the single oldest message. A page
        // shorter than 20 ends loading.
        row(list, 20);
        rows(list, 21);
        assertEquals("通知1", text(row(list, 20), R.id.tv_title));
        assertEquals("没有更多数据了", ((TextView) row(list, 21)).getText().toString());

        // The view made again, as after the back stack, loads page 1.
        notes.getSupportFragmentManager().beginTransaction().detach(system).commitNow();
        // Re-attaching remakes the fragment's view. Waiting for at least 20 rows and then finding
        // the newest first shows that page 1 was loaded again, not that the earlier 21 rows were
        // kept.
        notes.getSupportFragmentManager().beginTransaction().attach(system).commitNow();
        Flow.until(() -> system.getData().size() >= 20);
        assertEquals("通知21", text(row(list, 0), R.id.tv_title));
    }
}

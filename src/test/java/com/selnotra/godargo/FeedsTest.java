/*
 * Robolectric tests drive the app from its splash screen through the tabbed main screen into the
 * feeds, detail screens, update prompt and search, and check what is shown and which screens get
 * started. All but one test begin with start(), which launches the splash with an optional push
 * payload, waits for it to finish, and builds MainActivity from the intent the splash started.
 * Helpers then switch tabs, select a channel page and wait for its first load, with waiting done
 * through Flow.until and Flow.settle. Server answers come from ApiServer; tests that change its
 * version fields restore them in finally blocks so later tests see the defaults.
 */
package com.selnotra.godargo;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnotra.godargo.bean.TownChannelBean;
import com.selnotra.godargo.bean.TownListBean;
import com.selnotra.godargo.ui.town.TownsFragment;
import com.selnotra.godargo.ui.town.adapter.TownListAdapter;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CommentListActivity;
import com.selnotra.godargo.ui.town.ui.CropDetailActivity;
import com.selnotra.godargo.ui.town.ui.GoodsDetailActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;
import com.selnotra.godargo.ui.town.ui.SearchActivity;
import com.selnotra.godargo.view.UpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * The splash from the latest start(); its started intents are read from its shadow once it has
     * finished.
     */
    private WelcomeActivity welcome;
    /** What the push payload opened over the tabs, if anything. */
    private Intent target;

    /** The splash, launched as the system would (with a push payload or none), hands over to the tabs. */
    private ActivityController<MainActivity> start(String data) {
        // With data null the launch intent has no extras, so the splash takes its no-payload path.
        Intent launch = new Intent();
        if (data != null) {
            launch.putExtra("data", data);
        }
        // The coarse-location permission is granted before the splash is created, so the splash
        // finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Started intents are read only after the splash finishes, so every screen it starts has
        // been recorded by then.
        Flow.until(welcome::isFinishing);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Reset so a second start() in the same test does not keep the previous payload's intent;
        // with no payload it stays null.
        target = null;
        // With a payload the payload's screen is taken first and the main screen second; the
        // assertion below checks that the second one is MainActivity.
        if (data != null) {
            target = next;
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the exact intent the splash started, so any extras the splash passed reach
        // MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Flow.settle();
        return main;
    }

    /**
     * Clicks the tab widget child at index and returns the view of the fragment tagged with the
     * current tab tag; the tests use index 0 for 市集, 3 for 问询 and 4 for 我的.
     */
    private static View tab(MainActivity main, int index) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        Flow.settle();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
    }

    /** The list of the channel page at this position of a feed tab's pager, once its first page arrived. */
    private static RecyclerView page(View feed, int position) {
        ViewPager vp = feed.findViewById(R.id.vp);
        // The page is selected by clicking the strip label whose text equals the page title; if no
        // label matches, text() returns null and the click throws.
        text(feed.findViewById(R.id.tl_10), title(vp, position)).performClick();
        // The test relies on getItem returning the fragment the pager shows, since that fragment's
        // view is the one waited on.
        Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(position);
        // A page counts as loaded once its view exists and its swipe layout has stopped
        // refreshing.
        Flow.until(() -> f.getView() != null && !((SwipeRefreshLayout) f.getView().findViewById(R.id.swipeLayout)).isRefreshing());
        return f.getView().findViewById(R.id.rv_list);
    }

    private static String title(ViewPager vp, int position) {
        // getPageTitle gives a CharSequence; a null title would throw here.
        return vp.getAdapter().getPageTitle(position).toString();
    }

    /** The first TextView under root whose text is s, or null. */
    private static TextView text(View root, String s) {
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        // Scrolling first lets the holder be bound, because findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        rv.scrollToPosition(position);
        Flow.settle();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static ViewGroup banner(RecyclerView rv) {
        // Climbs three parents from the list to the container that holds the banner, so this
        // depends on how the page layout nests them.
        return ((View) rv.getParent().getParent().getParent()).findViewById(R.id.xbanner);
    }

    /** The banner's first page. */
    private static View slide(RecyclerView rv) {
        return ((ViewGroup) banner(rv).getChildAt(0)).getChildAt(0);
    }

    /** A finger tap on a row, as the feed's item-touch listener sees it. */
    private static void tapRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        Flow.settle();
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so x and y are the row's centre in the
        // list's coordinates, as the touch events below need.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Events go to the list itself so its item-touch listener sees them; down and up come 40
        // ms apart at one point, well under the long-press timeout, so they read as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        Flow.settle();
    }

    /** Scrolls to the list's end, where the load-more footer asks for the next page. */
    private static void toEnd(RecyclerView rv) {
        // The last row is at count minus one; an empty adapter would give position -1 here.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Flow.settle();
    }

    /** A finger pulling the list down and letting go. */
    private static void pull(SwipeRefreshLayout swipe) {
        ((RecyclerView) swipe.findViewById(R.id.rv_list)).scrollToPosition(0);
        Flow.settle();
        // The drag starts 10 px from the top at mid-width; moves step 20 px from y 20 to 600,
        // which is 30 moves over 590 px, each timestamped t plus y, and the lift comes at t plus
        // 700.
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        Flow.settle();
        // Robolectric plays the spinner's animation but not the view's end call that drawing makes; make it.
        try {
            // onAnimationEnd is protected on View, so it is reached by reflection and made
            // accessible before being called on each ImageView child of the swipe layout.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (swipe.getChildAt(i) instanceof ImageView) {
                    end.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails instead of having
            // to declare a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The splash's channel request fills the channels, and 市集 shows the market ones as its tabs. */
    @Test
    public void splashChannelsBecomeTheMarketTabs() {
        MainActivity main = start(null).get();
        List<String> names = new ArrayList<>();
        // The splash's channel list is read through WelcomeActivity's static getter after start(),
        // in the order the request returned it.
        for (TownChannelBean c : WelcomeActivity.getChannels()) {
            names.add(c.getChannelName());
        }
        // Five channels arrive, yet only the first three appear on the 市集 strip; 精选 and 专题 show
        // under 问询 instead.
        assertEquals("[新闻, 病例, 好货, 精选, 专题]", names.toString());
        View town = tab(main, 0);
        // The strip's first child holds one TextView per tab; each label is followed by a space,
        // hence the trailing space in the expected text.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) town.findViewById(R.id.tl_10)).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("新闻 病例 好货 ", shown.toString());
    }

    /** A push payload for a case opens the case over the tabs. */
    @Test
    public void pushLinkOpensTheCaseOverTheTabs() {
        // Type 40 with parentid 0 routes to the case screen, and object_id becomes the casesid
        // extra.
        start("{\"type\":\"40\",\"parentid\":\"0\",\"object_id\":\"1025\"}");
        assertEquals("1025", target.getStringExtra("casesid"));
        CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class, target).setup().get();
        // The case screen is built from the payload's intent and counts as shown once its case
        // title appears anywhere under the decor view.
        Flow.until(() -> text(detail.getWindow().getDecorView(), "番茄晚疫病") != null);
    }

    /** Other types open the article; a payload under a comment opens its thread with the comment's extras. */
    @Test
    public void pushLinkRoutesByTypeAndParent() {
        // Type 10 with parentid 0 opens the article with object_id as newsid.
        start("{\"type\":\"10\",\"parentid\":\"0\",\"object_id\":\"2\"}");
        assertEquals(NewsH5Activity.class.getName(), target.getComponent().getClassName());
        assertEquals("2", target.getStringExtra("newsid"));

        // A nonzero parentid sends the payload to the comment thread, which receives object_id,
        // comment_id and user_name as extras.
        start("{\"type\":\"40\",\"parentid\":\"2\",\"object_id\":\"1025\",\"comment_id\":\"3\",\"user_name\":\"老王\"}");
        Intent thread = target;
        assertEquals(CommentListActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("1025", thread.getStringExtra("object_id"));
        assertEquals("3", thread.getStringExtra("comment_id"));
        assertEquals("老王", thread.getStringExtra("user_name"));
        assertEquals("", thread.getStringExtra("like_num"));
    }

    /** The update prompt on screen. */
    private static Dialog upgrade() {
        // The latest dialog has to be an UpgradeDialog that is showing, so a stale or dismissed
        // prompt fails here.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpgradeDialog && d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** An offered update shows on start with its notes, version and size; its OK opens the link. */
    @Test
    public void startOffersAnUpdateThatOpensTheLink() {
        // Version fields are set before start() so the update check made during startup sees an
        // offered update.
        ApiServer.setVersion("needUpload", "1");
        ApiServer.setVersion("content", "修复若干问题");
        try {
            MainActivity main = start(null).get();
            Dialog up = upgrade();
            assertEquals("修复若干问题", text(up, R.id.tv_upgrade_message));
            // The version and size come from ApiServer's other version fields, which this test
            // leaves unchanged.
            assertEquals("最新版本：1.0.0", text(up, R.id.tv_upgrade_version));
            assertEquals("新版本大小：12.6M", text(up, R.id.tv_upgrade_filesize));
            String link = "http://api.example/download/godargo.apk";
            // A resolver for a VIEW intent on the download link is registered so the package
            // manager finds an app for it; without it OK toasts instead, as hubCheckUpdateRow
            // shows.
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
            up.findViewById(R.id.tv_upgrade_ok).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(link, open.getDataString());
        } finally {
            // Restored to the defaults so later tests start with no update offered.
            ApiServer.setVersion("needUpload", "0");
            ApiServer.setVersion("content", "已是最新版本");
        }
    }

    /** The 我的 tab's check-update row: up to date toasts so; an offered update with no app for its link toasts that. */
    @Test
    public void hubCheckUpdateRow() {
        // The login is made before start() so MainActivity starts signed in.
        Flow.login("13800000001");
        MainActivity main = start(null).get();
        View hub = tab(main, 4);
        hub.findViewById(R.id.tv_check_update).performClick();
        // With needUpload at its default of 0 the first check only toasts that the app is up to
        // date.
        Flow.until(() -> "已经是最新版本".equals(Flow.toast()));
        ApiServer.setVersion("needUpload", "1");
        try {
            hub.findViewById(R.id.tv_check_update).performClick();
            // After needUpload is set to 1 the second check shows the prompt; the test waits until
            // a dialog exists before reading it.
            Flow.until(() -> ShadowDialog.getLatestDialog() != null);
            upgrade().findViewById(R.id.tv_upgrade_ok).performClick();
            assertEquals("无法找到对应的下载器", Flow.toast());
            // No resolver is registered for the link here, so nothing is started.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            ApiServer.setVersion("needUpload", "0");
        }
    }

    /** 市集: the channel's banner with its tips above rows; a tapped article row opens the article. */
    @Test
    public void marketFeedShowsBannerAndRowsAndOpensAnArticle() {
        MainActivity main = start(null).get();
        RecyclerView rv = page(tab(main, 0), 0);
        View banner = banner(rv);
        // The banner is visible, shows the first tip's text, and shows a 1/2 page count.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(text(banner, "春季番茄晚疫病早防早治"));
        assertNotNull(text(banner, "1/2"));
        // The first row has the same title as the first banner tip.
        assertEquals("春季番茄晚疫病早防早治", rowText(rv, 0, R.id.tv_name));
        assertEquals("黄瓜霜霉病的识别与防治", rowText(rv, 1, R.id.tv_name));
        tapRow(rv, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsH5Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("newsid"));
    }

    /** The article shows what newsInfo answers; back on the feed its row shows the article's counters. */
    @Test
    public void articleShowsAndLeavesItsCountersOnTheRow() {
        // The controller is kept so the main screen can be paused, stopped and later restarted
        // around the article.
        ActivityController<MainActivity> main = start(null);
        RecyclerView rv = page(tab(main.get(), 0), 0);
        // The row's counter starts with the read count as its first space-separated token.
        int before = Integer.parseInt(rowText(rv, 0, R.id.tv_count).split(" ")[0]);
        tapRow(rv, 0);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped while the article is in front.
        main.pause().stop();
        ActivityController<NewsH5Activity> news = Robolectric.buildActivity(NewsH5Activity.class, open).setup();
        TextView count = news.get().findViewById(R.id.tv_news_count);
        // The article's counter stays empty until the newsInfo answer fills it.
        Flow.until(() -> count.length() > 0);
        assertEquals("春季番茄晚疫病早防早治", ((TextView) news.get().findViewById(R.id.tv_news_title)).getText().toString());
        assertTrue(((TextView) news.get().findViewById(R.id.tv_news_content)).getText().toString().startsWith("连续阴雨后"));
        int views = Integer.parseInt(count.getText().toString().split(" ")[0]);
        // Opening the article adds one read to the count the row showed before.
        assertEquals(before + 1, views);
        news.pause().stop().destroy();
        // After the article is destroyed, the main screen is restarted and resumed; only the row's
        // prefix is compared because its text goes on after 阅读.
        main.restart().resume();
        Flow.settle();
        assertEquals(views + " 阅读", rowText(rv, 0, R.id.tv_count).substring(0, (views + " 阅读").length()));
    }

    /** Load more appends pages until one comes back empty; a pull refreshes back to the first page. */
    @Test
    public void feedPagesUntilAnEmptyPageAndPullRefreshes() {
        MainActivity main = start(null).get();
        // Channel 1 is 病例, whose first page holds 20 rows.
        RecyclerView rv = page(tab(main, 0), 1);
        TownListAdapter adapter = (TownListAdapter) rv.getAdapter();
        assertEquals(20, adapter.getData().size());
        toEnd(rv);
        Flow.until(() -> adapter.getData().size() > 20);
        int all = adapter.getData().size();
        // The second page adds fewer than 20 rows, so the total lies between 21 and 39.
        assertTrue(all < 40);
        toEnd(rv);
        // The next load-more brings nothing; the footer shows that there is no more data and the
        // row count stays the same.
        Flow.until(() -> text(rv, "没有更多数据了") != null);
        assertEquals(all, adapter.getData().size());
        // The list's direct parent is the page's swipe layout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) rv.getParent();
        pull(swipe);
        // A pull replaces the rows with the first page again, 20 of them, and the spinner stops.
        Flow.until(() -> adapter.getData().size() == 20 && !swipe.isRefreshing());
    }

    /** A load-more that fails is asked for again on the retry, so no page is skipped. */
    @Test
    public void aFailedLoadMoreRetriesTheSamePage() {
        MainActivity main = start(null).get();
        RecyclerView rv = page(tab(main, 0), 1);
        // Inside the block the API fails, so the load-more ends on the retry footer; clicking
        // retry after the block runs with the API back up.
        Flow.apiDown(() -> {
            toEnd(rv);
            Flow.until(() -> text(rv, "加载失败，点击重试") != null);
        });
        text(rv, "加载失败，点击重试").performClick();
        // Above 21 means rows were added beyond the first page of 20 and its footer.
        Flow.until(() -> rv.getAdapter().getItemCount() > 21);
    }

    /** The style picks the layout; case, product and banner taps open their screens by the id they hold. */
    @Test
    public void stylesPickLayoutsAndIdsPickTargets() {
        MainActivity main = start(null).get();
        View town = tab(main, 0);
        RecyclerView news = page(town, 0);
        // News rows lack ll_town_item while case rows have it, so the channel's style picks the
        // row layout.
        assertNull(news.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_town_item));
        // A news banner slide opens the article with the slide's id as newsid.
        slide(news).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("newsid"));

        RecyclerView cases = page(town, 1);
        assertNotNull(cases.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_town_item));
        TownListBean row = ((TownListAdapter) cases.getAdapter()).getItem(0);
        tapRow(cases, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), open.getComponent().getClassName());
        // The case screen receives the row's limitId as casesid.
        assertEquals(row.getLimitId(), open.getStringExtra("casesid"));

        RecyclerView goods = page(town, 2);
        // The goods channel lays its rows out in a two-column grid.
        assertEquals(2, ((GridLayoutManager) goods.getLayoutManager()).getSpanCount());
        slide(goods).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        // A goods banner slide passes its jumpUrl and title to the product screen.
        assertEquals("http://api.example/goods/1.html", open.getStringExtra("jumpUrl"));
        assertEquals("72%霜脲·锰锌", open.getStringExtra("ptitle"));
    }

    /** A product row opens its page: the jumpUrl's page under the product's name. */
    @Test
    public void productRowOpensItsPage() {
        MainActivity main = start(null).get();
        RecyclerView goods = page(tab(main, 0), 2);
        tapRow(goods, 1);
        // Tapping the second product row opens the product screen, which Flow.next returns once it
        // is started.
        GoodsDetailActivity page = Flow.next(main, GoodsDetailActivity.class);
        assertEquals("43%戊唑醇悬浮剂", ((TextView) page.findViewById(R.id.tv_title_txt)).getText().toString());
        // The product page's WebView loads the row's jumpUrl.
        assertEquals("http://api.example/goods/2.html", shadowOf((WebView) page.findViewById(R.id.wv_goods)).getLastLoadedUrl());
    }

    /** 问询 has the information channels; a crop row of 专题 opens the crop page. */
    @Test
    public void askFeedCropRowOpensTheCropPage() {
        MainActivity main = start(null).get();
        View ask = tab(main, 3);
        ViewPager vp = ask.findViewById(R.id.vp);
        // 问询 holds the two information channels that 市集 leaves out.
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals("精选 专题", title(vp, 0) + " " + title(vp, 1));
        RecyclerView crops = page(ask, 1);
        assertEquals("番茄", rowText(crops, 0, R.id.tv_name));
        tapRow(crops, 0);
        CropDetailActivity crop = Flow.next(main, CropDetailActivity.class);
        // Tapping the crop row toasts the crop id before the crop page shows.
        assertEquals("cropsid=1", Flow.toast());
        assertEquals("作物详情", ((TextView) crop.findViewById(R.id.tv_title_txt)).getText().toString());
    }

    /** A channel that lists nothing shows its placeholder. */
    @Test
    public void emptyChannelShowsThePlaceholder() {
        // The fragment is hosted alone in a bare FragmentActivity, with no splash or tabs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TownsFragment f = TownsFragment.newInstance("99", "1", "market");
        // commitNow attaches the fragment at once, so getView is ready for the wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        Flow.until(() -> f.getView().findViewById(R.id.tv_channel_coming).getVisibility() == View.VISIBLE);
        // With nothing listed the banner stays hidden as well.
        assertEquals(View.GONE, f.getView().findViewById(R.id.xbanner).getVisibility());
    }

    private SearchActivity search(int channel) {
        MainActivity main = start(null).get();
        View town = tab(main, 0);
        // The chosen channel page is opened first; the search icon then searches that channel.
        page(town, channel);
        town.findViewById(R.id.iv_search_top).performClick();
        return Flow.next(main, SearchActivity.class);
    }

    private static void submit(SearchActivity s, String words) {
        EditText edit = s.findViewById(R.id.edt_search_send);
        edit.setText(words);
        // The search runs on the keyboard's search action, not on a button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Flow.settle();
    }

    /** The search icon on 病例 searches cases for the typed words. */
    @Test
    public void searchFromTheCaseChannelFindsCases() {
        SearchActivity s = search(1);
        submit(s, "晚疫病");
        RecyclerView rv = s.findViewById(R.id.rv_list);
        TownListAdapter adapter = (TownListAdapter) rv.getAdapter();
        Flow.until(() -> adapter.getData().size() > 0);
        for (TownListBean row : adapter.getData()) {
            // Every hit must contain the typed words and carry a case id.
            assertTrue(row.getName().contains("晚疫病"));
            assertTrue(!row.getCase_id().isEmpty());
        }
    }

    /** Empty text is refused; no hits show the empty view; many hits page on. */
    @Test
    public void searchRules() {
        SearchActivity s = search(1);
        // Empty input is refused with a toast and no search is made.
        submit(s, "");
        assertEquals("请多写一点吧", Flow.toast());
        submit(s, "西瓜");
        // 西瓜 finds nothing: the empty view shows and the list is hidden.
        Flow.until(() -> s.findViewById(R.id.empty_search).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, s.findViewById(R.id.rv_list).getVisibility());
        submit(s, "病");
        RecyclerView rv = s.findViewById(R.id.rv_list);
        TownListAdapter adapter = (TownListAdapter) rv.getAdapter();
        // 病 fills a first page of 20 and shows the list again; scrolling to the end adds more.
        Flow.until(() -> adapter.getData().size() == 20);
        assertEquals(View.VISIBLE, rv.getVisibility());
        toEnd(rv);
        Flow.until(() -> adapter.getData().size() > 20);
    }
}

/*
 * Checks push handling end to end. Payloads go straight to the SDK entry points,
 * PushManager.getInstance().deliver for Getui and PushAgent.deliver for UMeng. Results are read
 * from Robolectric's NotificationManager shadow, the "has_new_msg" preference and the badge on tab
 * 4, which tests open and settle before reading. A tap sends the notification's contentIntent,
 * which starts GeTuiPushService; route then runs that service by hand and returns the activity it
 * started, so the target screen follows the payload's type and parentid. Tests also cover the app
 * in front and in the background, messages before the hub exists, and hubs closed before their
 * answers.
 */
package com.selnotra.godargo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.igexin.sdk.PushManager;
import com.selnotra.godargo.push.GeTuiPushService;
import com.selnotra.godargo.ui.center.NotificationFragment;
import com.selnotra.godargo.ui.center.ui.NotificationsActivity;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CommentListActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.isif.alibs.utils.SharePreferenceUtils;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages received, shown, opened, and kept for the system-messages tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * parentid "0" marks a message about the case itself (object_id 1025), so its tap opens the
     * case.
     */
    private static final String CASE_MSG = "{\"title\":\"你的病例有新动态\",\"summary\":\"番茄晚疫病有了新评论\","
            + "\"type\":\"40\",\"parentid\":\"0\",\"object_id\":\"1025\"}";
    /**
     * A non-zero parentid with comment fields leads to the comment thread, and those fields become
     * its extras.
     */
    private static final String COMMENT_MSG = "{\"title\":\"新回复\",\"summary\":\"有人回复了你\",\"type\":\"40\","
            + "\"parentid\":\"2\",\"comment_id\":\"2\",\"object_id\":\"1025\",\"comment_content\":\"先摘掉病叶\"}";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean deliver(String payload) {
        // Sent as UTF-8 bytes so the Chinese text arrives unchanged; the boolean result is
        // asserted by each caller.
        return PushManager.getInstance().deliver(app(), payload.getBytes(StandardCharsets.UTF_8));
    }

    private static Notification shown() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must be posted, even in the test that delivers twice.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Starts GeTuiPushService as the system does for the intent given, and returns the screen it opened. */
    private static Intent route(Intent service) {
        // startCommand(0, 1) passes flags 0 and startId 1; getNextStartedActivity pops the oldest
        // started activity not yet read.
        Robolectric.buildService(GeTuiPushService.class, service).create().startCommand(0, 1);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A tap on the notification: its PendingIntent starts GeTuiPushService. */
    private static Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        Intent service;
        // Services started earlier are skipped until the GeTuiPushService intent from the tap
        // comes up.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!GeTuiPushService.class.getName().equals(service.getComponent().getClassName()));
        return route(service);
    }

    /** In front: the client id is kept, the message shows a notification and the hub's badge; a tap opens the case. */
    @Test
    public void aMessageInFrontIsNotifiedAndItsTapOpensTheCase() throws Exception {
        Flow.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Flow.settle();
        // After startup settles, a non-empty client id is stored under "clientid".
        assertFalse(SharePreferenceUtils.readString("clientid", "clientid").isEmpty());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        Flow.settle();
        View badge = main.findViewById(R.id.iv_has_new_msg);
        // No badge before any message.
        assertEquals(View.GONE, badge.getVisibility());

        assertTrue(deliver(CASE_MSG));
        Flow.settle();
        Notification n = shown();
        assertEquals("你的病例有新动态", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("番茄晚疫病有了新评论", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The message also sets the "has_new_msg" flag to "yes", which the hub's badge reflects.
        assertEquals("yes", SharePreferenceUtils.readString("has_new_msg", "has_new_msg"));

        Intent opened = tap(n);
        // Routing the tap clears the flag back to "no".
        assertEquals("no", SharePreferenceUtils.readString("has_new_msg", "has_new_msg"));
        assertEquals(CaseDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is only recorded, so the case screen is built from it by hand.
        CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class, opened).setup().get();
        TextView name = detail.findViewById(R.id.tv_case_name);
        Flow.until(() -> "番茄晚疫病".equals(name.getText().toString()));
    }

    /** In front, a payload that is not JSON is still notified, without the words of the message before it. */
    @Test
    public void aPayloadThatIsNotJsonShowsNoEarlierMessage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(deliver(CASE_MSG));
        // A payload that is not JSON is still accepted and notified.
        assertTrue(deliver("新消息"));
        Flow.settle();
        // The default "" and String.valueOf cover a missing title; an empty title shows CASE_MSG's
        // title was not carried over.
        assertEquals("", String.valueOf(shown().extras.getCharSequence(Notification.EXTRA_TITLE, "")));
    }

    /** A message that arrives on the map tab, before the hub was ever opened, still reaches the hub's badge. */
    @Test
    public void aMessageBeforeTheHubWasOpenedLightsItsBadgeLater() {
        Flow.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivered while the default tab is showing, so the hub fragment does not exist yet.
        assertTrue(deliver(CASE_MSG));
        Flow.settle();
        shown();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        Flow.settle();
        // The hub created afterwards reads the stored flag and shows the badge.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_has_new_msg).getVisibility());
    }

    /** A hub closed before its answers came drops them; the hub of a new screen gets the news. */
    @Test
    public void aClosedHubDropsLateAnswersAndANewHubGetsTheBadge() {
        Flow.login("13800000001");
        // Set so that the update check has something to answer; the finally block sets it back to
        // "0" even if the test fails.
        ApiServer.setVersion("needUpload", "1");
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // Holding ApiServer's "store" lock keeps the server from answering while the hub is
            // opened, the update check clicked and the screen destroyed.
            synchronized (ReflectionHelpers.getStaticField(ApiServer.class, "store")) { // the server answers after this
                ((TabHost) closed.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
                shadowOf(Looper.getMainLooper()).idle();
                closed.get().findViewById(R.id.tv_check_update).performClick();
                closed.pause().stop().destroy();
            }
            // Releases the answers to the destroyed hub; they must be dropped without throwing.
            Flow.settle();
        } finally {
            ApiServer.setVersion("needUpload", "0");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        Flow.settle();
        assertTrue(deliver(CASE_MSG));
        Flow.settle();
        // The new screen's hub lights its badge for a message delivered after it was opened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_has_new_msg).getVisibility());
    }

    /** In the background the application shows the notification; its tap opens the comment thread. */
    @Test
    public void aMessageInTheBackgroundGoesThroughTheApplication() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        GadArgoApplication app = GadArgoApplication.getInstance();
        // isFront is true once an activity is resumed and false after pause and stop, the
        // background case below.
        assertTrue(app.activityLifecycleCallback.isFront());
        c.pause().stop();
        assertFalse(app.activityLifecycleCallback.isFront());

        assertTrue(deliver(COMMENT_MSG));
        Flow.settle();
        Notification n = shown();
        assertEquals("新回复", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("yes", SharePreferenceUtils.readString("has_new_msg", "has_new_msg"));
        Intent opened = tap(n);
        assertEquals(CommentListActivity.class.getName(), opened.getComponent().getClassName());
        // The comment message's object_id, comment_id and comment_content are passed on as extras
        // of the same names.
        assertEquals("1025", opened.getStringExtra("object_id"));
        assertEquals("2", opened.getStringExtra("comment_id"));
        assertEquals("先摘掉病叶", opened.getStringExtra("comment_content"));
    }

    /** The target by type and parentid: other types are news; a restart with no intent only clears the flag. */
    @Test
    public void theTargetFollowsTypeAndParentid() {
        Intent service = new Intent(app(), GeTuiPushService.class);
        // type 10 with parentid 0 opens NewsH5Activity, with object_id passed as "newsid".
        Intent news = route(new Intent(service).putExtra("data", "{\"type\":\"10\",\"parentid\":\"0\",\"object_id\":\"3\"}"));
        assertEquals(NewsH5Activity.class.getName(), news.getComponent().getClassName());
        assertEquals("3", news.getStringExtra("newsid"));
        // The same type with a non-zero parentid opens the comment thread and passes the type
        // along.
        Intent thread = route(new Intent(service).putExtra("data", "{\"type\":\"10\",\"parentid\":\"7\",\"object_id\":\"3\"}"));
        assertEquals(CommentListActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("10", thread.getStringExtra("type"));

        SharePreferenceUtils.write("has_new_msg", "has_new_msg", "yes");
        // A restart with a null intent clears the flag and starts no activity.
        Robolectric.buildService(GeTuiPushService.class).create().get().onStartCommand(null, 0, 1);
        assertEquals("no", SharePreferenceUtils.readString("has_new_msg", "has_new_msg"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A UMeng message is kept and listed, unread, under 系统消息; a body that is not JSON is dropped. */
    @Test
    public void aUmengMessageIsListedUnderSystemMessages() {
        Flow.login("13800000001");
        // UMeng messages are accepted while logged in; the list shows the "text" field, not
        // "title".
        assertTrue(PushAgent.getInstance(app()).deliver("{\"id\":\"m1\",\"title\":\"系统通知\",\"text\":\"新版本上线了\","
                + "\"display_type\":\"notification\",\"after_open\":\"go_app\",\"open_url\":\"http://api.example/share/app.html\"}"));
        // The non-JSON body is also accepted, yet only the first message shows in the list.
        assertTrue(PushAgent.getInstance(app()).deliver("not json"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        Flow.settle();
        main.findViewById(R.id.iv_message_icon).performClick();
        NotificationsActivity messages = Flow.next(main, NotificationsActivity.class);
        Flow.settle();
        Fragment tab = null;
        // Takes the NotificationFragment from the activity's fragments; the list below is read
        // from its view.
        for (Fragment f : messages.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationFragment) tab = f;
        }
        RecyclerView list = tab.getView().findViewById(R.id.list);
        assertEquals(1, ((BaseQuickAdapter) list.getAdapter()).getData().size());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("新版本上线了", title.getText().toString());
        // An unread message's title uses the notification_title_unview colour.
        assertEquals(messages.getResources().getColor(R.color.notification_title_unview), title.getCurrentTextColor());
    }
}

/*
 * Robolectric tests for a user's case screen: its texts and products, its comments and reply
 * threads, favourites and likes, and the login detours these trigger. The tests press buttons and
 * send synthetic list touches, and the ApiServer in the test sources answers the Api calls. They
 * poll through Flow until a view, list size or toast shows the awaited state. Pairing matters:
 * startedForResult pops the next activity started for result, records its intent in the request
 * field and builds the child, and handBack later returns the child's result against that same
 * intent. post writes comments straight through Api.comment, skipping the editor screen, to seed
 * threads quickly.
 */
package com.selnotra.godargo;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selnotra.godargo.bean.CommentBean;
import com.selnotra.godargo.bean.wrap.WrapComment;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.center.ui.LoginActivity;
import com.selnotra.godargo.ui.town.Image.CaseImagesActivity;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CommentEditActivity;
import com.selnotra.godargo.ui.town.ui.CommentListActivity;
import com.selnotra.godargo.ui.town.ui.GoodsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A user's case, its favourite, comments, replies and likes. */
@RunWith(RobolectricTestRunner.class)
public class CaseTest {

    /**
     * Intent of the child most recently built by startedForResult; handBack hands it to
     * receiveResult, so each handBack must follow the startedForResult of the same child, and a
     * later call overwrites it.
     */
    private Intent request;

    /** Opens a user case as the feed, the map, my cases and a push do: by "casesid". */
    private static CaseDetailActivity open(String caseId) {
        // Builds the screen from the extra the callers pass; setup() runs it through create, start
        // and resume, so its loading requests have already been sent on return.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseDetailActivity.class);
        intent.putExtra("casesid", caseId);
        CaseDetailActivity a = Robolectric.buildActivity(CaseDetailActivity.class, intent).setup().get();
        // The visible bottom bar is the test's sign that the case has loaded; the settle after it
        // lets the lists lay out their rows so row() can find them.
        Flow.until(() -> a.findViewById(R.id.rl_case_detail_btm).isShown());
        Flow.settle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static BaseQuickAdapter comments(Activity a, int list) {
        // Both the product list and the comment list are cast to the quick adapter, so tests can
        // read getData() and getItem() rather than inspect views.
        return (BaseQuickAdapter) ((RecyclerView) a.findViewById(list)).getAdapter();
    }

    private static View row(Activity a, int list, int position) {
        // findViewByPosition only returns rows that are laid out, and gives null otherwise, so
        // callers wait or settle before reading a row.
        return ((RecyclerView) a.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    private static int icon(TextView view) {
        // Index 0 of the compound drawables is the left one; its shadow reports the resource id it
        // was inflated from, which the tests compare with R.mipmap ids to tell a clicked icon from
        // a plain one.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** A finger's tap on a view inside a list row, which the row's OnItemClickListener reports. */
    private static void tap(Activity a, int list, View child) {
        // Works out the child's centre in the RecyclerView's own coordinates by subtracting window
        // positions; for example, the list at (0, 200) and a 100×40 child at (40, 260) give x = 40
        // + 50 = 90 and y = 60 + 20 = 80.
        RecyclerView rv = a.findViewById(list);
        int[] at = new int[2], in = new int[2];
        rv.getLocationInWindow(at);
        child.getLocationInWindow(in);
        float x = in[0] - at[0] + child.getWidth() / 2f, y = in[1] - at[1] + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the RecyclerView rather than clicked on the child, so listeners watching the
        // list's touches receive the down and up at one point 20 ms apart and treat them as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private <T extends Activity> T startedForResult(Activity from, Class<T> type, int code) {
        // Pops the entry, so consecutive calls see consecutive starts; if nothing was started, the
        // entry is null and the test fails on its first field access.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(code, started.requestCode);
        request = started.intent;
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** The child screen closes and its result reaches the screen that asked for it. */
    private void handBack(Activity from, Activity child) {
        // Waits until the child finishes itself, then passes its result code and data to the
        // parent with the intent recorded when the child was started.
        Flow.until(child::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Types the number and requests a code, then waits for the sent toast so the request has been
     * answered before the code from ApiServer.smsCode is entered. It only presses login; the
     * caller's handBack waits for the screen to close.
     */
    private static void logIn(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText(mobile);
        login.findViewById(R.id.tv_get_verify_code).performClick();
        Flow.until(() -> "发送成功".equals(Flow.toast()));
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(ApiServer.smsCode(mobile));
        login.findViewById(R.id.bt_quick_login).performClick();
    }

    private static void post(String uid, String parentId, String caseId, String content) {
        // A one-element array so the anonymous callback can set the flag; a failed callback fails
        // the test at once instead of leaving the wait to hang.
        final boolean[] done = {false};
        // An empty parentId posts a top-level comment on the case, while a comment id posts a
        // reply under it. "40" is the same type value the push test passes as "type".
        Api.comment(uid, "", parentId, "", parentId, "", "40", caseId, "", content, new ServiceCallBack<WrapComment>() {
            @Override
            public void success(RespBean bean, Response<WrapComment> body) {
                done[0] = true;
            }

            @Override
            public void failed(int code, String msg, String detail) {
                fail(msg);
            }
        });
        // Blocks until the server confirms, so every comment or reply exists before the next post
        // or before the screen opens.
        Flow.until(() -> done[0]);
    }

    @Test
    public void aCaseShowsItsUploaderTextsProductsAndComments() {
        // The case is seeded with two products and two comments; the first comment's row shows its
        // reply count, and its cover opens the image comparison screen.
        CaseDetailActivity a = open("1025");
        assertTrue(text(a, R.id.tv_case_user_name).startsWith("王家大棚"));
        assertEquals("番茄晚疫病", text(a, R.id.tv_case_name));
        assertTrue(text(a, R.id.tv_case_time).endsWith(" 上传"));
        assertEquals("叶片出现暗绿色水渍状斑，叶背有白霉", text(a, R.id.tv_case_symptom_txt));
        assertEquals(2, comments(a, R.id.rv_list).getItemCount());
        assertEquals(2, comments(a, R.id.rv_comment_list).getData().size());
        View first = row(a, R.id.rv_comment_list, 0);
        assertEquals("先摘掉病叶，再喷烯酰吗啉，注意通风", ((TextView) first.findViewById(R.id.tv_comment_title)).getText().toString());
        assertEquals("2回复", ((TextView) first.findViewById(R.id.tv_reply)).getText().toString());
        a.findViewById(R.id.ll_cover).performClick();
        assertEquals("图片对比", text(Flow.next(a, CaseImagesActivity.class), R.id.tv_title_txt));
    }

    @Test
    public void caseCommentsAndTheirRepliesLoadTwentyAtATime() {
        String uid = Flow.login("13800000002");
        for (int i = 1; i <= 21; i++) {
            // Posts 21 comments, one more than a page, to cross the paging boundary.
            post(uid, "", "1023", "第" + i + "条评论");
        }
        CaseDetailActivity a = open("1023");
        Flow.until(() -> comments(a, R.id.rv_comment_list).getData().size() == 21);
        List<CommentBean> rows = comments(a, R.id.rv_comment_list).getData();
        // Newest first: the last comment posted is at index 0 and the first comment posted is at
        // index 20.
        assertEquals("第21条评论", rows.get(0).content);
        assertEquals("第1条评论", rows.get(20).content);

        for (int i = 1; i <= 21; i++) {
            // Posts 21 replies under the newest comment, again one past a page.
            post(uid, rows.get(0).id, "1023", "第" + i + "条回复");
        }
        tap(a, R.id.rv_comment_list, row(a, R.id.rv_comment_list, 0).findViewById(R.id.tv_reply));
        CommentListActivity thread = Flow.next(a, CommentListActivity.class);
        // The thread's first page holds 20 replies; scrolling to position 20 loads the next page,
        // which brings the 21st reply.
        Flow.until(() -> comments(thread, R.id.rv_list).getData().size() == 20);
        assertEquals("第21条评论", text(thread, R.id.tv_comment_title));
        ((RecyclerView) thread.findViewById(R.id.rv_list)).scrollToPosition(20);
        Flow.until(() -> comments(thread, R.id.rv_list).getData().size() == 21);
        // The last loaded row is the first reply posted, so the thread is also newest first.
        assertEquals("第1条回复", ((CommentBean) comments(thread, R.id.rv_list).getItem(20)).content);
    }

    @Test
    public void favouriteLogsAnOutUserInThenFlipsTheStar() {
        CaseDetailActivity a = open("1024");
        // Logged out, the favourite button shows the login toast and starts LoginActivity with
        // request code 7000.
        a.findViewById(R.id.ll_detail_btm_collect).performClick();
        assertEquals("请先登录", Flow.toast());
        LoginActivity login = startedForResult(a, LoginActivity.class, 7000);
        logIn(login, "13800000003");
        handBack(a, login);
        // After the login result comes back the favourite goes through with no second click, and
        // the star switches to the clicked icon.
        Flow.until(() -> "收藏成功".equals(Flow.toast()));
        TextView star = a.findViewById(R.id.tv_detail_btm_collect);
        assertEquals(R.mipmap.toolbar_collection_clicked, icon(star));

        // A fresh screen for the same case reads the favourite back from the server, and a click
        // removes it and restores the plain icon.
        CaseDetailActivity again = open("1024");
        TextView kept = again.findViewById(R.id.tv_detail_btm_collect);
        assertEquals(R.mipmap.toolbar_collection_clicked, icon(kept));
        again.findViewById(R.id.ll_detail_btm_collect).performClick();
        Flow.until(() -> "已取消收藏".equals(Flow.toast()));
        assertEquals(R.mipmap.toolbar_collection, icon(kept));
    }

    @Test
    public void aCommentRowOpensItsThreadWithTheReplies() {
        Flow.login("13800000004");
        CaseDetailActivity a = open("1025");
        // Tapping the author name on the first row opens its thread, just as the reply count does.
        tap(a, R.id.rv_comment_list, row(a, R.id.rv_comment_list, 0).findViewById(R.id.tv_comment_user_name));
        CommentListActivity thread = Flow.next(a, CommentListActivity.class);
        // The thread header repeats the comment and its author, and its two replies come in the
        // order asserted below.
        Flow.until(() -> comments(thread, R.id.rv_list).getData().size() == 2);
        assertEquals("植保张工", text(thread, R.id.tv_comment_user_name));
        assertEquals("先摘掉病叶，再喷烯酰吗啉，注意通风", text(thread, R.id.tv_comment_title));
        assertTrue(thread.findViewById(R.id.tv_comment_sum).isShown());
        assertEquals("这个办法管用，我试过", ((CommentBean) comments(thread, R.id.rv_list).getItem(0)).content);
        assertEquals("谢谢张工，今天就去买药", ((CommentBean) comments(thread, R.id.rv_list).getItem(1)).content);
    }

    @Test
    public void postingACommentOrAReplyReloadsTheCaseOrThreadWithIt() {
        Flow.login("13800000004");
        CaseDetailActivity a = open("1022");
        a.findViewById(R.id.tv_detail_btm_edit).performClick();
        // The edit button opens the editor for request code 8801.
        CommentEditActivity edit = startedForResult(a, CommentEditActivity.class, 8801);
        EditText box = edit.findViewById(R.id.edt_comment_send);
        box.setText("好的");
        edit.findViewById(R.id.tv_comment_send).performClick();
        // Text that is too short is refused with a toast, and the editor stays open.
        assertEquals("请多写一点吧", Flow.toast());
        assertFalse(edit.isFinishing());
        box.setText("叶片上的斑越来越多");
        edit.findViewById(R.id.tv_comment_send).performClick();
        // A long enough text is posted; the editor closes, and its result makes the case reload
        // with the new comment and a comment count of 1.
        handBack(a, edit);
        Flow.until(() -> comments(a, R.id.rv_comment_list).getData().size() == 1);
        Flow.settle();
        assertEquals("1", text(a, R.id.tv_detail_btm_comment));
        View mine = row(a, R.id.rv_comment_list, 0);
        assertEquals("叶片上的斑越来越多", ((TextView) mine.findViewById(R.id.tv_comment_title)).getText().toString());

        tap(a, R.id.rv_comment_list, mine.findViewById(R.id.tv_reply));
        CommentListActivity thread = Flow.next(a, CommentListActivity.class);
        Flow.settle();
        // The thread is empty, so its empty view is the control that opens the editor, also under
        // 8801.
        thread.findViewById(R.id.rl_empty).performClick();
        CommentEditActivity reply = startedForResult(thread, CommentEditActivity.class, 8801);
        ((EditText) reply.findViewById(R.id.edt_comment_send)).setText("多通风，少浇水");
        reply.findViewById(R.id.tv_comment_send).performClick();
        handBack(thread, reply);
        Flow.until(() -> comments(thread, R.id.rv_list).getData().size() == 1);
        CommentBean answer = (CommentBean) comments(thread, R.id.rv_list).getItem(0);
        assertEquals("多通风，少浇水", answer.content);
        // The reply is addressed to the comment's author, who is the logged-in user here, since
        // the same account posted both.
        assertEquals("赵家麦田", answer.to_username);
    }

    /** A reply shows both users' texts as they typed them, markup signs and all. */
    @Test
    public void aReplyShowsTheTextsAsTyped() {
        String uid = Flow.login("13800000004");
        // Both texts carry markup characters so the test can check that they come back as literal
        // text and are not rendered.
        post(uid, "", "1021", "叶子<发黄> & 卷边");
        CaseDetailActivity a = open("1021");
        post(uid, ((CommentBean) comments(a, R.id.rv_comment_list).getItem(0)).id, "1021", "<i>喷了药</i>");
        tap(a, R.id.rv_comment_list, row(a, R.id.rv_comment_list, 0).findViewById(R.id.tv_reply));
        CommentListActivity thread = Flow.next(a, CommentListActivity.class);
        Flow.until(() -> comments(thread, R.id.rv_list).getData().size() == 1);
        Flow.settle();
        // A reply row shows the reply, then " // @", the parent's author, " : " and the parent's
        // text, with the markup kept as typed.
        assertEquals("<i>喷了药</i> // @赵家麦田 : 叶子<发黄> & 卷边",
                ((TextView) row(thread, R.id.rv_list, 0).findViewById(R.id.tv_comment_title)).getText().toString());
    }

    /** However often the case reloads after a comment, one tap on a recommended product opens one product page. */
    @Test
    public void oneProductTapOpensOnePageAfterReloads() {
        Flow.login("13800000004");
        CaseDetailActivity a = open("1022");
        RecyclerView products = a.findViewById(R.id.rv_list);
        // Two reloads: each opens the editor, then feeds back RESULT_OK without data to the intent
        // just started, and waits until the product list has a new adapter instance.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.tv_detail_btm_edit).performClick();
            Object before = products.getAdapter();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            Flow.until(() -> products.getAdapter() != before);
        }
        Flow.settle();
        // Clears the editor starts left from the loop, so only starts caused by the tap below are
        // counted.
        shadowOf(a).clearNextStartedActivities();
        tap(a, R.id.rv_list, row(a, R.id.rv_list, 0));
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // One GoodsDetailActivity start and nothing after it; a second start would mean the tap
        // was handled more than once.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void likingACommentTwiceCountsItUpThenDown() {
        Flow.login("13800000004");
        CaseDetailActivity a = open("1020");
        TextView like = row(a, R.id.rv_comment_list, 0).findViewById(R.id.tv_comment_like_count);
        // The starting count is read from the row, so the test works with any like count the
        // server holds.
        int count = Integer.parseInt(like.getText().toString());
        tap(a, R.id.rv_comment_list, like);
        Flow.until(() -> "点赞成功".equals(Flow.toast()));
        Flow.settle();
        // The row is fetched again after each change, because the list may rebind the row and the
        // old TextView would hold stale text.
        like = row(a, R.id.rv_comment_list, 0).findViewById(R.id.tv_comment_like_count);
        assertEquals(String.valueOf(count + 1), like.getText().toString());
        assertEquals(R.mipmap.ask_detail_toolbar_like_clicked, icon(like));
        tap(a, R.id.rv_comment_list, like);
        Flow.until(() -> "已取消点赞".equals(Flow.toast()));
        Flow.settle();
        like = row(a, R.id.rv_comment_list, 0).findViewById(R.id.tv_comment_like_count);
        assertEquals(String.valueOf(count), like.getText().toString());
        assertEquals(R.mipmap.ask_detail_toolbar_like, icon(like));
    }

    /** A push opens the thread for a logged-out user; liking a reply there logs in first, then likes it. */
    @Test
    public void aLoggedOutLikeInThePushedThreadLogsInThenLikes() {
        // Builds the thread screen from the extras a push carries, with an empty like_num, while
        // no user is logged in.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        push.putExtra("type", "40");
        push.putExtra("object_id", "1025");
        push.putExtra("comment_content", "先摘掉病叶，再喷烯酰吗啉，注意通风");
        push.putExtra("parentid", "2");
        push.putExtra("like_num", "");
        push.putExtra("comment_id", "2");
        push.putExtra("user_name", "植保张工");
        push.putExtra("uid", "3");
        CommentListActivity thread = Robolectric.buildActivity(CommentListActivity.class, push).setup().get();
        Flow.until(() -> comments(thread, R.id.rv_list).getData().size() == 2);
        Flow.settle();
        // Row 1 is the second reply.
        TextView like = row(thread, R.id.rv_list, 1).findViewById(R.id.tv_comment_like_count);
        int count = Integer.parseInt(like.getText().toString());
        tap(thread, R.id.rv_list, like);
        // Logged out, the like starts LoginActivity with request code 7002; once the login comes
        // back, the like completes without another tap and the count rises by one.
        LoginActivity login = startedForResult(thread, LoginActivity.class, 7002);
        logIn(login, "13800000002");
        handBack(thread, login);
        Flow.until(() -> "点赞成功".equals(Flow.toast()));
        Flow.settle();
        like = row(thread, R.id.rv_list, 1).findViewById(R.id.tv_comment_like_count);
        assertEquals(String.valueOf(count + 1), like.getText().toString());
    }

    /** Logged out, a like in the case asks for login (7002), a comment row too (7003); a case gone shows why. */
    @Test
    public void aLoggedOutUserIsSentToLoginAndAMissingCaseSaysSo() {
        CaseDetailActivity a = open("1025");
        tap(a, R.id.rv_comment_list, row(a, R.id.rv_comment_list, 1).findViewById(R.id.tv_comment_like_count));
        // Each getNextStartedActivityForResult call pops an entry, so the second assertion reads
        // the start caused by the second tap.
        assertEquals(7002, shadowOf(a).getNextStartedActivityForResult().requestCode);
        tap(a, R.id.rv_comment_list, row(a, R.id.rv_comment_list, 1).findViewById(R.id.tv_comment_user_name));
        assertEquals(7003, shadowOf(a).getNextStartedActivityForResult().requestCode);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseDetailActivity.class);
        intent.putExtra("casesid", "9999");
        // A case id the server does not know; only the toast is awaited, and the activity is not
        // kept.
        Robolectric.buildActivity(CaseDetailActivity.class, intent).setup();
        Flow.until(() -> "病例不存在".equals(Flow.toast()));
    }
}

/*
 * Loads one article by the "newsid" extra and shows its title, counters and HTML content. The
 * channel, style and type extras and the loaded counters are kept in public statics, so another
 * screen can read them after this one has closed.
 */
package com.selnotra.godargo.ui.town.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.NewInfo;
import com.selnotra.godargo.bean.wrap.WrapNewChannel;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;

/**
 * Article page filled by Api.newsInfo. The counters of the loaded article stay in the statics, where
 * TownsFragment.onResume copies them onto the row that opened it.
 */
public class NewsH5Activity extends BaseActivity {

    /**
     * These fields are shared by every instance, so opening another article overwrites them, and
     * newsid stays null until a load succeeds.
     */
    public static String newsid, channelId, style, type;
    public static String views, comments, sharings, collections, likeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_h5);
        initTitleBar();
        ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.scr_news_title);
        // newsid is set only once the article has loaded, so a failed load reports no counters.
        newsid = null;
        // The mParam1 to mParam3 extras are copied into the statics so they can be read together
        // with the counters.
        channelId = getIntent().getStringExtra("mParam1");
        style = getIntent().getStringExtra("mParam2");
        type = getIntent().getStringExtra("mParam3");
        final String id = getIntent().getStringExtra("newsid");
        Api.newsInfo(AccountHandler.checkLogin(), id, mPage, mPageSize, new ServiceCallBack<WrapNewChannel>() {
            @Override
            public void failed(int code, String msg, String detail) {
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapNewChannel> response) {
                // A response without info shows nothing and leaves newsid null.
                NewInfo info = response.body().info;
                if (info != null) {
                    showNews(info);
                    newsid = id;
                }
            }
        });
    }

    /**
     * Stores the counters in the statics before showing them; the count line joins them as, e.g.,
     * "12 阅读   3 评论   5 赞   1 收藏   0 分享". Null content is replaced with an empty string before it
     * goes to Html.fromHtml.
     */
    private void showNews(NewInfo info) {
        views = info.getViews();
        comments = info.getComments();
        sharings = info.getSharings();
        collections = info.getCollections();
        likeCount = info.getLikeCount();
        ((TextView) findViewById(R.id.tv_news_title)).setText(info.getName());
        ((TextView) findViewById(R.id.tv_news_count)).setText(views + " 阅读   " + comments + " 评论   "
                + likeCount + " 赞   " + collections + " 收藏   " + sharings + " 分享");
        ((TextView) findViewById(R.id.tv_news_content)).setText(
                Html.fromHtml(info.getContent() == null ? "" : info.getContent()));
    }
}

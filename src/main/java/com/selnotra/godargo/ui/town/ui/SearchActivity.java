/*
 * Search screen for the town channels: the channel from the intent picks the search type and the
 * list layout, and a submitted query loads paged results. The edit box's search action calls
 * checkSubmit, which stores the query through submit and calls refresh. Refresh fetches page one
 * and replaces the list, while load-more appends the next page. Both share mPage, mLimitId, mType
 * and the stored query, and setData advances the paging state after each successful reply. Rows
 * open a detail screen chosen by which id the row carries, and showEmpty swaps in the empty view
 * after each refresh.
 */
package com.selnotra.godargo.ui.town.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.isif.alibs.utils.ALog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.TownChannelBean;
import com.selnotra.godargo.bean.TownListBean;
import com.selnotra.godargo.bean.wrap.WrapTownChannel;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.town.TownChannelType;
import com.selnotra.godargo.ui.town.adapter.TownListAdapter;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.GridSpacingItemDecoration;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.MyItemDecoration;
import com.selnotra.godargo.utils.VwUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页
 */

public class SearchActivity extends BaseActivity {

    private EditText edt_search_send;
    private TextView tv_search_cancel;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TownListAdapter listAdapter;
    private List<TownListBean> beans = new ArrayList<>();
    /**
     * Next page to request, reset to 1 by refresh and incremented by setData after every
     * successful reply.
     */
    private int mPage = 1;
    private int mPageSize = 20;//每页的大小
    /**
     * Paging marker sent with each search; refresh clears it and setData sets it from the first
     * row of the latest reply.
     */
    private String mLimitId = "";
    /**
     * Search type sent to Api.search; it stays "news" when no channel is passed.
     */
    private String mType = "news";
    /**
     * Query text set by submit; every later refresh and loadMore resends it, so a pull-to-refresh
     * before any submit searches with null.
     */
    String content;
    private String mChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        TownChannelBean searchchannel = (TownChannelBean) getIntent().getSerializableExtra("searchchannel");
        if (searchchannel != null) {
            ALog.d("search：" + searchchannel.toString());
            String channelId = searchchannel.getChannelId();
            mChannelId = channelId;
            // Channel to type mapping: news and focus give "news", cases "case", goods "product",
            // subjects "special", and any other id falls back to "news".
            if (TownChannelType.CHANNEL_NEWS.equals(channelId)) {
                mType = "news";
            } else if (TownChannelType.CHANNEL_CASES.equals(channelId)) {
                mType = "case";
            } else if (TownChannelType.CHANNEL_GOODS.equals(channelId)) {
                mType = "product";
            } else if (TownChannelType.CHANNEL_FOCUS.equals(channelId)) {
                mType = "news";
            } else if (TownChannelType.CHANNEL_SUBJECTS.equals(channelId)) {
                mType = "special";
            } else {
                mType = "news";
            }
        }

        edt_search_send = findViewById(R.id.edt_search_send);
        edt_search_send.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED is 0, the same value as IME_NULL, so the Enter key also
                // submits; returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    checkSubmit();
                }
                return true;
            }
        });
        tv_search_cancel = findViewById(R.id.tv_search_cancel);
        tv_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        VwUtils.setSoftInput(this, true);

        initAdapter();
    }

    /**
     * Hides the keyboard only when a view has focus and that view has a window token, which avoids
     * calls on a detached view.
     */
    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                //隐藏软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }


    /**
     * Builds the list for the channel: goods get a two-column grid, news get the item_article row
     * layout, and all others a linear list of list_item_town rows. The adapter starts with no
     * data, so nothing shows until a search returns.
     */
    private void initAdapter() {
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mSwipeRefreshLayout.setRefreshing(false);

        mRecyclerView = findViewById(R.id.rv_list);
        int spacing = VwUtils.getSW(SearchActivity.this, 9);
        if (TownChannelType.CHANNEL_GOODS.equals(mChannelId)) {
            // The decoration count acts as a guard, so spacing and the click listener are added
            // only once even if this method runs again on the same RecyclerView.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
                mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        TownListBean bean = (TownListBean) adapter.getItem(position);
                        jumpNewsH5(bean, position);
                    }
                });
            }
            GridLayoutManager gManager = new GridLayoutManager(
                    SearchActivity.this, 2);
            mRecyclerView.setLayoutManager(gManager);

            listAdapter = new TownListAdapter(R.layout.list_item_town,
                    null, mChannelId, 0, SearchActivity.this);
        } else {
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new MyItemDecoration(0, 0, 0, spacing));
                mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        TownListBean bean = (TownListBean) adapter.getItem(position);
                        jumpNewsH5(bean, position);
                    }
                });
            }
            LinearLayoutManager mManager = new LinearLayoutManager(SearchActivity.this);
            mRecyclerView.setLayoutManager(mManager);
            if (TownChannelType.CHANNEL_NEWS.equals(mChannelId)) {
                listAdapter = new TownListAdapter(R.layout.item_article,
                        null, mChannelId, 0, SearchActivity.this);

            } else {
                listAdapter = new TownListAdapter(R.layout.list_item_town,
                        null, mChannelId, 0, SearchActivity.this);
            }
        }

        // Load-more is bound to the RecyclerView, so scrolling to the end calls loadMore with the
        // current page and limit id.
        listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Chooses the target by the first non-empty id in order: news id, then case id, then crop id,
     * then product id. A row with none of them, or a null row, does nothing. The case branch
     * passes the row's limit id as "casesid".
     */
    private void jumpNewsH5(TownListBean bean, int position) {
        if (bean != null && !TextUtils.isEmpty(bean.getNewsid())) {
            Intent intent = new Intent(SearchActivity.this, NewsH5Activity.class);
            intent.putExtra("newsid", bean.getNewsid());
            startActivity(intent);
        } else if (bean != null && !TextUtils.isEmpty(bean.getCase_id())) {
            Intent intent = new Intent(SearchActivity.this, CaseDetailActivity.class);
            intent.putExtra("casesid", bean.getLimitId());
            startActivity(intent);
        } else if (bean != null && !TextUtils.isEmpty(bean.getCrops_id())) {
            Intent intent = new Intent(SearchActivity.this, CropDetailActivity.class);
            intent.putExtra("cropsid", bean.getCrops_id());
            startActivity(intent);
        } else if (bean != null && !TextUtils.isEmpty(bean.getPid())) {
            //商品详情跳转使用url
            Intent intent = new Intent(SearchActivity.this,
                    GoodsDetailActivity.class);
            intent.putExtra("pid", bean.getPid());
            intent.putExtra("jumpUrl", bean.getJumpUrl());
            intent.putExtra("ptitle", bean.getName());
            intent.putExtra("pcontent", bean.getSname());
            intent.putExtra("pcover", bean.getCover());
            startActivity(intent);
        }
    }

    /**
     * Starts a new search: page 1, empty limit id, load-more off while the spinner runs so the two
     * requests don't overlap.
     */
    private void refresh() {
        mPage = 1;
        listAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        mSwipeRefreshLayout.setRefreshing(true);
        mLimitId = "";
        Api.search(AccountHandler.checkLogin(), content, mPage, mPageSize, mLimitId, mType, new
                ServiceCallBack<WrapTownChannel>() {
                    @Override
                    public void failed(int code, String msg, String detail) {
                        // On failure the old rows stay in the adapter, so the empty view appears
                        // only if the list was already empty.
                        listAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        showEmpty();
                    }

                    @Override
                    public void success(RespBean respBean, Response<WrapTownChannel> resp) {
                        // A null list from the server is treated as an empty page, which clears
                        // the list and shows the empty view.
                        beans = resp.body().list;
                        if (beans == null) {
                            beans = new ArrayList<>();
                        }
                        setData(true, beans);
                        listAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        showEmpty();
                    }
                });

    }

    /**
     * Requests the page after the last one loaded; the values in mPage and mLimitId come from the
     * previous setData call.
     */
    private void loadMore() {
        Api.search(AccountHandler.checkLogin(), content, mPage, mPageSize, mLimitId, mType, new
                ServiceCallBack<WrapTownChannel>() {
                    @Override
                    public void failed(int code, String msg, String detail) {
                        showToast(msg);
                        // Puts the load-more footer into its failed state and leaves the page
                        // counter unchanged, so a retry asks for the same page.
                        listAdapter.loadMoreFail();
                    }

                    @Override
                    public void success(RespBean respBean, Response<WrapTownChannel> resp) {
                        beans = resp.body().list;
                        if (beans == null) {
                            beans = new ArrayList<>();
                        }
                        setData(false, beans);
                    }
                });

    }

    /**
     * mPage moves forward even when the reply is empty. For example, a refresh with 20 rows sets
     * mPage to 2 and calls loadMoreComplete, since 20 equals mPageSize. A later load of 7 rows
     * sets it to 3 and calls loadMoreEnd(false), so the no-more footer shows.
     */
    private void setData(boolean refreshData, List<TownListBean> beans) {
        mPage++;
        final int size = beans == null ? 0 : beans.size();
        try {
            if (beans != null && beans.size() > 0) {
                // When the latest page is empty, mLimitId keeps its previous value.
                mLimitId = beans.get(0).getLimitId();//第一条做为分页依据
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turns a null limit id into an empty string so the next request never sends null.
        if (TextUtils.isEmpty(mLimitId)) {
            mLimitId = "";
        }
        if (refreshData) {
            //刷新，替换数据
            listAdapter.setNewData(beans);
        } else {
            if (size > 0) {
                listAdapter.addData(beans);
            }
        }
        // Passing refreshData hides the end footer when a refresh returns less than a full page.
        if (size < mPageSize) {
            //第一页如果不够一页就不显示没有更多数据布局
            listAdapter.loadMoreEnd(refreshData);
        } else {
            listAdapter.loadMoreComplete();
        }

    }

    /**
     * Only an empty box is rejected with a toast; text of only spaces is still submitted.
     */
    private void checkSubmit() {
        String content = edt_search_send.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            VwUtils.hideKeyboard(edt_search_send);
            submit(content);
        } else {
            showToast("请多写一点吧");
        }
    }

    private void submit(String content) {
        this.content = content;
        refresh();
    }

    private void showEmpty() {
        // The empty view shows while the refreshed list holds no row.
        if (listAdapter.getData().size() == 0) {
            findViewById(R.id.empty_search).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_list).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_search).setVisibility(View.GONE);
            findViewById(R.id.rv_list).setVisibility(View.VISIBLE);
        }
    }
}

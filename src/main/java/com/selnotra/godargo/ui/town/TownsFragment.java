/*
 * Shows one channel's feed: a banner carousel above a list that refreshes on swipe and loads
 * further pages at the end. newInstance supplies the channel id, style and type. onActivityCreated
 * sets up the banner, picks the layout manager, spacing and item layout from the style, then calls
 * refresh. refresh and loadMore both call Api.channelNewsList with the page number and mLimitId,
 * and setData puts the results into the adapter and records the next anchor. When a news row is
 * opened, its position is kept so that onResume can copy the counts left in NewsH5Activity's
 * static fields back onto that row.
 */
package com.selnotra.godargo.ui.town;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseHomeFragment;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.TownBannerBean;
import com.selnotra.godargo.bean.TownListBean;
import com.selnotra.godargo.bean.wrap.WrapTownChannel;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.town.adapter.TownListAdapter;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CropDetailActivity;
import com.selnotra.godargo.ui.town.ui.GoodsDetailActivity;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.GridSpacingItemDecoration;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.MyItemDecoration;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;
import com.selnotra.godargo.utils.VwUtils;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class TownsFragment extends BaseHomeFragment {
    private String mChannelId;
    private String mStyle;
    private String mType;
    private XBanner mBannerNet;
    View rootView;
    private RecyclerView mRecyclerView;
    /**
     * Banner captions, index-aligned with townBannerBeans and rebuilt on each successful refresh.
     */
    private List<String> townBannerTitles = new ArrayList<>();
    private List<TownBannerBean> townBannerBeans = new ArrayList<TownBannerBean>();
    private List<TownListBean> beans = new ArrayList<>();
    private TownListAdapter listAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page number, starting at 1. refresh resets it to 1, and loadMore increments it before each
     * request and decrements it when the request fails.
     */
    private int mPage = 1;
    private int mPageSize = 20;
    /**
     * Limit id of the first item of the most recent non-empty batch, sent with every load-more
     * request. It is the empty string after a refresh starts or when an item has none.
     */
    private String mLimitId = "";
    /**
     * Position of the news row last opened from this list, or -1. onResume reads it and then
     * resets it.
     */
    private int mPosition = -1;

    /**
     * The bundle keys "param1", "param2" and "mParam3" must match the keys read back in onCreate.
     */
    public static TownsFragment newInstance(String channelId, String style, String type) {
        TownsFragment fragment = new TownsFragment();
        Bundle args = new Bundle();
        args.putString("param1", channelId);
        args.putString("param2", style);
        args.putString("mParam3", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null. A null style fails every equals check in
        // initAdapter, so it gets the single-column list, the w spacing and list_item_town.
        if (getArguments() != null) {
            mChannelId = getArguments().getString("param1");
            mStyle = getArguments().getString("param2");
            mType = getArguments().getString("mParam3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_town_news, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view still attached to an old container is detached first, because a view can
        // have only one parent.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: refresh calls listAdapter and its success handler uses mBannerNet, so
        // both must be set up before it runs.
        initBanner();
        initAdapter();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay restarts on every resume and is stopped again in onStop.
        if (mBannerNet != null) {
            mBannerNet.startAutoPlay();
        }

        // Sync happens only when NewsH5Activity has all four static values set and a news row was
        // opened from this list.
        if (!TextUtils.isEmpty(NewsH5Activity.newsid) && !TextUtils.isEmpty(NewsH5Activity.channelId)
                && !TextUtils.isEmpty(NewsH5Activity.style) && !TextUtils.isEmpty(NewsH5Activity.type)
                && listAdapter != null && mPosition != -1) {
            try {
                TownListBean townListBean = listAdapter.getItem(mPosition);
                // The row at mPosition must still hold the same news id, so counts are never
                // copied onto a different item that now occupies that position.
                if (townListBean != null && !TextUtils.isEmpty(townListBean.getNewsid()) && NewsH5Activity.newsid.equals(townListBean.getNewsid())) {
                    listAdapter.getItem(mPosition).setViews(NewsH5Activity.views);
                    listAdapter.getItem(mPosition).setComments(NewsH5Activity.comments);
                    listAdapter.getItem(mPosition).setSharings(NewsH5Activity.sharings);
                    listAdapter.getItem(mPosition).setCollections(NewsH5Activity.collections);
                    listAdapter.getItem(mPosition).setLikeCount(NewsH5Activity.likeCount);
                    // Redraws only the changed row instead of the whole list.
                    listAdapter.notifyItemChanged(mPosition);
                }
            } catch (Exception e) {
                // Any failure during the sync is only logged, and the row keeps its old counts.
                e.printStackTrace();
            }
        }
        // Reset on every resume, so a later resume does not apply the same counts again.
        mPosition = -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBannerNet != null) {
            // Stops the carousel while the fragment is not visible.
            mBannerNet.stopAutoPlay();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    private void initBanner() {
        mBannerNet = getView().findViewById(R.id.xbanner);
        // Binds each banner slide. model is one of the TownBannerBean objects passed to setData in
        // refresh.
        mBannerNet.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                final TownBannerBean townBannerBean = (TownBannerBean) model;
                final String cover = townBannerBean.getCover();
                final ImageView imageView = (ImageView) view;
                // Glide.with(this fragment) ties the image load to this fragment's lifecycle.
                Glide.with(TownsFragment.this).load(cover).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap loads the cover into the slide again before navigating.
                        Glide.with(TownsFragment.this).load(cover).into(imageView);
                        // A jump URL takes precedence over a news id. With neither set, the tap
                        // does nothing beyond the image load.
                        if (!TextUtils.isEmpty(townBannerBean.getJumpurl())) {
                            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                            intent.putExtra("jumpUrl", townBannerBean.getJumpurl());
                            intent.putExtra("ptitle", townBannerBean.getName());
                            intent.putExtra("pcontent", townBannerBean.getSname());
                            intent.putExtra("pcover", townBannerBean.getCover());
                            startActivity(intent);
                        } else  if (!TextUtils.isEmpty(townBannerBean.getNewsid())) {
                            Intent intent = new Intent(getActivity(), NewsH5Activity.class);
                            intent.putExtra("newsid", townBannerBean.getNewsid());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    private void initAdapter() {
        mSwipeRefreshLayout = getView().findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The spinner is shown up front because refresh runs right after this. Both its success
        // and failure handlers turn it off.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecyclerView = getView().findViewById(R.id.rv_list);
        // Spacing values from VwUtils.getSW. w is used for grid gaps and most row gaps, and wh for
        // the gap between case rows.
        int w = VwUtils.getSW(getActivity(), 6);
        int wh = VwUtils.getSW(getActivity(), 1);
        // The goods style gets a two-column grid. Every other style, including null, gets a
        // single-column list.
        if (TownChannelType.CHANNEL_GOODS.equals(mStyle)) {
            // Because rootView is cached, this RecyclerView can already carry a decoration and
            // click listener from an earlier view creation. Checking the count prevents adding
            // them twice, which would double the gaps and run each tap twice.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                // The 2 matches the two-column span of the GridLayoutManager set below.
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, w, false));
                mRecyclerView
                        .addOnItemTouchListener(new OnItemClickListener() {
                            @Override
                            public void onSimpleItemClick(
                                    BaseQuickAdapter adapter, View view,
                                    int position) {
                                TownListBean townListBean = (TownListBean) adapter.getItem(position);
                                jumpNewsH5(townListBean, position);
                            }
                        });
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            // Starts with null data, so the list is empty until refresh fills it.
            listAdapter = new TownListAdapter(R.layout.list_item_town, null, mStyle, 0, getActivity());
        } else {
            if (mRecyclerView.getItemDecorationCount() == 0) {
                // Case rows are separated by the smaller wh gap. All other list styles use w.
                if (TownChannelType.CHANNEL_CASES.equals(mStyle)) {
                    mRecyclerView.addItemDecoration(new MyItemDecoration(0, 0, 0, wh));
                } else {
                    mRecyclerView.addItemDecoration(new MyItemDecoration(0, 0, 0, w));
                }
                mRecyclerView
                        .addOnItemTouchListener(new OnItemClickListener() {
                            @Override
                            public void onSimpleItemClick(
                                    BaseQuickAdapter adapter, View view,
                                    int position) {
                                TownListBean townListBean = (TownListBean) adapter.getItem(position);
                                jumpNewsH5(townListBean, position);
                            }
                        });
            }
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The news style uses the item_article row layout. Cases and the remaining styles use
            // list_item_town.
            if (TownChannelType.CHANNEL_NEWS.equals(mStyle)) {
                listAdapter = new TownListAdapter(R.layout.item_article, null, mStyle, 0, getActivity());
            } else {
                listAdapter = new TownListAdapter(R.layout.list_item_town, null, mStyle, 0, getActivity());
            }
        }
        // The adapter calls this when the list is scrolled to its end. Passing mRecyclerView
        // attaches the trigger to that list.
        listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Picks a screen by the first non-empty id, checked in the order news, case, crop, product. A
     * null bean, or one with none of these ids, opens nothing.
     */
    private void jumpNewsH5(TownListBean townListBean, int position) {
        if (townListBean != null && !TextUtils.isEmpty(townListBean.getNewsid())) {
            Intent intent = new Intent(getActivity(), NewsH5Activity.class);
            intent.putExtra("newsid", townListBean.getNewsid());
            intent.putExtra("mParam1", mChannelId);
            intent.putExtra("mParam2", mStyle);
            intent.putExtra("mParam3", mType);
            // Only news rows record their position, because onResume reads counts back only from
            // NewsH5Activity.
            mPosition = position;
            startActivity(intent);
        } else if (townListBean != null && !TextUtils.isEmpty(townListBean.getCase_id())) {
            Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
            intent.putExtra("casesid", townListBean.getLimitId());
            startActivity(intent);
        } else if (townListBean != null && !TextUtils.isEmpty(townListBean.getCrops_id())) {
            Intent intent = new Intent(getActivity(), CropDetailActivity.class);
            intent.putExtra("cropsid", townListBean.getCrops_id());
            startActivity(intent);
        } else if (townListBean != null && !TextUtils.isEmpty(townListBean.getPid())) {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("pid", townListBean.getPid());
            intent.putExtra("jumpUrl", townListBean.getJumpUrl());
            intent.putExtra("ptitle", townListBean.getName());
            intent.putExtra("pcontent", townListBean.getSname());
            intent.putExtra("pcover", townListBean.getCover());
            startActivity(intent);
        }
    }

    private void refresh() {
        // Resetting to page 1 and clearing mLimitId makes this a fresh first-page request.
        mPage = 1;
        // Load-more stays off while the first page is requested, so a scroll to the end cannot
        // start loadMore against a page number being reset.
        listAdapter.setEnableLoadMore(false);
        mLimitId = "";
        // mType is passed as the final argument, after the callback.
        Api.channelNewsList(AccountHandler.checkLogin(), mChannelId,
                mPage, mPageSize, mLimitId, new ServiceCallBack<WrapTownChannel>() {
                    @Override
                    public void failed(int errCode, String message, String detail) {
                        listAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // On failure the existing rows are kept. Only an empty list switches to
                        // the white background and the coming-soon text.
                        if (listAdapter.getData().size() == 0) {
                            getView().findViewById(R.id.fl_content_bg).setBackgroundColor(Color.parseColor("#ffffff"));
                            getView().findViewById(R.id.tv_channel_coming).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void success(RespBean rb, Response<WrapTownChannel> response) {
                        // A null slides or list field from the response is treated as an empty
                        // list.
                        townBannerBeans = response.body().slides;
                        if (townBannerBeans == null) {
                            townBannerBeans = new ArrayList<TownBannerBean>();
                        }
                        townBannerTitles.clear();
                        for (int i = 0; i < townBannerBeans.size(); i++) {
                            TownBannerBean townBannerBean = townBannerBeans.get(i);
                            townBannerTitles.add(townBannerBean.getNews_title());
                        }
                        // Titles are passed with the beans in matching order, one caption per
                        // slide.
                        mBannerNet.setData(townBannerBeans, townBannerTitles);
                        // The banner is hidden entirely when a refresh returns no slides.
                        if (townBannerBeans.size() > 0) {
                            mBannerNet.setVisibility(View.VISIBLE);
                        } else {
                            mBannerNet.setVisibility(View.GONE);
                        }

                        beans = response.body().list;
                        if (beans == null) {
                            beans = new ArrayList<TownListBean>();
                        }

                        // The true flag makes setData replace all rows, even with an empty list,
                        // and record the anchor for loadMore.
                        setData(true, beans);
                        // Load-more is re-enabled only after the new rows are in place.
                        listAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // An empty first page shows a white background with the coming-soon text.
                        // Otherwise the grey background returns and the text is hidden.
                        if (listAdapter.getData().size() == 0) {
                            getView().findViewById(R.id.fl_content_bg).setBackgroundColor(Color.parseColor("#ffffff"));
                            getView().findViewById(R.id.tv_channel_coming).setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.fl_content_bg).setBackgroundColor(Color.parseColor("#efeff4"));
                            getView().findViewById(R.id.tv_channel_coming).setVisibility(View.GONE);
                        }
                    }
                }, mType);
    }

    private void loadMore() {
        // The page is raised before the request. For example, after a refresh on page 1, the first
        // loadMore asks for page 2.
        mPage++;
        Api.channelNewsList(AccountHandler.checkLogin(),
                mChannelId, mPage, mPageSize,
                mLimitId, new ServiceCallBack<WrapTownChannel>() {
                    @Override
                    public void failed(int errCode, String message, String detail) {
                        showToast(message);
                        // The failed page is asked for again on the retry.
                        mPage--;
                        // Marks the footer as failed, so the adapter can request this page again.
                        listAdapter.loadMoreFail();
                    }

                    @Override
                    public void success(RespBean rb, Response<WrapTownChannel> response) {
                        // Only the list is used. Slides in a load-more response do not change the
                        // banner.
                        beans = response.body().list;
                        if (beans == null) {
                            beans = new ArrayList<TownListBean>();
                        }
                        setData(false, beans);
                    }
                }, mType);
    }

    private void setData(boolean refresh, List<TownListBean> list) {
        // A null list counts as size 0, so it takes the same path as an empty batch.
        int size = list == null ? 0 : list.size();
        try {
            // mLimitId becomes the first item's limit id of this batch. An empty batch keeps the
            // previous value.
            if (list != null && list.size() > 0) {
                mLimitId = list.get(0).getLimitId();
            }
        } catch (Exception e) {
            // A failure while reading the limit id is only logged, and mLimitId keeps its value.
            e.printStackTrace();
        }
        // A null limit id from an item is turned into the empty string, so requests never send
        // null.
        if (TextUtils.isEmpty(mLimitId)) {
            mLimitId = "";
        }
        if (refresh) {
            listAdapter.setNewData(list);
        } else {
            // During load-more, only non-empty batches are appended.
            if (size > 0) {
                listAdapter.addData(list);
            }
        }

        if (size == 0) {
            // An empty batch ends paging. On refresh the flag is true, which in this adapter
            // library hides the end footer for an empty first page.
            listAdapter.loadMoreEnd(refresh);
        } else {
            // A non-empty batch, even one shorter than mPageSize, leaves load-more open. Paging
            // stops only when a later request returns an empty batch.
            listAdapter.loadMoreComplete();
        }
    }
}

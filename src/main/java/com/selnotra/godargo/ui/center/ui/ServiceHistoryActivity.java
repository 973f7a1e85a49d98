/*
 * Shows the user's service history as a paged list with pull-to-refresh and load-more. onCreate
 * builds the views, wires the adapter and listeners in initData, then loads page 1. requestData
 * drives both paths: a refresh asks for page 1 and replaces the rows, while load-more
 * pre-increments currentPage, appends rows and rolls the counter back if the call fails. The page
 * size is 20, and a page shorter than that ends paging.
 */
package com.selnotra.godargo.ui.center.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.isif.alibs.utils.ToastUtils;
import cn.isif.msl.MultiStateLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.ServiceBean;
import com.selnotra.godargo.bean.wrap.WrapServiceBean;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.UserServiceApi;
import com.selnotra.godargo.ui.center.adapter.ServiceHistoryAdapter;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ServiceHistoryActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title_txt;
    private RelativeLayout view_back;
    private ArrayList<ServiceBean> list = new ArrayList<>();
    private ServiceHistoryAdapter adapter;
    private RecyclerView rv_list;
    private MultiStateLayout multiStateLayout;
    private SwipeRefreshLayout refreshLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhistoryservice);
        initView();
        initData();
        requestData(true);
    }

    private void initView() {
        tv_title_txt = findViewById(R.id.tv_title_txt);
        view_back = findViewById(R.id.view_back);
        rv_list = findViewById(R.id.rv_list);
        multiStateLayout = findViewById(R.id.msl_layout);
        refreshLayout = findViewById(R.id.srl_wrap);
        tv_title_txt.setText("历史记录");
        view_back.setOnClickListener(this);
    }

    /**
     * initData must run before requestData, because requestData calls methods on the adapter
     * created here.
     */
    void initData() {
        adapter = new ServiceHistoryAdapter(R.layout.item_service_history, this);
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeColors(Color.GREEN);
        // This guard keeps a second decoration from being stacked on the RecyclerView if initData
        // runs again.
        if (rv_list.getItemDecorationCount() == 0) {
            rv_list.addItemDecoration(new MyItemDecoration(0, 0, 0, 0));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(adapter);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        //上拉加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestData(false);
            }
        }, rv_list);
        multiStateLayout.setStateListener(new MultiStateLayout.StateListener() {
            @Override
            public void onStateInflated(int state, @NonNull View view) {
                // state 2: empty view
                if (state == 2) {
                    TextView tv_fast_service = findViewById(R.id.tv_fast_service);
                    tv_fast_service.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStateChanged(int state) {

            }
        });

    }

    /**
     * Page number of the last load. It is reset to 1 by a successful refresh, raised by each
     * load-more before its request and lowered again if that request fails.
     */
    int currentPage = 1;

    void requestData(final boolean refresh) {
        if (refresh) {
            // Load-more is switched off here so that a load-more cannot start while page 1 is
            // being fetched.
            adapter.setEnableLoadMore(false);
        }
        String id;
        if (list != null && list.size() > 0) {
            id = list.get(0).id;
        }
        // Example: with currentPage at 3, a load-more asks for page 4. If that fails, currentPage
        // returns to 3, so the next attempt asks for page 4 again.
        UserServiceApi.myServiceList(AccountHandler.getUserId(),  refresh ?  1 : ++currentPage, 20, "2", new ServiceCallBack<WrapServiceBean>() {
            @Override
            public void failed(int code, String message, String detail) {
                ToastUtils.showShort(message);
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                } else {
                    currentPage--;
                }
                adapter.loadMoreFail();
                // A failed load-more keeps the rows and offers the retry in its footer.
                if (refresh) {
                    multiStateLayout.setViewState(1);
                }
            }

            @Override
            public void success(RespBean root, Response<WrapServiceBean> response) {
                WrapServiceBean wrapServiceBean = response.body();
                multiStateLayout.setViewState(0);
                List<ServiceBean> list = wrapServiceBean.list;
                // On refresh, a null or empty page switches the layout to state 2 without touching
                // the adapter, so earlier rows are not cleared. Otherwise setNewData replaces all
                // rows.
                if (refresh) {
                    currentPage = 1;
                    refreshLayout.setRefreshing(false);
                    if (list == null || list.size() == 0) {
                        multiStateLayout.setViewState(2);
                    } else {
                        multiStateLayout.setViewState(0);
                        adapter.setNewData(list);
                    }
                } else if (list != null) {
                    adapter.addData(list);
                }
                if (list != null) {
                    // Example: a page of 20 rows calls loadMoreComplete, so the next scroll can
                    // request another page. A page of 7 rows calls loadMoreEnd, which marks the
                    // list as finished.
                    if (list.size() < 20) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                finish();
                break;
        }
    }
}

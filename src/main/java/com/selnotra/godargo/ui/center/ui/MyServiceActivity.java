/*
 * Shows the signed-in user's service orders as a paged list with pull-to-refresh and load-more,
 * and routes to the history, fast-service and comment screens. initView binds the title bar and
 * list views, initData wires the adapter and listeners, and requestData fetches one page of 20
 * through UserServiceApi. A refresh replaces the rows and a load-more appends them. currentPage is
 * shared between the load-more request and both callbacks, which roll it forward or back. The
 * MultiStateLayout switches between content, empty and network-error views according to each
 * result.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.isif.alibs.utils.ToastUtils;
import cn.isif.msl.MultiStateLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.ServiceBean;
import com.selnotra.godargo.bean.wrap.WrapServiceBean;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.UserServiceApi;
import com.selnotra.godargo.ui.center.adapter.ServiceAdapter;
import com.selnotra.godargo.utils.VwUtils;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.MyItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyServiceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title_txt;
    private ImageView iv_title_back;
    private RelativeLayout view_back;
    private TextView tv_title_more;
    private TextView tv_to_fast;
    private RelativeLayout view_right;
    private View view_title_line;
    private RelativeLayout rl_title_bg;
    private RecyclerView rv_list;
    private LinearLayout ll_fast_service;
    private TextView tv_fast_service;
    private MultiStateLayout multiStateLayout;

    private ArrayList<ServiceBean> list = new ArrayList<>();
    private ServiceAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myservice);

        initView();
        initData();

        requestData(true);
    }

    private void initView() {
        tv_title_txt = findViewById(R.id.tv_title_txt);
        iv_title_back = findViewById(R.id.iv_title_back);
        view_back = findViewById(R.id.view_back);
        tv_title_more = findViewById(R.id.tv_title_more);
        tv_to_fast = findViewById(R.id.tv_to_fast);

        tv_title_txt.setText("我的服务");
        tv_title_more.setText("历史");
        tv_title_more.setTextColor(getResources().getColor(R.color.text_green));
        view_right = findViewById(R.id.view_right);

        view_title_line = findViewById(R.id.view_title_line);
        rl_title_bg = findViewById(R.id.rl_title_bg);

        rv_list = findViewById(R.id.rv_list);

        refreshLayout = findViewById(R.id.srl_wrap);
        multiStateLayout = findViewById(R.id.msl_layout);

        view_back.setOnClickListener(this);
        tv_title_more.setOnClickListener(this);
        tv_to_fast.setOnClickListener(this);
    }

    private void initData() {
        adapter = new ServiceAdapter(R.layout.item_my_service, this);
        refreshLayout.setEnabled(true);
        //设置刷新时动画的颜色
        refreshLayout.setColorSchemeColors(Color.GREEN);

        // The divider is added only when the list has no decoration yet, so running this setup
        // again would not stack a second 1dp gap under each row.
        if (rv_list.getItemDecorationCount() == 0) {
            rv_list.addItemDecoration(new MyItemDecoration(0, 0, 0, VwUtils.dp2px(this, 1)));
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_list.setLayoutManager(manager);
        rv_list.setAdapter(adapter);

        rv_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                ServiceBean serviceBean = (ServiceBean) adapter.getItem(position);
                // A row opens the comment screen only when comment_status is "2" and answer_status
                // is "1"; a tap on any other row does nothing. The order id, crop name and service
                // time travel as extras.
                if ("2".equals(serviceBean.comment_status) && "1".equals(serviceBean.answer_status)) {
                    Intent intent = new Intent(MyServiceActivity.this, ServiceCommentActivity.class);
                    intent.putExtra("oid", serviceBean.oid);
                    intent.putExtra("crops_name", serviceBean.crops_name);
                    intent.putExtra("order_serve_time", serviceBean.order_serve_time);
                    startActivity(intent);
                }
            }
        });

        //设置刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });

        //设置上提加载监听
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestData(false);
            }
        }, rv_list);

        multiStateLayout.setStateListener(new MultiStateLayout.StateListener() {
            @Override
            public void onStateInflated(int state, @NonNull View view) {
                // 2: empty state
                if (state == 2) {
                    // The empty view is inflated into this activity's hierarchy, so its
                    // fast-service button can be found here. It is sent to onClick, where it
                    // shares the tv_to_fast branch.
                    findViewById(R.id.tv_fast_service).setOnClickListener(MyServiceActivity.this::onClick);
                }
            }

            @Override
            public void onStateChanged(int state) {
            }
        });
    }


    /**
     * Last page that loaded or is being loaded. A successful refresh resets it to 1, and a
     * load-more increments it before the request goes out.
     */
    int currentPage = 1;

    /**
     * With refresh true it asks for page 1 and, on success, replaces the rows; with false it asks
     * for currentPage + 1 and appends. Load-more is switched off when a refresh starts, so the
     * footer does not request a next page while page 1 is being replaced.
     */
    void requestData(boolean refresh) {
        if (refresh) {
            adapter.setEnableLoadMore(false);
        }
        String userId = AccountHandler.getUserId();
        // The page is bumped inside the argument itself: after page 1, a load-more sends 2 and
        // leaves currentPage at 2 while the request is in flight.
        UserServiceApi.myServiceList(userId, refresh ? 1 : ++currentPage, 20, "1",
                new ServiceCallBack<WrapServiceBean>() {


                    @Override
                    public void failed(int code, String message, String detail) {
                        ToastUtils.showShort(message);

                        if (refresh) {
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setEnabled(true);
                        } else {
                            // Rolls back the pre-increment so a retry asks for the same page: if
                            // page 2 fails, currentPage returns to 1 and the next load-more sends
                            // 2 again.
                            currentPage--;
                        }
                        adapter.loadMoreFail();
                        // 1: network error state, for the first page; a failed load-more keeps the
                        // rows and offers the retry in its footer.
                        if (refresh) {
                            multiStateLayout.setViewState(1);
                        }
                    }

                    @Override
                    public void success(RespBean root, Response<WrapServiceBean> data) {

                        WrapServiceBean body = data.body();
                        // 0: content state
                        multiStateLayout.setViewState(0);

                        List<ServiceBean> list = body.list;
                        if (refresh) {
                            currentPage = 1;
                            refreshLayout.setRefreshing(false);
                            if (list == null || list.size() == 0) {
                                // An empty first page hides the title-bar shortcut, because the
                                // empty view carries its own fast-service button.
                                tv_to_fast.setVisibility(View.GONE);
                                multiStateLayout.setViewState(2);
                            } else {
                                tv_to_fast.setVisibility(View.VISIBLE);
                                multiStateLayout.setViewState(0);
                                adapter.setNewData(list);
                            }
                        } else if (list != null) {
                            adapter.addData(list);
                        }

                        if (list != null) {
                            // A page shorter than the page size of 20 is taken as the last one.
                            // For example, 13 rows end load-more, while exactly 20 leave it open
                            // for another request, which may then come back short and end it.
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
            case R.id.tv_title_more:
                startActivity(new Intent(this, ServiceHistoryActivity.class));
                break;
            case R.id.tv_to_fast:
            case R.id.tv_fast_service:
                try {
                    // The analytics call is wrapped so that any exception from it does not stop
                    // the navigation below.
                    MobclickAgent.onEvent(this, "btn_myself_expert_hotline");
                } catch (Exception e) {
                }
                Intent intent = new Intent(this, FastServiceActivity.class);
                // Empty crop and case extras open the fast-service screen without a preselected
                // crop; this screen then closes.
                intent.putExtra("crop_name", "");
                intent.putExtra("crop_id", "");
                intent.putExtra("case_id", "");
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the activity comes back to the foreground, so the rows
        // match the server after returning from a screen opened here.
        requestData(true);
    }
}

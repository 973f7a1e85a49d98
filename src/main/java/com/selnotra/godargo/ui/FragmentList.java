/*
 * Base fragment for a paged list with pull-to-refresh and load-more at the bottom.
 * onActivityCreated wires the subclass adapter, the refresh listener and the state layout, then
 * asks loadData for page 1. Subclasses fetch rows in loadData and report back through
 * onResponseSuccess or onFailed, passing the same isNewData flag. A refresh replaces the rows and
 * a load-more appends them. currentPage is shared: load-more raises it, a refresh result resets it
 * and a failed load-more steps it back.
 */
package com.selnotra.godargo.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.isif.msl.MultiStateLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selnotra.godargo.BaseHomeFragment;
import com.selnotra.godargo.R;

import java.util.List;

public abstract class FragmentList<T> extends BaseHomeFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView list;
    MultiStateLayout multiStateLayout;
    BaseQuickAdapter adapter;
    int currentPage = 1;
    private TextView noDataDesInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView and reused when the fragment's view is created
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_comments, container, false);
        }
        // A cached view can still be attached to its old parent, and Android throws if a view with
        // a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    void initView() {
        if (rootView == null)
            return;
        swipeRefresh = rootView.findViewById(R.id.srl_wrap);
        list = rootView.findViewById(R.id.list);

        multiStateLayout = rootView.findViewById(R.id.msl_fragment_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);

        // getAdapter is called again on the next line, so an implementation should return the same
        // non-null adapter on each call.
        if (getAdapter() == null) {
            throw new IllegalArgumentException("you must implement getAdapter method and makesure right return it");
        }

        adapter = getAdapter();
        // Passing the RecyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this, list);
        list.setAdapter(adapter);
        // config runs after the layout manager and adapter are set, so subclass changes to the
        // RecyclerView build on them.
        config(list);


        //设置刷新
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(false);
        multiStateLayout.setStateListener(new MultiStateLayout.StateListener() {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onStateInflated(int state, @NonNull View inflatedView) {
                // Only the no-data view's text field is kept, for setNoDataDesInfo; noDataDesInfo
                // stays null until that state is first inflated.
                switch (state) {
                    case 2: // no-data state
                        noDataDesInfo = inflatedView.findViewById(R.id.tv_noData);
                        break;
                }

            }
        });
        // loading state
        multiStateLayout.setViewState(3);
        // The first load, and the load of a recreated view, requests page 1.
        loadData(true, 1);
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        loadData(true, 1);
    }


    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, and onFailed lowers it again so a retry asks for
        // the same page.
        currentPage++;
        loadData(false, currentPage);
    }

    public void onFailed(boolean isNewData, String msg) {
        if (isNewData) {
            swipeRefresh.setRefreshing(false);
            // Load-more, switched off by onRefresh, is switched on again.
            adapter.setEnableLoadMore(true);
            // The error screen replaces the list only when nothing is shown yet; a failed refresh
            // over existing rows leaves them visible.
            if (currentPage == 1 && adapter.getData().size() == 0) {
                // network error state
                multiStateLayout.setViewState(1);
            }
        } else {
            if (currentPage != 1) {    //为了防止第一页加载出错,第二页才重置为1的情况
                currentPage--;
            }
            adapter.loadMoreFail();
        }

    }


    public void onResponseSuccess(boolean isNewData, List<T> data, String msg) {
        // content state
        multiStateLayout.setViewState(0);
        if (isNewData) {
            // Resetting the page after a refresh makes the next load-more ask for page 2.
            currentPage = 1;
            swipeRefresh.setRefreshing(false);
            newData(data);
            setNoDataDesInfo(msg);
        } else {
            addData(data);
        }
    }


    void addData(List<T> t) {
        if (t == null || t.size() == 0) {
            // No more rows: the list ends here.
            adapter.loadMoreEnd();
            return;
        }
        adapter.addData(t);
        // 20 is taken as the page size: a page of 12 rows means nothing follows and load-more is
        // closed, while a full page of 20 leaves it open.
        if (t.size() < 20) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    void newData(List<T> t) {
        // An empty first page shows the no-data state and leaves the adapter's rows as they were.
        if (t == null || t.size() == 0) {
            // no-data state
            multiStateLayout.setViewState(2);
            return;
        }

        adapter.setNewData(t);
        // Uses the same 20-row rule as addData; a full page also switches load-more back on after
        // onRefresh turned it off.
        if (t.size() < 20) {
            adapter.loadMoreEnd();
        } else {
            adapter.setEnableLoadMore(true);
            adapter.loadMoreComplete();
        }
    }

    public List<T> getData() {
        return adapter.getData();
    }


    public abstract BaseQuickAdapter getAdapter();

    public abstract void loadData(boolean isNewData, int page);

    public void config(RecyclerView recyclerView) {

    }

    /**
     * Called after newData, so on an empty page the no-data view has just been inflated and shows
     * msg; before that view exists the message is dropped.
     */
    private void setNoDataDesInfo(String info) {
        if (noDataDesInfo != null) {

            noDataDesInfo.setText(info);
        }

    }

}

// Stand-in for BaseQuickAdapter (com.chad.library.adapter.base): a RecyclerView adapter of one row layout bound by convert(), with a load-more footer, an empty view and child clicks.
package com.chad.library.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows are the data items, inflated from the layout id and bound by {@link #convert}. Below them a
 * footer row appears while load-more is enabled, a listener is set and there is data; binding that
 * footer (the list end coming into view) asks the listener for the next page once, until
 * loadMoreComplete (ready again), loadMoreFail (tap the footer to retry) or loadMoreEnd (no more
 * pages; the footer says so, or is gone with loadMoreEnd(true)). setNewData enables load-more again.
 * With no data and an empty view set, the list shows only the empty view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000555;

    private static final int STATUS_DEFAULT = 1, STATUS_LOADING = 2, STATUS_FAIL = 3, STATUS_END = 4;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private RequestLoadMoreListener mLoadMoreListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private boolean mLoadMoreEnable;
    private int mLoadStatus = STATUS_DEFAULT;
    private boolean mEndGone;
    private View mEmptyView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreListener != null) {
            mLoadMoreEnable = true;
        }
        mLoadStatus = STATUS_DEFAULT;
        mEndGone = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        if (start == 0) {
            notifyDataSetChanged(); // the empty view or the missing footer changes too
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    // ---- clicks ----

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoadStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    /**
     * The RecyclerView argument is ignored in this stub, unlike BaseQuickAdapter, which keeps it
     * as the adapter's RecyclerView when none is set yet; here the call does just what the
     * one-argument overload does.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener);
    }

    public void setEnableLoadMore(boolean enable) {
        updateFooter(mLoadStatus, mEndGone, enable);
    }

    public void loadMoreComplete() {
        updateFooter(STATUS_DEFAULT, false, mLoadMoreEnable);
    }

    public void loadMoreFail() {
        updateFooter(STATUS_FAIL, false, mLoadMoreEnable);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** @param gone true hides the footer instead of showing the no-more-data text */
    public void loadMoreEnd(boolean gone) {
        updateFooter(STATUS_END, gone, mLoadMoreEnable);
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        return mLoadStatus == STATUS_END && mEndGone ? 0 : 1;
    }

    private void updateFooter(int status, boolean gone, boolean enable) {
        int before = getLoadMoreViewCount();
        mLoadStatus = status;
        mEndGone = gone;
        mLoadMoreEnable = enable;
        int after = getLoadMoreViewCount();
        int footer = mData.size();
        if (before == 1 && after == 1) {
            notifyItemChanged(footer);
        } else if (before == 1) {
            notifyItemRemoved(footer);
        } else if (after == 1) {
            notifyItemInserted(footer);
        }
    }

    private void requestLoadMore() {
        mLoadStatus = STATUS_LOADING;
        // Posted: the listener may change the data, which is not allowed while the list lays out.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadMoreListener != null && mLoadStatus == STATUS_LOADING) {
                    mLoadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    // ---- RecyclerView.Adapter ----

    private boolean showsEmptyView() {
        return mEmptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return EMPTY_VIEW;
        }
        return position < mData.size() ? 0 : LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == EMPTY_VIEW) {
            view = new FrameLayout(mContext);
        } else if (viewType == LOADING_VIEW) {
            // The footer is a plain TextView with fixed texts in this stub, unlike
            // BaseQuickAdapter, whose footer is inflated from its LoadMoreView layout with a
            // progress indicator while loading.
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(Color.parseColor("#666666"));
            footer.setTextSize(14);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(40 * mContext.getResources().getDisplayMetrics().density)));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadStatus == STATUS_FAIL) {
                        updateFooter(STATUS_LOADING, false, mLoadMoreEnable);
                        requestLoadMore();
                    }
                }
            });
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        // Always a plain BaseViewHolder cast to K in this stub, unlike BaseQuickAdapter, which
        // creates an instance of the holder class K itself; with a subclass for K the cast fails
        // where the holder is used as that subclass.
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == EMPTY_VIEW) {
            FrameLayout box = (FrameLayout) holder.itemView;
            if (box.getChildCount() != 1 || box.getChildAt(0) != mEmptyView) {
                box.removeAllViews();
                if (mEmptyView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
                }
                ViewGroup.LayoutParams lp = mEmptyView.getLayoutParams();
                box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
                box.addView(mEmptyView);
            }
        } else if (type == LOADING_VIEW) {
            if (mLoadStatus == STATUS_DEFAULT) {
                requestLoadMore();
            }
            ((TextView) holder.itemView).setText(mLoadStatus == STATUS_FAIL ? "加载失败，点击重试"
                    : mLoadStatus == STATUS_END ? "没有更多数据了" : "正在加载…");
        } else {
            holder.getChildClickViewIds().clear();
            convert(holder, mData.get(position));
        }
    }

    /** In a grid the footer and the empty view take a whole line. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == EMPTY_VIEW || type == LOADING_VIEW ? grid.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
    }
}

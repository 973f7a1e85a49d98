/*
 * Lists messages read from local storage through MessageHandler, using the paging and empty-state
 * handling of FragmentList. Each load is synchronous: it reads up to 20 rows starting at the index
 * FragmentList supplies and passes them straight to onResponseSuccess. Tapping a row opens
 * NotificationDetailActivity with that message's link and row id.
 */
package com.selnotra.godargo.ui.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.UMessageBean;
import com.selnotra.godargo.local.MessageHandler;
import com.selnotra.godargo.ui.FragmentList;
import com.selnotra.godargo.ui.center.adapter.NotificationsAdapter;

import java.util.List;

/**
 * 消息ui
 */
public class NotificationFragment extends FragmentList<UMessageBean> {

    /**
     * The same key is written by newInstance and read back in onCreate.
     */
    static final String PARAM = "uid";
    String uid = null;

    public static NotificationFragment newInstance(String uid){
        NotificationFragment fragment = new NotificationFragment();
        Bundle b = new Bundle();
        b.putString(PARAM, uid);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b!=null){
            uid = b.getString(PARAM);
        }
    }

    @Override
    public void config(RecyclerView recyclerView) {
        super.config(recyclerView);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                UMessageBean bean = (UMessageBean)adapter.getItem(position);
                // The tapped message's open_url goes to the detail screen, with its row id (the DAO
                // reads _id into id), which marks it read.
                NotificationDetailActivity.startNotificationDetailActivity(getContext(), bean.open_url, bean.id);
            }
        });
    }

    @Override
    public BaseQuickAdapter getAdapter() {
        // Each list row uses the item_notification_msg layout.
        return new NotificationsAdapter(getContext(), R.layout.item_notification_msg);
    }

    @Override
    public void loadData(boolean isRefresh, int index) {
        // The page size of 20 is fixed. No network call is made, so onResponseSuccess runs before
        // loadData returns.
        List<UMessageBean> data = MessageHandler.queryLimit(getContext(), index, 20);
        onResponseSuccess(isRefresh, data, "暂无信息");
    }
}

/*
 * Lists the comments a user has made, fetched from the server through Api.myCommentList in pages
 * of 20 and shown through the paging and empty-state handling of FragmentList. Tapping a row looks
 * at the comment's type code and opens the matching detail screen with the commented object's id.
 * The uid comes from the fragment arguments set by newInstance.
 */
package com.selnotra.godargo.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CommentBean;
import com.selnotra.godargo.bean.wrap.WrapUserComments;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.FragmentList;
import com.selnotra.godargo.ui.center.adapter.UserCommentsAdapter;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CropDetailActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;

import java.util.List;

/**
 * 我评论的  fragment
 */
public class UserCommentsFragment extends FragmentList<CommentBean> {

    /**
     * The same key is written by newInstance and read back in onCreate.
     */
    static final String PARAM = "uid";
    String uid = null;

    public static UserCommentsFragment newInstance(String uid){
        UserCommentsFragment fragment = new UserCommentsFragment();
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
                CommentBean bean = (CommentBean) adapter.getItem(position);

                // Codes "10", "30" and "40" open the news, crop and case detail screens with
                // object_id under each screen's own extra key; "20" and any other code do nothing.
                switch (bean.type) {
                    case "10":
                        Intent newsIntent = new Intent(getActivity(), NewsH5Activity.class);
                        newsIntent.putExtra("newsid", bean.object_id);
                        startActivity(newsIntent);
                        break;
                    case "20":
                        break;
                    case "30":
                        Intent intent = new Intent(getActivity(), CropDetailActivity.class);
                        intent.putExtra("cropsid", bean.object_id);
                        startActivity(intent);
                        break;
                    case "40":
                        Intent caseIntent = new Intent(getActivity(), CaseDetailActivity.class);
                        caseIntent.putExtra("casesid", bean.object_id);
                        startActivity(caseIntent);
                        break;
                }
            }
        });
    }

    @Override
    public BaseQuickAdapter getAdapter() {
        // Each list row uses the item_comment_notifi layout.
        return new UserCommentsAdapter(R.layout.item_comment_notifi);
    }

    @Override
    public void loadData(final boolean isRefresh, int index) {
        // The id of the first item already shown is sent with the request, and an empty string
        // when the list is still empty, as on the first load.
        List<CommentBean> data = getData();
        String id = "";
        if(data!=null && data.size()!=0){
            id = data.get(0).id;
        }
        // Requests 20 comments for the given uid at the index FragmentList supplies; isRefresh is
        // final because both callbacks need it.
        Api.myCommentList(uid, index, 20, id, new ServiceCallBack<WrapUserComments>() {
            @Override
            public void failed(int code, String msg, String detail) {
                // The server message and the refresh flag go to onFailed, which decides how the
                // list shows the error.
                onFailed(isRefresh, msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapUserComments> response) {
                WrapUserComments wrap = response.body();
                RespBean.RspInfoBean info = respBean.getRspInfo();
                // The server's description text is passed along as the message for an empty page.
                onResponseSuccess(isRefresh, wrap.list, info.getRspDesc());
            }
        });
    }
}

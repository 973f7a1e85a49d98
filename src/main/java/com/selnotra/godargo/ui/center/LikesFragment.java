/*
 * Lists one user's likes in a paged list and opens the detail screen that matches each tapped
 * item. The uid arrives through the fragment arguments that newInstance sets and onCreate reads.
 * The overrides of config, getAdapter and loadData plug into FragmentList. Each load hands its
 * outcome back to FragmentList through onResponseSuccess or onFailed.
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
import com.selnotra.godargo.bean.LikeBean;
import com.selnotra.godargo.bean.wrap.WrapLikeBean;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.FragmentList;
import com.selnotra.godargo.ui.center.adapter.LikesAdapter;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CropDetailActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;

import java.util.List;

public class LikesFragment extends FragmentList<LikeBean> {
    static final String PARAM = "uid";
    /**
     * Stays null if the fragment was made without arguments, and is then sent to the request as
     * null.
     */
    String uid = null;

    public static LikesFragment newInstance(String uid) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        // Passing uid through the arguments bundle keeps it when the system recreates the
        // fragment, which a constructor parameter would not survive.
        args.putString(PARAM, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString(PARAM);
        }
    }

    @Override
    public void config(RecyclerView recyclerView) {
        super.config(recyclerView);
        // The touch listener is added on top of the base configuration. Each tap reads the item at
        // that position from the adapter and dispatches on its type code.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                //点赞列表发出的 10-新闻    20-视频    30-种植     40 病例
                LikeBean likeBean = (LikeBean) adapter.getItem(position);
                String object_id = likeBean.object_id;
                String type = likeBean.type;
                // Example: an item with type "30" and object_id "7" starts CropDetailActivity with
                // the extra cropsid set to "7". Type "20" and any code not listed open nothing.
                switch (type) {
                    case "10":
                        Intent intent = new Intent(getActivity(), NewsH5Activity.class);
                        intent.putExtra("newsid", object_id);
                        startActivity(intent);
                        break;
                    case "20":

                        break;
                    case "30":
                        Intent cropIntent = new Intent(getActivity(), CropDetailActivity.class);
                        cropIntent.putExtra("cropsid", object_id);
                        startActivity(cropIntent);
                        break;
                    case "40":
                        Intent caseIntent = new Intent(getActivity(), CaseDetailActivity.class);
                        caseIntent.putExtra("casesid", object_id);
                        startActivity(caseIntent);
                        break;
                }
            }
        });
    }

    @Override
    public BaseQuickAdapter getAdapter() {
        // Returns a new adapter on every call, built on the item_likes_notifi row layout.
        return new LikesAdapter(R.layout.item_likes_notifi);
    }

    @Override
    public void loadData(final boolean refresh, int page) {
        // The id of the first item currently listed is sent with the request. With an empty or
        // null list, as on the first load, the empty string is sent instead.
        List<LikeBean> data = getData();
        String _id = "";
        if (data != null && data.size() != 0) {
            _id = data.get(0).id;
        }
        // uid, the page number, the literals 20 and "50", and that first id are passed to the
        // request as they stand.
        Api.getLikeList(uid, page, 20, _id, "50", new ServiceCallBack<WrapLikeBean>() {
            @Override
            public void success(RespBean respBean, Response<WrapLikeBean> response) {
                WrapLikeBean wrap = response.body();
                RespBean.RspInfoBean rspInfo = respBean.getRspInfo();
                // The refresh flag is handed back unchanged, together with the returned list and
                // the server's description text from the response info.
                onResponseSuccess(refresh, wrap.list, rspInfo.getRspDesc());
            }

            @Override
            public void failed(int code, String msg, String originalResponse) {
                // The failure text goes back to the base class with the same refresh flag.
                onFailed(refresh,msg);
            }
        });
    }
}

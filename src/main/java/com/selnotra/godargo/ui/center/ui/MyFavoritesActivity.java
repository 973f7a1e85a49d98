/*
 * Lists a user's saved items, which may be news, cases, crops or goods, and opens the matching
 * detail screen when a row is tapped. The activity reads the uid from its intent and places a
 * MyFavoritesFragment carrying that uid in its arguments into R.id.container. The fragment builds
 * on FragmentList. It adds a bottom gap under each row, uses TownListAdapter, sends taps to
 * jumpNewsH5, and pages through Api.favoriteList at 20 items per page. onDestroy drops the
 * activity's FragmentManager reference.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.TownListBean;
import com.selnotra.godargo.bean.wrap.WrapTownChannel;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.FragmentList;
import com.selnotra.godargo.ui.town.adapter.TownListAdapter;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CropDetailActivity;
import com.selnotra.godargo.ui.town.ui.GoodsDetailActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;
import com.selnotra.godargo.utils.VwUtils;

import java.util.List;

public class MyFavoritesActivity extends BaseActivity {

    /**
     * Intent extra key for the activity; the fragment keeps the same text under its own PARAM
     * constant for its arguments.
     */
    public static final String TAG_PARAM = "uid";

    TextView title;
    ImageView backButton;

    FragmentManager fragmentManager;
    String uid;

    public static void startMyFavoritesActivity(Context context, @NonNull String uid) {
        Intent intent = new Intent(context, MyFavoritesActivity.class);
        intent.putExtra(TAG_PARAM, uid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);

        backButton = findViewById(R.id.iv_back_button);
        title = findViewById(R.id.tv_title);

        title.setText("我的收藏");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
        uid = getIntent().getStringExtra(TAG_PARAM);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A single favorites fragment fills the container, built with the uid taken from the
        // launch intent.
        ft.replace(R.id.container, MyFavoritesFragment.newInstance(uid));
        ft.commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown; in this class the field is read only inside onCreate.
        fragmentManager = null;
    }

    public static class MyFavoritesFragment extends FragmentList<TownListBean> {

        static final String PARAM = "uid";

        /**
         * Set from the arguments in onCreate and left null when none were given.
         */
        String uid = null;

        public static MyFavoritesFragment newInstance(String uid) {
            MyFavoritesFragment fragment = new MyFavoritesFragment();
            Bundle args = new Bundle();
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
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Adds a 9dp gap below each row, converted to pixels for the screen density by
                    // VwUtils.dp2px, and no offset on the other sides.
                    outRect.set(0, 0, 0, VwUtils.dp2px(getContext(), 9));
                }
            });
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The row's TownListBean is passed on; when it is null, jumpNewsH5 does
                    // nothing.
                    TownListBean townListBean = (TownListBean) adapter.getItem(position);
                    jumpNewsH5(townListBean, position);
                }
            });
        }

        /**
         * The ids are tested in a fixed order: newsid, case_id, crops_id, then pid, and the first
         * non-empty one decides the screen. For example, an item with both a newsid and a pid
         * opens NewsH5Activity. A null item, or one with all four empty, opens nothing.
         */
        private void jumpNewsH5(TownListBean data, int refreshPos) {
            if (data != null && !TextUtils.isEmpty(data.getNewsid())) {
                Intent intent = new Intent(getActivity(), NewsH5Activity.class);
                intent.putExtra("newsid", data.getNewsid());
                startActivity(intent);
            } else if (data != null && !TextUtils.isEmpty(data.getCase_id())) {
                Intent casesIntent = new Intent(getActivity(), CaseDetailActivity.class);
                // The value sent under "casesid" comes from getLimitId(), while the branch itself
                // is chosen by a non-empty getCase_id().
                casesIntent.putExtra("casesid", data.getLimitId());
                startActivity(casesIntent);
            } else if (data != null && !TextUtils.isEmpty(data.getCrops_id())) {
                Intent cropIntent = new Intent(getActivity(), CropDetailActivity.class);
                cropIntent.putExtra("cropsid", data.getCrops_id());
                startActivity(cropIntent);
            } else if (data != null && !TextUtils.isEmpty(data.getPid())) {
                // The goods screen receives the pid together with the jump URL, name, sname and
                // cover as separate extras.
                Intent goodsIntent = new Intent(getActivity(), GoodsDetailActivity.class);
                goodsIntent.putExtra("pid", data.getPid());
                goodsIntent.putExtra("jumpUrl", data.getJumpUrl());
                goodsIntent.putExtra("ptitle", data.getName());
                goodsIntent.putExtra("pcontent", data.getSname());
                goodsIntent.putExtra("pcover", data.getCover());
                startActivity(goodsIntent);
            }
        }

        @Override
        public BaseQuickAdapter getAdapter() {
            // Rows use the list_item_town layout, and the hosting activity is passed to the
            // adapter.
            return new TownListAdapter(R.layout.list_item_town, null, null, 1, getActivity());
        }

        @Override
        public void loadData(final boolean refresh, int page) {

            List<TownListBean> dataList = getData();
            // lastid is "" on a refresh or when nothing is loaded yet; otherwise it is the first
            // item's getLimitId(). For example, refresh=false with items [x9, x4] sends "x9",
            // while refresh=true sends "".
            String lastid = (refresh || dataList == null || dataList.size() == 0) ? "" : dataList.get(0).getLimitId();
            Api.favoriteList(uid, page, 20, lastid, new ServiceCallBack<WrapTownChannel>() {
                @Override
                public void failed(int errno, String error, String errmsg) {
                    onFailed(refresh, error);
                }

                @Override
                public void success(RespBean resp, Response<WrapTownChannel> response) {

                    WrapTownChannel wrapFavorites = response.body();

                    RespBean.RspInfoBean rspInfoBean = resp.getRspInfo();
                    // The message handed to FragmentList is the local no_favorites string rather
                    // than the server's response description.
                    onResponseSuccess(refresh, wrapFavorites.list, getString(R.string.no_favorites));
                    List<TownListBean> dataList = wrapFavorites.list;
                }
            });
        }
    }


}

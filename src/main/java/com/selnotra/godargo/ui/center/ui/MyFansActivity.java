/*
 * Shows a paged list of the users who follow a given uid. The activity sets up the title bar and
 * places a MyFansFragment, built from the uid in the launch intent, into R.id.container. The
 * fragment relies on FragmentList for the list mechanics. It supplies the adapter, a tap handler
 * that opens PathologyActivity for the tapped user, and loadData. loadData requests 20 items per
 * page and reports the result to onResponseSuccess or onFailed together with the refresh flag.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.UserBean;
import com.selnotra.godargo.bean.wrap.WrapFans;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.FragmentList;
import com.selnotra.godargo.ui.center.adapter.MyFansAdapter;

import java.util.List;

public class MyFansActivity extends BaseActivity {

    /**
     * Intent extra key for the activity; the fragment uses its own PARAM key with the same text
     * for its arguments.
     */
    public static final String TAG_PARAM = "uid";

    TextView title;
    ImageView backButton;

    FragmentManager fragmentManager;
    String uid;

    public static void startMyFansActivity(Context context, @NonNull String uid) {
        Intent intent = new Intent(context, MyFansActivity.class);
        intent.putExtra(TAG_PARAM, uid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        backButton = findViewById(R.id.iv_back_button);
        title = findViewById(R.id.tv_title);

        title.setText("我的粉丝");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
        uid = getIntent().getStringExtra(TAG_PARAM);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace leaves a single fans fragment in the container, built from the intent's uid.
        ft.replace(R.id.container, MyFansFragment.newInstance(uid));
        ft.commit();
    }

    public static class MyFansFragment extends FragmentList<UserBean> {

        static final String PARAM = "uid";

        String uid = null;

        /**
         * Passing uid through setArguments lets it survive when Android recreates the fragment
         * with its saved arguments.
         */
        public static MyFansFragment newInstance(String uid) {
            MyFansFragment fragment = new MyFansFragment();
            Bundle args = new Bundle();
            args.putString(PARAM, uid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // uid stays null when no arguments were set, and is then sent to Api.fansList as null.
            if (getArguments() != null) {
                uid = getArguments().getString(PARAM);
            }
        }

        @Override
        public void config(RecyclerView recyclerView) {
            // The base setup runs first, and the tap listener is added on top of it.
            super.config(recyclerView);

            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The tapped row's UserBean supplies the uid of the profile that
                    // PathologyActivity opens.
                    UserBean userBean = (UserBean) adapter.getItem(position);
                    PathologyActivity.startPathologyActivity(getContext(), userBean.uid);
                }
            });
        }

        @Override
        public BaseQuickAdapter getAdapter() {
            MyFansAdapter adapter = new MyFansAdapter(R.layout.fans_layout_item);

            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {


                }
            });
            return adapter;
        }

        @Override
        public void loadData(final boolean refresh, int page) {

            List<UserBean> dataList = getData();
            // The first loaded user's uid is sent as lastid, or "" when the list is null or empty.
            // For example, a list [u7, u3] gives "u7". The refresh flag does not affect this
            // choice.
            String lastid = (dataList == null || dataList.size() == 0) ? "" : dataList.get(0).uid;
            Api.fansList(uid, page, 20, lastid, new ServiceCallBack<WrapFans>() {
                @Override
                public void failed(int errno, String error, String errmsg) {
                    onFailed(refresh, error);
                }

                @Override
                public void success(RespBean resp, Response<WrapFans> response) {

                    WrapFans wrapFans = response.body();

                    RespBean.RspInfoBean rspInfoBean = resp.getRspInfo();
                    // The body's list goes to FragmentList along with the refresh flag, and the
                    // server's response description is passed as the message argument.
                    onResponseSuccess(refresh, wrapFans.list, rspInfoBean.getRspDesc());
                }
            });
        }
    }


}

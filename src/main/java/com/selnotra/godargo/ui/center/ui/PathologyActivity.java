/*
 * Shows a user's disease diagnosis cases as a paged list, with the user's name and round avatar in
 * the header. onCreate reads the user id from the intent, initView wires the list, refresh and
 * load-more, and requestData fetches pages of 20 through Api.myCaseList. The field list keeps the
 * rows of the last refresh, and the case id of its first row is sent with each load-more.
 * currentPage is rolled forward before a load-more and back after a failure.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.isif.alibs.utils.ToastUtils;
import cn.isif.msl.MultiStateLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.PathologyBean;
import com.selnotra.godargo.bean.UserBean;
import com.selnotra.godargo.bean.wrap.WrapMyPathologyBean;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.center.adapter.PathologyAdapter;
import com.selnotra.godargo.utils.VwUtils;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PathologyActivity extends BaseActivity implements View.OnClickListener {
    ImageView userAvatar;
    TextView userName;
    ImageView messageIcon;
    ImageView backButton;
    RecyclerView pathologyList;
    MultiStateLayout multiStateLayout;
    PathologyAdapter pathologyAdapter;
    SwipeRefreshLayout refreshLayout;
    String uId;
    UserBean userInfo;

    /**
     * Puts the user id under "uId", the key onCreate reads.
     */
    public static void startPathologyActivity(Context context,String uId){
        Intent intent=new Intent(context,PathologyActivity.class);
        intent.putExtra("uId",uId);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology);
        uId=getIntent().getStringExtra("uId");
        initView();
        requestData(true);
    }

    void initView(){
        multiStateLayout=findViewById(R.id.msl_layout);
        userAvatar=findViewById(R.id.iv_user_image);
        userName=findViewById(R.id.tv_user_name);
        messageIcon=findViewById(R.id.iv_message_icon);
        backButton=findViewById(R.id.iv_back_button);
        pathologyList=findViewById(R.id.rv_pathology_list);


        // The message icon is hidden and the back button shown; the back button is the only view
        // routed to onClick.
        messageIcon.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);


        pathologyAdapter = new PathologyAdapter(R.layout.pathology_item_list, uId,this);
        refreshLayout = findViewById(R.id.swipe_layout);
        refreshLayout.setEnabled(true);
        //设置刷新时动画的颜色
        refreshLayout.setColorSchemeColors(Color.GREEN);

        if (pathologyList.getItemDecorationCount() == 0) {
            // The 20dp bottom gap is added only when the list has no decoration yet.
            pathologyList.addItemDecoration(new MyItemDecoration(0, 0, 0, VwUtils.dp2px(this, 20)));
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        pathologyList.setLayoutManager(manager);
        pathologyList.setAdapter(pathologyAdapter);

        //设置刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });

        //设置上提加载监听
        pathologyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestData(false);
            }
        }, pathologyList);

        multiStateLayout.setStateListener(new MultiStateLayout.StateListener() {
            @Override
            public void onStateInflated(int viewState, @NonNull View view) {
                // 2: empty state
                if (viewState == 2) {
                    // Replaces the empty view's placeholder text with a prompt to run a photo
                    // diagnosis.
                    TextView textView = view.findViewById(R.id.tv_noData);
                    textView.setText("您还未进行过病害诊断，赶快拍照识别吧~");
                }
            }

            @Override
            public void onStateChanged(int viewState) {
            }
        });
    }




    /**
     * Page last loaded or in flight; a successful refresh resets it to 1.
     */
    int currentPage = 1;
    List<PathologyBean> list=new ArrayList<>();


    /**
     * With refresh true it asks for page 1 with an empty case id and replaces the rows; with false
     * it asks for currentPage + 1 and appends. For example, after a refresh whose first row has
     * case_id X, a load-more sends page 2 with X.
     */
    void requestData(boolean refresh) {
        if (refresh) {
            pathologyAdapter.setEnableLoadMore(false);
        }
        // The case id comes from the first item of the field list, the rows of the last refresh. It
        // stays empty while that list is empty.
        String caseId="";
        if (list!=null&&list.size()>0) {
            caseId=list.get(0).case_id;
        }
        // 3: loading state, for the first page; a load-more keeps the rows on screen.
        if (refresh) {
            multiStateLayout.setViewState(3);
        }
        // The page counter is pre-incremented inside the call, so currentPage already holds the
        // requested page while the request is in flight.
        Api.myCaseList(uId,refresh ? 1 : ++currentPage, 20, refresh?"":caseId,new ServiceCallBack<WrapMyPathologyBean>() {
            @Override
            public void failed(int code, String msg, String detail) {
                ToastUtils.showShort(msg);

                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                } else {
                    // Undoes the pre-increment so the retry from the footer asks for the same page
                    // again.
                    currentPage--;
                }
                pathologyAdapter.loadMoreFail();
                // 1: network error state, for the first page; a failed load-more keeps the rows
                // and offers the retry in its footer.
                if (refresh) {
                    multiStateLayout.setViewState(1);
                }
            }

            @Override
            public void success(RespBean rb, Response<WrapMyPathologyBean> data) {

                WrapMyPathologyBean body = data.body();
                // 0: content state
                multiStateLayout.setViewState(0);
                // userInfo is stored on every success, but the header is redrawn only for page 1.
                userInfo=body.userInfo;
                if(refresh){
                    refreshUserInfo();
                }

                // This local list shadows the field; a refresh keeps it in the field for the case id.
                List<PathologyBean> list = body.list;
                if (refresh) {
                    currentPage = 1;
                    // A refreshed list, even a null or empty one, replaces the field. The next
                    // load-more then reads its case id from that list, or sends an empty one.
                    PathologyActivity.this.list = list;
                    refreshLayout.setRefreshing(false);
                    if (list == null || list.size() == 0) {
                        multiStateLayout.setViewState(2);
                    } else {
                        multiStateLayout.setViewState(0);
                        pathologyAdapter.setNewData(list);
                    }
                } else if (list != null) {
                    pathologyAdapter.addData(list);
                }

                if (list != null) {
                    // Fewer than 20 rows mark the last page and end load-more; a full page of 20
                    // keeps the footer ready for another request.
                    if (list.size() < 20) {
                        pathologyAdapter.loadMoreEnd();
                    } else {
                        pathologyAdapter.loadMoreComplete();
                    }
                }


            }
        });
    }

    /**
     * Draws the header from userInfo, so it expects success to have set that field first. Glide
     * shows the default avatar while loading and when loading fails, and crops the image round.
     */
    void refreshUserInfo(){
        userName.setText(userInfo.nickname);
        GlideApp.with(this)
                .load(userInfo.avatar)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(new GlideCircleTransform(this))
                .into(userAvatar);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads page 1, which also redraws the header.
        requestData(true);
    }
}

/*
 * Shows one parent comment in a header and, below it, a paged list of its replies fetched with
 * Api.commentList for the same parentid, object and type. The header's content and author arrive
 * as intent extras. Tapping a reply's text or reply button opens CommentEditActivity, and tapping
 * its like count toggles a like through Api.likes; both go through LoginActivity first when
 * AccountHandler.checkLogin() returns null. mPosition and commentBean remember the tapped reply,
 * so onActivityResult can resume the action after login (7002 like, 7003 reply). A sent reply
 * (8801) reloads from page one. refresh resets the paging fields mPage and mLimitId, and setData
 * advances them.
 */
package com.selnotra.godargo.ui.town.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CommentBean;
import com.selnotra.godargo.bean.wrap.WrapComment;
import com.selnotra.godargo.bean.wrap.WrapUserComments;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.center.ui.LoginActivity;
import com.selnotra.godargo.ui.town.adapter.CommentListAdapter;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.MyItemDecoration;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.VwUtils;

import java.util.ArrayList;
import java.util.List;

//回复列表
public class CommentListActivity extends BaseActivity {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private CommentListAdapter listAdapter;
    /**
     * The reply last tapped. It is kept across the login round trip so onActivityResult can act on
     * the same item.
     */
    private CommentBean commentBean;
    /**
     * Replaced by each response's list, so it holds only the most recently fetched page, not the
     * whole list.
     */
    private List<CommentBean> beans = new ArrayList<>();
    /**
     * -1 until a reply is tapped. While it is -1, a like response never updates a row.
     */
    private int mPosition = -1;
    String comment_time="";
    String comment_content="";
    String object_id="";
    String object_name="";
    String type="";
    String parentid="";
    String like_num="";
    String user_avatar="";
    String comment_id="";
    String user_name="";
    String uid="";
    private ImageView user_head;
    private TextView tv_comment_user_name;
    private TextView tv_comment_title;
    private TextView tv_comment_time;
    private TextView tv_comment_like_count;
    private TextView tv_comment_sum;
    private TextView tv_reply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initTitleBar();
        object_id=getIntent().getStringExtra("object_id");
        object_name=getIntent().getStringExtra("object_name");
        type=getIntent().getStringExtra("type");
        comment_time=getIntent().getStringExtra("comment_time");
        comment_content=getIntent().getStringExtra("comment_content");
        parentid=getIntent().getStringExtra("parentid");
        like_num=getIntent().getStringExtra("like_num");
        user_avatar=getIntent().getStringExtra("user_avatar");
        comment_id=getIntent().getStringExtra("comment_id");
        user_name=getIntent().getStringExtra("user_name");
        uid=getIntent().getStringExtra("uid");
        initView();
        initAdapter();
        refresh();
    }


    private void initView(){
        user_head=findViewById(R.id.img_comment_user_head);
        tv_comment_user_name=findViewById(R.id.tv_comment_user_name);
        tv_comment_title=findViewById(R.id.tv_comment_title);
        tv_comment_time=findViewById(R.id.tv_comment_time);
        tv_comment_like_count=findViewById(R.id.tv_comment_like_count);
        tv_comment_sum=findViewById(R.id.tv_comment_sum);
        // The like count is hidden for the header comment, even though its text is still set from
        // like_num below.
        tv_comment_like_count.setVisibility(View.GONE);
        tv_reply=findViewById(R.id.tv_reply);
        GlideApp.with(this).load(user_avatar).into(user_head);
        tv_comment_user_name.setText(user_name);
        tv_comment_title.setText(comment_content);
        // The formatted time is followed by a " · " separator.
        tv_comment_time.setText(VwUtils.getViewTimeText(comment_time)+ " · ");
        tv_comment_like_count.setText(like_num);
        // A reply to the header comment itself. The recipient is the header author and
        // to_commentid is the header's comment_id, while level and to_comment are sent empty.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentListActivity.this, CommentEditActivity.class);
                intent.putExtra("comment_to_uid", uid);
                intent.putExtra("comment_type", type);
                intent.putExtra("comment_object_name", object_name);
                intent.putExtra("comment_object_id", object_id);
                intent.putExtra("comment_parentid", parentid);
                intent.putExtra("comment_level", "");
                intent.putExtra("to_comment", "");
                intent.putExtra("to_commentid", comment_id);
                startActivityForResult(intent, 8801);
                overridePendingTransition(R.anim.push_bottom_in, 0);
            }
        });
    }
    private void initAdapter() {
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Shows the spinner for the first load that onCreate starts right after this method.
        mSwipeRefreshLayout.setRefreshing(true);
        //列表
        mRecyclerView =  findViewById(R.id.rv_list);
        // Decoration and touch listener are added only while the list has no decoration, so a
        // second call would not stack another listener.
        if(mRecyclerView.getItemDecorationCount()==0){
            mRecyclerView.addItemDecoration(new MyItemDecoration(0, 0, 0, 0));

            mRecyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The text and the reply button both start a reply to that item. The position
                    // and bean are saved before the login check so the action can resume
                    // afterwards.
                    if(view.getId()== R.id.tv_comment_title ||view.getId()== R.id.tv_reply){
                        //评论信息传递：comment_to_uid comment_type comment_object_name comment_object_id comment_parentid comment_level
                        mPosition = position;
                        commentBean = (CommentBean) adapter.getData().get(position);
                        if(AccountHandler.checkLogin()==null){
                            LoginActivity.startLoginActivity(CommentListActivity.this,7003);
                        }else{
                            toCommentEdit(commentBean);
                        }
                    }else if(view.getId()== R.id.tv_comment_like_count){
                        //点赞

                        mPosition = position;
                        commentBean = (CommentBean) adapter.getData().get(position);
                        if(AccountHandler.checkLogin()==null){
                            // Request code 7002 tells onActivityResult to repeat the like with the
                            // saved commentBean once login succeeds.
                            LoginActivity.startLoginActivity(CommentListActivity.this,7002);
                        }else{
                            toLike(commentBean);
                        }
                    }
                }
            });
        }

        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        listAdapter = new CommentListAdapter(R.layout.list_item_comment);
        // The listener is bound to mRecyclerView and calls loadMore for the next page when the
        // list reaches its end.
        listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(listAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as a cancelled login or editor, change nothing.
        if(resultCode==RESULT_OK){
            if(requestCode==7002){
                toLike(commentBean);
            }else if(requestCode==7003){
                toCommentEdit(commentBean);
            }else if(requestCode==8801) {//刷新数据
                refresh();
            }

        }
    }
    /**
     * The recipient, type, level, content and id come from the tapped reply. Object and parentid
     * stay those of this page, so the new reply joins the same thread.
     */
    private void toCommentEdit(CommentBean mBean){
        Intent intent = new Intent(this, CommentEditActivity.class);
        intent.putExtra("comment_to_uid", mBean.uid);
        intent.putExtra("comment_type", mBean.type);//object 类型
        intent.putExtra("comment_object_name", object_name);
        intent.putExtra("comment_object_id", object_id);
        intent.putExtra("comment_parentid", parentid);
        intent.putExtra("comment_level", mBean.level);
        intent.putExtra("to_comment", mBean.content);
        intent.putExtra("to_commentid", mBean.id);
        startActivityForResult(intent, 8801);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }
    /**
     * Sends code "2" when isLike is "1" and "1" otherwise, including when isLike is null. A null
     * bean, possible if nothing was saved, sends nothing.
     */
    private void toLike(CommentBean mBean){
        if(mBean==null)return;
        String code = "1";
        if("1".equals(mBean.isLike)){
            code = "2";
        }
        Api.likes(AccountHandler.checkLogin(), "50", mBean.id,mBean.content,code, new ServiceCallBack<WrapComment>() {

            @Override
            public void failed(int tag, String errMsg, String errInfo) {
                showToast(errMsg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapComment> response) {
                try {
                    showToast(respBean.getRspInfo().getRspDesc());
                    // The row is changed only when the returned object_id equals the id of the
                    // item now at mPosition, so a list reloaded meanwhile is not altered at the
                    // wrong row.
                    String object_id = response.body().getObject_id();
                    if(!TextUtils.isEmpty(object_id) && mPosition != -1){
                        CommentBean bean = listAdapter.getItem(mPosition);
                        if(object_id != null && object_id.equals(bean.id)){
                            // Example: likeCount "4" with isLike "1" becomes "3" with isLike "0".
                            // A likeCount that does not parse throws, and the catch below leaves
                            // the row unchanged after the toast.
                            int like_count = Integer.parseInt(bean.likeCount);
                            //修改点赞文案
                            if("1".equals(bean.isLike)){
                                bean.isLike = "0";
                                like_count = like_count - 1;
                                bean.likeCount = String.valueOf(like_count);
                            }else{
                                bean.isLike = "1";
                                like_count = like_count + 1;
                                bean.likeCount = String.valueOf(like_count);
                            }
                            listAdapter.notifyItemChanged(mPosition);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Starts again from page 1 with an empty limit id. Load-more is switched off during the
     * request so reaching the list end cannot start a page fetch at the same time.
     */
    private void refresh() {
        mPage = 1;
        listAdapter.setEnableLoadMore(false);
        mLimitId = "";
        Api.commentList(AccountHandler.checkLogin(),parentid,object_id,type,mPage,mPageSize,mLimitId, new ServiceCallBack<WrapUserComments>() {
            @Override
            public void failed(int tag, String errMsg, String errInfo) {
                listAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);
                //数据为空
                showEmptyList();
            }

            @Override
            public void success(RespBean respBean, Response<WrapUserComments> response) {
                // A null list in the body is treated as empty, so setData and the size checks
                // always get a list.
                beans = response.body().list;
                if(beans == null){
                    beans = new ArrayList<>();
                }
                // The reply-count label is visible only when the first page has at least one
                // reply.
                if(beans.size()>0){
                    tv_comment_sum.setVisibility(View.VISIBLE);
                }else{
                    tv_comment_sum.setVisibility(View.GONE);
                }
                setData(true,beans);
                listAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);
                //数据为空
                showEmptyList();
            }
        });
    }
    /**
     * Requests with whatever mPage and mLimitId the last setData left. On failure loadMoreFail
     * lets the adapter offer a retry, and the page number is not advanced.
     */
    private void loadMore(){
        Api.commentList(AccountHandler.checkLogin(),parentid,object_id,type,mPage,mPageSize,mLimitId, new ServiceCallBack<WrapUserComments>() {
            @Override
            public void failed(int tag, String errMsg, String errInfo) {
                showToast(errMsg);
                listAdapter.loadMoreFail();
            }

            @Override
            public void success(RespBean respBean, Response<WrapUserComments> response) {
                beans = response.body().list;
                if(beans == null){
                    beans = new ArrayList<>();
                }
                setData(false,beans);
            }
        });
    }
    /**
     * Every successful page advances mPage. For example, after refresh it is 2, so the first
     * loadMore asks for page 2.
     */
    private void setData(final boolean isRefresh,List<CommentBean> list){
        mPage++;
        final int size = list == null ? 0 : list.size();
        try {
            if(list!=null && list.size()>0){
                // mLimitId is taken from the first item of each non-empty page and kept unchanged
                // when a page is empty. A null value is normalised to "" just below.
                mLimitId = list.get(0).limitId;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(mLimitId)){
            mLimitId = "";
        }
        if (isRefresh) {
            listAdapter.setNewData(list);
        } else {
            if (size > 0) {
                listAdapter.addData(list);
            }
        }
        // A page shorter than mPageSize is treated as the last one. For example, with a page size
        // of 10, a page of 4 ends loading, while a page of 10 completes and allows another
        // request.
        if (size < mPageSize) {
            listAdapter.loadMoreEnd(isRefresh);
        } else {
            listAdapter.loadMoreComplete();
        }
    }
    /**
     * Inflates a fresh empty view on each call and hands it to the adapter. Tapping it starts a
     * reply to the header comment with the same extras as the header's reply button.
     */
    private void showEmptyList(){
        // Inflating against the list's parent with attach false gives the view that parent's
        // layout params without adding it there.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_list_empty, (ViewGroup) mRecyclerView.getParent(), false);
        listAdapter.setEmptyView(emptyView);
        //点击空白页发表评论
        View rl_empty = emptyView.findViewById(R.id.rl_empty);
        rl_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentListActivity.this, CommentEditActivity.class);
                intent.putExtra("comment_to_uid", uid);
                intent.putExtra("comment_type", type);
                intent.putExtra("comment_object_name", object_name);
                intent.putExtra("comment_object_id", object_id);
                intent.putExtra("comment_parentid", parentid);
                intent.putExtra("comment_level", "");
                intent.putExtra("to_comment", "");
                intent.putExtra("to_commentid", comment_id);
                startActivityForResult(intent, 8801);
                overridePendingTransition(R.anim.push_bottom_in, 0);
            }
        });
    }
}

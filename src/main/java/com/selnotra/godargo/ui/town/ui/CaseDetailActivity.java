/*
 * Shows one diagnosed crop case in one of two modes, chosen by whether the "casekey" extra is
 * present. With a casekey it is a fresh recognition result: diseaseDetail loads the disease info
 * and products, and createUserCase saves the case and enables sharing. Without one it is a stored
 * user case: userCaseDetail loads the case, its disease info and products, then refresh and
 * loadMore page through its comments via setData. Both paths feed setCaseDetailShow, which stores
 * the case in useCaseInfoBean, picks views by casekey and wires the collect, comment and share
 * buttons. Actions that need login start LoginActivity with a request code, and onActivityResult
 * resumes the action for that code once login succeeds.
 */
package com.selnotra.godargo.ui.town.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.isif.ifok.Params;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CommentBean;
import com.selnotra.godargo.bean.ServiceSummeryBean;
import com.selnotra.godargo.bean.TownListBean;
import com.selnotra.godargo.bean.wrap.WrapCase;
import com.selnotra.godargo.bean.wrap.WrapComment;
import com.selnotra.godargo.bean.wrap.WrapImage;
import com.selnotra.godargo.bean.wrap.WrapUserComments;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.remote.UserServiceApi;
import com.selnotra.godargo.share.MyShareActivity;
import com.selnotra.godargo.ui.BindMobileActivity;
import com.selnotra.godargo.ui.center.ui.LoginActivity;
import com.selnotra.godargo.ui.town.Image.CaseImagesActivity;
import com.selnotra.godargo.ui.town.Image.PhotoViewActivity;
import com.selnotra.godargo.ui.town.adapter.CommentListAdapter;
import com.selnotra.godargo.ui.town.adapter.Image4CaseAdapter;
import com.selnotra.godargo.ui.town.adapter.TownListAdapter;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.MyItemDecoration;
import com.selnotra.godargo.utils.ACache;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.ShowMessage;
import com.selnotra.godargo.utils.ShowProgressDialog;
import com.selnotra.godargo.utils.VwUtils;
import com.selnotra.godargo.view.ShowServiceDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited fields mPage, mPageSize and mLimitId hold the comment paging state, and lat, lng
 * and address receive the cached location; none of them is declared here. Every network callback
 * updates views directly.
 */
public class CaseDetailActivity extends BaseActivity {
    private CommentListAdapter listAdapter;
    /**
     * The comment whose like count was tapped last. It is set before the login check, so it is
     * still held if login is needed first.
     */
    private CommentBean commentBean;
    /**
     * The case currently shown, set only by setCaseDetailShow. Collecting, comment editing,
     * comment paging, the empty-view click and onActivityResult all read it.
     */
    private WrapImage.UseCaseInfoBean useCaseInfoBean;
    private TextView tv_case_user_name;
    private ImageView iv_case_user_head;
    private ImageView iv_cover_contrast;
    private Activity mActivity;
    private RecyclerView mCommnet_recyclerView;
    /**
     * The disease images of a stored case. They are set before setCaseDetailShow runs, because
     * that method shows the first one as the contrast cover and passes the list to the image
     * viewer.
     */
    private ArrayList<String> images;
    /**
     * The images of the case last passed to initDetailInfo, shown as a horizontal strip in
     * recognition mode.
     */
    private ArrayList<String> stringArrayList;
    private TextView tv_case_title;
    private TextView tv_case_msg;
    private TextView tv_apply_service;
    private TextView tv_apply_service1;
    /**
     * Chooses the screen mode: empty or null means a stored user case, and any other value means a
     * recognition result. setCaseDetailShow and initDetailInfo test it again to choose their
     * views.
     */
    private String casekey;
    private String crop_photo_url;
    private String case_id;
    private String crops_id;
    private String crops_position_id;
    private String case_name;
    private String probability;

    /**
     * Share data returned when createUserCase succeeds.
     */
    private WrapCase.ShareInfoBean shareInfo;
    /**
     * Disease info of a recognition result. showFastService and showServiceDialog read it, and it
     * stays null in user-case mode.
     */
    private WrapImage.UseCaseInfoBean diseaseInfo;

    /**
     * Adapter position of the comment last tapped, or -1 if none has been tapped yet. toLike's
     * callback updates a row only when this is set and still holds the liked comment.
     */
    private int mPosition = -1;
    private LinearLayout ll_comment;

    /**
     * Reads the intent extras and starts the requests for the chosen mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_case_detail);
        initTitleBar();
        toStartLocation();
        // initAdapter must run before either detail request, because both look up ll_comment,
        // which it finds; without it the first setVisibility call would have no view.
        initAdapter();

        // Each extra is null when the caller did not supply it.
        casekey = getIntent().getStringExtra("casekey");
        crop_photo_url = getIntent().getStringExtra("crop_photo_url");
        crops_id = getIntent().getStringExtra("crops_id");
        crops_position_id = getIntent().getStringExtra("crops_position_id");
        case_id = getIntent().getStringExtra("case_id");
        case_name = getIntent().getStringExtra("case_name");
        probability = getIntent().getStringExtra("probability");

        if (TextUtils.isEmpty(casekey)) {

            // A stored case is found by its id in "casesid". userCaseDetail returns at once if
            // this is empty, leaving the screen unfilled.
            String casesid = getIntent().getStringExtra("casesid");
            userCaseDetail(casesid);
        } else {
            diseaseDetail(casekey, crop_photo_url);
            // Runs alongside diseaseDetail as a separate request. It does nothing unless a user is
            // logged in and a case_id was passed.
            createUserCase();
        }
    }

    /**
     * Finds the comment list, attaches the click handling once, and creates the paging adapter.
     */
    private void initAdapter() {
        mCommnet_recyclerView = findViewById(R.id.rv_comment_list);
        ll_comment = findViewById(R.id.ll_comment);
        // The decoration count is zero only on the first setup, so the touch listener below is
        // added at most once per view.
        if (mCommnet_recyclerView.getItemDecorationCount() == 0) {
            mCommnet_recyclerView.addItemDecoration(new MyItemDecoration(0, 0, 0, 0));
            mCommnet_recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    CommentBean comment = (CommentBean) adapter.getData().get(position);
                    // A null result from checkLogin means no user is logged in. Code 7003 makes
                    // onActivityResult open the comment editor for the case, not the tapped
                    // comment's thread.
                    if (AccountHandler.checkLogin() == null) {
                        LoginActivity.startLoginActivity(CaseDetailActivity.this, 7003);
                    } else {
                        toCommentList(comment);
                    }
                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Tapping the title, user name or reply opens the comment's thread, and
                    // tapping the like count toggles the like. Both paths store the position for
                    // later use.
                    if (view.getId() == R.id.tv_comment_title || view.getId() == R.id.tv_comment_user_name || view.getId() == R.id.tv_reply) {
                        mPosition = position;
                        CommentBean comment = (CommentBean) adapter.getData().get(position);
                        if (AccountHandler.checkLogin() == null) {
                            LoginActivity.startLoginActivity(CaseDetailActivity.this, 7003);
                        } else {
                            toCommentList(comment);
                        }
                    } else if (view.getId() == R.id.tv_comment_like_count) {
                        mPosition = position;
                        commentBean = (CommentBean) adapter.getData().get(position);
                        if (AccountHandler.checkLogin() == null) {
                            // On login, code 7002 resumes with toCommentEdit, not with a like.
                            LoginActivity.startLoginActivity(CaseDetailActivity.this, 7002);
                        } else {
                            toLike(commentBean);
                        }
                    }
                }
            });
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mCommnet_recyclerView.setLayoutManager(linearLayoutManager);
        listAdapter = new CommentListAdapter(R.layout.list_item_comment);
        // The next page is always requested for whatever case useCaseInfoBean holds at that
        // moment.
        listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore(useCaseInfoBean);
            }
        }, mCommnet_recyclerView);
        mCommnet_recyclerView.setAdapter(listAdapter);
    }

    /**
     * Sends a like or unlike for one comment and updates its row only after the server accepts.
     */
    private void toLike(CommentBean commentBean) {
        if (commentBean == null) return;
        // A comment already liked (isLike "1") sends type "2", and any other state sends "1".
        String type = "1".equals(commentBean.isLike) ? "2" : "1";
        // The fixed object type "50" is sent with the comment's id and content.
        Api.likes(AccountHandler.checkLogin(), "50", commentBean
                .id, commentBean.content, type, new ServiceCallBack<WrapComment>() {
            @Override
            public void failed(int code, String msg, String detail) {
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapComment> response) {
                try {
                    showToast(respBean.getRspInfo().getRspDesc());

                    // The server echoes the id of the comment it changed. Comparing it with the
                    // row at mPosition keeps an answer from changing a different comment if the
                    // list has since changed.
                    String object_id = response.body().getObject_id();
                    if (!TextUtils.isEmpty(object_id)) {
                        if (mPosition != -1) {
                            CommentBean item = listAdapter.getItem(mPosition);
                            if (object_id.equals(item.id)) {
                                // Example: likeCount "12" with isLike "0" becomes "13" and "1",
                                // and the reverse goes back down. A non-numeric count throws here
                                // before anything changes, and the catch below ends the update.
                                int like_count = Integer.parseInt(item.likeCount);
                                if ("1".equals(item.isLike)) {
                                    item.isLike = "0";
                                    like_count--;
                                    item.likeCount = String.valueOf(like_count);
                                } else {
                                    item.isLike = "1";
                                    like_count++;
                                    item.likeCount = String.valueOf(like_count);

                                }
                                // Only that one row is redrawn.
                                listAdapter.notifyItemChanged(mPosition);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Loads a recognition result. The comment section is hidden because comments exist only for
     * stored cases.
     */
    private void diseaseDetail(String casekey, String crop_photo_url) {
        ll_comment.setVisibility(View.GONE);
        ShowProgressDialog.showProgressOn(mActivity, "", "");

        Api.diseaseDetail(AccountHandler.checkLogin(), casekey, crop_photo_url, new ServiceCallBack<WrapImage>() {
            @Override
            public void failed(int code, String msg, String detail) {
                ShowProgressDialog.showProgressOff();
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapImage> response) {
                ShowProgressDialog.showProgressOff();

                WrapImage image = response.body();
                // diseaseInfo is assigned before showFastService runs, because the hotline button
                // and the service dialog both read it.
                if (image != null && image.getDiseaseInfo() != null) {
                    diseaseInfo = image.getDiseaseInfo();
                    setCaseDetailShow(image.getDiseaseInfo());
                    showFastService();//服务热线

                }

                // In this mode products come from getList. With no body the list is null, and
                // setCaseDetailProduct then leaves the recommendation section as it was.
                ArrayList<TownListBean> goods = image == null ? null : image.getList();
                setCaseDetailProduct(goods);
            }
        });

    }


    /**
     * Loads a stored case with its first comment page. onActivityResult also calls it to reload
     * after a comment is posted.
     */
    private void userCaseDetail(String casesid) {
        ll_comment.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(casesid)) {
            return;
        }
        ShowProgressDialog.showProgressOn(mActivity, "", "");
        // The current paging fields go with the detail request.
        Api.userCaseDetail(AccountHandler.checkLogin(), casesid, mPage, mPageSize, new ServiceCallBack<WrapImage>() {
            @Override
            public void failed(int code, String msg, String detail) {
                ShowProgressDialog.showProgressOff();
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapImage> response) {
                ShowProgressDialog.showProgressOff();
                WrapImage image = response.body();
                // The page is filled only when the body has both the user case and the disease
                // info. Otherwise only the products are shown.
                if (image != null && image.getUseCaseInfo() != null && image.getDiseaseInfo() != null) {
                    images = image.getDiseaseInfo().getImages();
                    setCaseDetailShow(image.getUseCaseInfo());
                    // This runs after setCaseDetailShow, which already called initDetailInfo with
                    // the user case, so the disease info's texts and image list replace those.
                    initDetailInfo(image.getDiseaseInfo());
                    // Comments are always reloaded from page 1.
                    refresh(image.getUseCaseInfo());
                }

                ArrayList<TownListBean> goods = image == null ? null : image.getProductList();

                setCaseDetailProduct(goods);
            }
        });

    }

    /**
     * @param productList 商品推荐
     */
    private void setCaseDetailProduct(ArrayList<TownListBean> productList) {
        // A null or empty list leaves the recommendation views unchanged.
        if (productList != null && productList.size() > 0) {
            findViewById(R.id.tv_detail_recommend_line).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_detail_recommend_line1).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_detail_recommend_goods).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_list).setVisibility(View.VISIBLE);
            RecyclerView rv_list = findViewById(R.id.rv_list);
            // Two columns. Vertical scrolling is turned off, so the grid does not scroll on its
            // own.
            rv_list.setLayoutManager(new GridLayoutManager(mActivity, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // A fresh adapter replaces any earlier one on every load. Loading more is turned off
            // because the whole list arrives at once.
            TownListAdapter productAdapter = new TownListAdapter(R.layout.list_item_town, null, "3", 0,mActivity);
            productAdapter.setEnableLoadMore(false);
            // The click listener is added only on the first load, so a reload never adds a second.
            if (rv_list.getAdapter() == null) {
                rv_list.addOnItemTouchListener(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The tapped product's id, link, name, sub-name and cover are passed to
                        // the goods detail screen.
                        TownListBean product = (TownListBean) adapter.getItem(position);
                        Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
                        intent.putExtra("pid", product.getPid());
                        intent.putExtra("jumpUrl", product.getJumpUrl());
                        intent.putExtra("ptitle", product.getName());
                        intent.putExtra("pcontent", product.getSname());
                        intent.putExtra("pcover", product.getCover());
                        startActivity(intent);
                    }
                });
            }
            rv_list.setAdapter(productAdapter);
            productAdapter.setNewData(productList);
        }


    }

    /**
     * Restarts comment paging from page 1 with an empty limit id. Load-more is turned off while
     * the request runs, so a page request cannot overlap it.
     */
    private void refresh(WrapImage.UseCaseInfoBean caseinfo) {
        mPage = 1;
        listAdapter.setEnableLoadMore(false);
        mLimitId = "";

        Api.commentList(AccountHandler.checkLogin(), "", caseinfo.getId(), "40", mPage, mPageSize, mLimitId, new ServiceCallBack<WrapUserComments>() {
            @Override
            public void failed(int code, String msg, String detail) {
                // On failure, load-more is turned back on and the empty view is set.
                listAdapter.setEnableLoadMore(true);
                showEmptyList();
            }

            @Override
            public void success(RespBean respBean, Response<WrapUserComments> response) {
                // A null list is treated as an empty page, so setData still ends the paging state.
                List<CommentBean> commons = response.body()
                        .list;
                if (commons == null) {
                    commons = new ArrayList<>();
                }
                setData(true, commons);
                listAdapter.setEnableLoadMore(true);
                // The empty view is set after the data.
                showEmptyList();
            }
        });

    }

    /**
     * Requests the next page, using the mPage and mLimitId left by the last setData.
     */
    private void loadMore(WrapImage.UseCaseInfoBean caseinfo) {
        Api.commentList(AccountHandler.checkLogin(), "", caseinfo.getId(), "40", mPage, mPageSize, mLimitId, new ServiceCallBack<WrapUserComments>() {
            @Override
            public void failed(int code, String msg, String detail) {
                showToast(msg);
                // Marks this load attempt as failed in the adapter.
                listAdapter.loadMoreFail();
            }

            @Override
            public void success(RespBean respBean, Response<WrapUserComments> response) {
                List<CommentBean> commons = response.body()
                        .list;
                if (commons == null) {
                    commons = new ArrayList<>();
                }
                // false means the items are appended instead of replacing the list.
                setData(false, commons);
            }
        });
    }

    /**
     * Shows a case header and wires the bottom actions. A null case is ignored and keeps the
     * previous state.
     */
    private void setCaseDetailShow(final WrapImage.UseCaseInfoBean useCaseInfoBean) {
        if (useCaseInfoBean != null) {
            this.useCaseInfoBean = useCaseInfoBean;
            tv_case_user_name = findViewById(R.id.tv_case_user_name);
            iv_case_user_head = findViewById(R.id.iv_case_user_head);
            ImageView iv_cover = findViewById(R.id.iv_cover);
            TextView tv_case_name = findViewById(R.id.tv_case_name);
            TextView tv_case_time = findViewById(R.id.tv_case_time);
            // User-case mode: the recognition-only blocks are hidden, and the user row, cover and
            // contrast cover are shown.
            if (TextUtils.isEmpty(casekey)) {
                findViewById(R.id.ll_case_detail_btm).setVisibility(View.GONE);
                findViewById(R.id.rl_img).setVisibility(View.GONE);

                findViewById(R.id.rl_case_detail_btm).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_case_detail_top).setVisibility(View.VISIBLE);

                findViewById(R.id.tv_case_name).setVisibility(View.VISIBLE);
                View scrollView = findViewById(R.id.scrollView);
                findViewById(R.id.ll_user).setVisibility(View.VISIBLE);
                iv_case_user_head.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_cover).setVisibility(View.VISIBLE);

                iv_cover_contrast = findViewById(R.id.iv_cover_contrast);

                Glide.with(mActivity)
                        .load(useCaseInfoBean.getCrop_photo_url())

                        .into(iv_cover);
                // The contrast cover shows the first disease image only when there is at least
                // one.
                if (images != null && images.size() > 0) {
                    Glide.with(mActivity).
                            load(images.get(0))
                            .into(iv_cover_contrast);

                }

                // The avatar is cropped to a circle, and the default avatar shows while loading
                // and on error.
                GlideApp.with(mActivity)
                        .load(useCaseInfoBean.getAvatar())
                        .placeholder(R.mipmap.avatar)
                        .error(R.mipmap.avatar)
                        .transforms(new GlideCircleTransform(mActivity))
                        .into(iv_case_user_head);

                tv_case_name.setVisibility(View.VISIBLE);
                tv_case_user_name.setVisibility(View.VISIBLE);
                // The name and address are HTML-escaped before they are placed in the markup, so
                // their text cannot add tags. A null name renders as "null". The address and its
                // separator appear only when an address exists.
                tv_case_user_name.setText(Html.fromHtml(new StringBuilder().append("<font color='#5571A0'>").append(TextUtils.htmlEncode(String.valueOf(useCaseInfoBean.getUsername()))).append("</font>")
                        .append("<font color='#939393'>").append(TextUtils.isEmpty(useCaseInfoBean.getAddress()) ? "" : "    ·   " + TextUtils.htmlEncode(useCaseInfoBean.getAddress())).append("</font>").toString()));

                tv_case_time.setVisibility(View.VISIBLE);
                // The upload time is followed by a fixed suffix.
                tv_case_time.setText(useCaseInfoBean.getCtime() + " 上传");
                tv_case_name.setText(useCaseInfoBean.getCase_name());
                // The title view is checked before use because it may not exist in this layout.
                if (findViewById(R.id.tv_title_txt) != null) {
                    ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.case_iamge);
                }
                // Opens the case image viewer at the first image, with the disease images (which
                // may be null) and the crop photo as background.
                findViewById(R.id.ll_cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, CaseImagesActivity.class);

                        intent.putExtra("currentPosition", 0);
                        intent.putExtra("imagesurl", images);
                        intent.putExtra("bg_url", useCaseInfoBean.getCrop_photo_url());
                        startActivity(intent);
                    }
                });
            } else {
                // Recognition mode: the title becomes the case name, and the cover is resized by
                // VwUtils and shows the crop photo alone.
                if (findViewById(R.id.tv_title_txt) != null) {
                    ((TextView) findViewById(R.id.tv_title_txt)).setText(useCaseInfoBean.getCase_name());
                }
                findViewById(R.id.tv_line).setVisibility(View.GONE);
                findViewById(R.id.rl_cover).setVisibility(View.GONE);
                findViewById(R.id.rl_case_detail_btm).setVisibility(View.GONE);
                findViewById(R.id.ll_case_detail_top).setVisibility(View.VISIBLE);
                iv_case_user_head.setVisibility(View.GONE);

                findViewById(R.id.tv_case_name).setVisibility(View.GONE);
                findViewById(R.id.tv_case_desc).setVisibility(View.GONE);
                int w = VwUtils.getSW(mActivity, 375);
                int h = VwUtils.getSW(mActivity, 225);
                VwUtils.setVLWH(mActivity, iv_cover, w, h);
                Glide.with(mActivity)
                        .load(useCaseInfoBean.getCrop_photo_url())
                        .into(iv_cover);
                iv_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the cover opens the photo viewer with a one-item list holding
                        // just the crop photo.
                        ArrayList<String> images = new ArrayList<>();
                        images.add(useCaseInfoBean.getCrop_photo_url());
                        startBigImage(images);
                    }
                });
            }

            // Collecting needs login. Code 7000 makes onActivityResult call toCollect once login
            // succeeds.
            findViewById(R.id.ll_detail_btm_collect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountHandler.checkLogin() == null) {
                        LoginActivity.startLoginActivity(mActivity, 7000);
                        showToast("请先登录");
                    } else {
                        toCollect(useCaseInfoBean);
                    }
                }
            });
            // Both the edit button (code 7003) and the comment button (code 7002) lead to the
            // comment editor, whether directly or after login.
            findViewById(R.id.tv_detail_btm_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountHandler.checkLogin() == null) {
                        LoginActivity.startLoginActivity(mActivity, 7003);
                        showToast("请先登录");
                    } else {
                        toCommentEdit(useCaseInfoBean);
                    }
                }
            });
            findViewById(R.id.ll_detail_btm_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountHandler.checkLogin() == null) {
                        LoginActivity.startLoginActivity(mActivity, 7002);
                        showToast("请先登录");
                    } else {
                        toCommentEdit(useCaseInfoBean);
                    }
                }
            });
            // Sharing uses the case's own share fields and needs no login.
            findViewById(R.id.ll_detail_btm_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(useCaseInfoBean.getShareUrl(), useCaseInfoBean.getShareTitle(), useCaseInfoBean.getShareSummary(),
                            useCaseInfoBean.getShareCover());
                }
            });
            // These run in both modes: detail texts, the favorite icon from getIsFavorite, and the
            // comment count label.
            initDetailInfo(useCaseInfoBean);
            toCollectShow(useCaseInfoBean);
            toCommentShow(useCaseInfoBean.getComments());
        }
    }

    /**
     * Opens the share screen. An empty summary falls back to the title as the description, and
     * checkPermission from the base class runs before the screen starts.
     */
    @Override
    public void share(String webpageUrl, String shareTitle, String shareDes, String share_cover_url) {
        String des = TextUtils.isEmpty(shareDes) ? shareTitle : shareDes;
        checkPermission();
        Intent intent = new Intent(this, MyShareActivity.class);
        intent.putExtra("webUrl", webpageUrl);
        intent.putExtra("title", shareTitle);
        intent.putExtra("des", des);
        intent.putExtra("img", share_cover_url);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Opens the photo viewer at the first URL of the list.
     */
    private void startBigImage(ArrayList<String> imagesurl) {
        Intent intent = new Intent(mActivity, PhotoViewActivity.class);

        intent.putExtra("currentPosition", 0);
        intent.putExtra("imagesurl", imagesurl);
        startActivity(intent);
    }

    /**
     * The comment count string is shown as given.
     */
    private void toCommentShow(String comments) {
        ((TextView) findViewById(R.id.tv_detail_btm_comment)).setText(comments);
    }

    /**
     * Fills the symptom, reason, method and origin texts. In recognition mode it also shows a
     * title block, a thumbnail and an image strip.
     */
    private void initDetailInfo(final WrapImage.UseCaseInfoBean useCaseInfoBean) {
        findViewById(R.id.ll_case_detail).setVisibility(View.VISIBLE);
        TextView tv_case_desc = findViewById(R.id.tv_case_desc);
        tv_case_desc.setVisibility(View.VISIBLE);
        tv_case_desc.setText(useCaseInfoBean.getSummary());
        ((TextView) findViewById(R.id.tv_case_symptom_txt)).setText(useCaseInfoBean.getSymptom());

        ((TextView) findViewById(R.id.tv_case_reason_txt)).setText(useCaseInfoBean.getReason());
        ((TextView) findViewById(R.id.tv_case_method_txt)).setText(useCaseInfoBean.getMethod());
        ((TextView) findViewById(R.id.tv_case_origin_txt)).setText(useCaseInfoBean.getOrigin());


        stringArrayList = useCaseInfoBean.getImages();
        // Recognition mode: the summary moves from tv_case_desc to tv_case_msg, which is why
        // tv_case_desc is hidden below.
        if (!TextUtils.isEmpty(casekey)) {
            findViewById(R.id.ll_user).setVisibility(View.GONE);

            int w = VwUtils.getSW(mActivity, 375);
            int h = VwUtils.getSW(mActivity, 225);
            ImageView iv_case_placeholder = findViewById(R.id.iv_case_placeholder);
            iv_case_placeholder.setVisibility(View.VISIBLE);
            // With no images, null is loaded, so the placeholder_lnd drawable is shown.
            GlideApp.with(mActivity)
                    .load(stringArrayList == null || stringArrayList.isEmpty() ? null : stringArrayList.get(0))
                    .placeholder(R.mipmap.placeholder_lnd)
                    .error(R.mipmap.placeholder_lnd)
                    .transforms(new GlideCircleTransform(mActivity))
                    .into(iv_case_placeholder);
            findViewById(R.id.rl_case_title).setVisibility(View.VISIBLE);
            tv_case_title = findViewById(R.id.tv_case_title);
            tv_case_msg = findViewById(R.id.tv_case_msg);
            tv_case_title.setText(useCaseInfoBean.getCase_name());
            tv_case_msg.setText(useCaseInfoBean.getSummary());
            tv_case_desc.setVisibility(View.GONE);
            findViewById(R.id.rl_img).setVisibility(View.VISIBLE);
            RecyclerView rv_image = findViewById(R.id.rv_image);
            // With a null list the strip gets no adapter and no click handling.
            if (stringArrayList != null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_image.setLayoutManager(linearLayoutManager);
                rv_image.setAdapter(new Image4CaseAdapter(R.layout.item_image4case, stringArrayList, this));
                // A tap anywhere in the strip opens the case image viewer at position 0 with the
                // whole list.
                rv_image.addOnItemTouchListener(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(mActivity, CaseImagesActivity.class);
                        intent.putExtra("currentPosition", 0);
                        intent.putExtra("imagesurl", stringArrayList);
                        intent.putExtra("bg_url", useCaseInfoBean.getCrop_photo_url());
                        startActivity(intent);
                    }
                });
            }

        } else {
            // In user-case mode the title block stays hidden.
            findViewById(R.id.rl_case_title).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the comment editor for the case itself, with empty parent and level. Request code 8801
     * makes onActivityResult reload the case on success.
     */
    private void toCommentEdit(WrapImage.UseCaseInfoBean useCaseInfoBean) {

        Intent intent = new Intent(this, CommentEditActivity.class);
        intent.putExtra("comment_to_uid", useCaseInfoBean.getUid());
        intent.putExtra("comment_type", "40");
        intent.putExtra("comment_object_name", useCaseInfoBean.getCase_name());
        intent.putExtra("comment_object_id", useCaseInfoBean.getId());
        intent.putExtra("comment_parentid", "");
        intent.putExtra("comment_level", "");
        startActivityForResult(intent, 8801);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Like toCommentEdit, but it targets a single comment: its id becomes the object id and its
     * content becomes the object name.
     */
    private void toCommentEdits(CommentBean comment) {

        Intent intent = new Intent(this, CommentEditActivity.class);
        intent.putExtra("comment_to_uid", comment.to_uid);
        intent.putExtra("comment_type", "40");
        intent.putExtra("comment_object_name", comment.content);
        intent.putExtra("comment_object_id", comment.id);
        intent.putExtra("comment_parentid", "");
        intent.putExtra("comment_level", "");
        startActivityForResult(intent, 8801);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Opens a comment's thread. The comment's id is sent both as the thread parent and as the
     * comment id.
     */
    private void toCommentList(CommentBean comment) {
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtra("type", "40");
        intent.putExtra("object_id", comment.object_id);
        intent.putExtra("comment_content", comment.content);
        intent.putExtra("comment_time", comment.ctime);
        intent.putExtra("parentid", comment.id);
        intent.putExtra("like_num", comment.likeCount);
        intent.putExtra("user_avatar", comment.avatar);
        intent.putExtra("comment_id", comment.id);
        intent.putExtra("user_name", comment.username);
        intent.putExtra("uid", comment.uid);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Toggles the favorite: a case with isFavorite 1 sends "2", and any other value sends "1".
     * type is final because the callback reads it.
     */
    private void toCollect(WrapImage.UseCaseInfoBean useCaseInfoBean) {
        final String type = useCaseInfoBean.getIsFavorite() == 1 ? "2" : "1";
        ShowProgressDialog.showProgressOn(this, "", "");

        Api.favorite(AccountHandler.checkLogin(), "40", useCaseInfoBean.getId(),
                useCaseInfoBean.getCase_name(), type, new ServiceCallBack<WrapUserComments>() {

                    @Override
                    public void failed(int code, String msg, String detail) {
                        ShowProgressDialog.showProgressOff();
                        ShowMessage.showToast(CaseDetailActivity.this, msg);
                    }

                    @Override
                    public void success(RespBean result, Response<WrapUserComments> response) {
                        showToast(result.getRspInfo().getRspDesc());
                        ShowProgressDialog.showProgressOff();
                        // The flag is written to the field, not the parameter, and then the icon
                        // is redrawn. Example: isFavorite 1 sends "2", and on success the flag
                        // becomes 0.
                        if ("2".equals(type)) {
                            CaseDetailActivity.this.useCaseInfoBean.setIsFavorite(0);
                        } else {
                            CaseDetailActivity.this.useCaseInfoBean.setIsFavorite(1);
                        }
                        toCollectShow(CaseDetailActivity.this.useCaseInfoBean);
                    }
                });
    }

    /**
     * Shows the filled icon only when isFavorite is exactly 1.
     */
    private void toCollectShow(WrapImage.UseCaseInfoBean useCaseInfoBean) {

        TextView tv_detail_btm_collect = findViewById(R.id.tv_detail_btm_collect);
        if (useCaseInfoBean.getIsFavorite() == 1) {
            tv_detail_btm_collect.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.toolbar_collection_clicked, 0, 0, 0);

        } else {
            tv_detail_btm_collect.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.toolbar_collection, 0, 0, 0);

        }

    }

    /**
     * Only RESULT_OK results act. 8801 reloads the case, 7000 collects, 7002 and 7003 open the
     * comment editor, and 7004 shows the service dialog once the user has a mobile login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 8801) {
                userCaseDetail(useCaseInfoBean.getId());
            } else if (requestCode == 7000) {
                toCollect(useCaseInfoBean);
            } else if (requestCode == 7002) {
                toCommentEdit(useCaseInfoBean);
            } else if (requestCode == 7003) {
                toCommentEdit(useCaseInfoBean);
            } else if (requestCode == 7004) {
                if (AccountHandler.LOGIN_TYPE.MOBILE == AccountHandler.getUserState()) {
                    showServiceDialog();
                }
            }
        }
    }

    /**
     * Records the recognition result as a case for the logged-in user. The server's reply carries
     * the share info that shows the share bar.
     */
    private void createUserCase() {
        String uid = AccountHandler.checkLogin();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (TextUtils.isEmpty(case_id)) {
            return;
        }
        try {
            // The cached location is read as a Double, a Double and a string. A wrong type or
            // failed read is caught, and the fields keep their earlier values.
            ACache mCache = ACache.get(getApplication());
            lat = (Double) mCache.getAsObject("user_loc_lat");
            lng = (Double) mCache.getAsObject("user_loc_lng");
            address = mCache.getAsString("user_loc_address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends a JSON body with the user, location, case, crop and photo values taken from the
        // intent extras.
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("address", address);
        params.put("case_id", case_id);
        params.put("case_name", case_name);
        params.put("crops_id", crops_id);
        // The crop position handed in; "2" where none was chosen.
        params.put("crops_position_id", TextUtils.isEmpty(crops_position_id) ? "2" : crops_position_id);
        params.put("crop_photo_url", crop_photo_url);
        params.put("probability", probability);

        Api.createUserCase(params, new ServiceCallBack<WrapCase>() {
            @Override
            public void failed(int code, String msg, String detail) {
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapCase> response) {
                // A body without share info passes null, and toDetailShare then keeps the share
                // bar hidden.
                shareInfo = response.body().getShareInfo();
                toDetailShare(shareInfo);
            }
        });
    }

    /**
     * 显示底部分享按钮
     *
     * @param shareInfo 分享信息
     */
    private void toDetailShare(final WrapCase.ShareInfoBean shareInfo) {
        // Shows the bottom share bar only when share info exists.
        if (shareInfo == null) {
            return;
        }
        findViewById(R.id.ll_case_detail_btm).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_case_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The analytics call is wrapped so that a failure there does not stop the
                    // share.
                    MobclickAgent.onEvent(CaseDetailActivity.this, "btn_share_result");
                } catch (Exception e) {

                }
                share(shareInfo.getShareUrl(), shareInfo.getShareTitle(), shareInfo.getShareSummary(),
                        shareInfo.getShareCover());
            }
        });

    }

    /**
     * 快速服务热线
     */
    private void showFastService() {
        // The hotline button shows only when isServiceCrop is 1, but its click handler is attached
        // in every case.
        TextView tv_fast_service = findViewById(R.id.tv_applyfast_service);
        if (diseaseInfo.getIsServiceCrop() == 1) {
            tv_fast_service.setVisibility(View.VISIBLE);
        } else {
            tv_fast_service.setVisibility(View.GONE);
        }
        tv_fast_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MobclickAgent.onEvent(CaseDetailActivity.this, "btn_expert_hotline");
                } catch (Exception e) {

                }
                // A third-party login must first bind a phone (result code 7004), and a mobile
                // login opens the dialog directly. Any other login state does nothing.
                if (AccountHandler.LOGIN_TYPE.THIRD == AccountHandler.getUserState()) {
                    BindMobileActivity.startBindMobileActivityForResult(CaseDetailActivity.this,
                            AccountHandler.getUser().openId, AccountHandler.getUser().nickname, AccountHandler.getUser().typeId,
                            7004);
                } else if (AccountHandler.LOGIN_TYPE.MOBILE == AccountHandler.getUserState()) {
                    showServiceDialog();
                }

            }
        });

    }

    /**
     * Fetches the service summary, then shows the dialog with the case id, the crop name and id
     * from diseaseInfo, and the user's phone.
     */
    private void showServiceDialog() {
        UserServiceApi.ServiceSummery(new ServiceCallBack<ServiceSummeryBean>() {
            @Override
            public void failed(int code, String msg, String detail) {

                ShowMessage.showToast(CaseDetailActivity.this, msg);
            }

            @Override
            public void success(RespBean respBean, Response<ServiceSummeryBean> response) {
                ServiceSummeryBean serviceSummeryBean = response.body();

                new ShowServiceDialog(CaseDetailActivity.this, serviceSummeryBean, CaseDetailActivity.this.getString(R.string.hot_line), diseaseInfo.getCase_id(),
                        diseaseInfo.getCrops_nameX(), diseaseInfo.getCrops_idX(), AccountHandler.getUserPhone()).show();
            }
        });
    }

    /**
     * Applies one comment page. mPage goes up on every answer, even an empty one, and the first
     * item's limitId becomes the cursor for the next request.
     */
    private void setData(boolean isRefresh, List<CommentBean> commonts) {
        mPage++;
        final int size = commonts == null ? 0 : commonts.size();
        try {
            if (commonts != null && commonts.size() > 0) {
                mLimitId = commonts.get(0).limitId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the cursor non-null, so an absent limitId is sent as an empty string.
        if (TextUtils.isEmpty(mLimitId)) {
            mLimitId = "";
        }

        if (isRefresh) {
            listAdapter.setNewData(commonts);
        } else {
            // An empty appended page adds nothing but still reaches the end check.
            if (size > 0) {
                listAdapter.addData(commonts);
            }
        }
        // Example: with a page size of 10, a page of 7 items ends paging and 10 items keeps it
        // open. Passing isRefresh to loadMoreEnd hides the end footer after a short first page.
        if (size < mPageSize) {
            listAdapter.loadMoreEnd(isRefresh);
        } else {
            listAdapter.loadMoreComplete();
        }
    }

    /**
     * Sets the adapter's empty view, inflated against the list's parent without attaching it.
     * Tapping it opens the comment editor for the current case.
     */
    private void showEmptyList() {
        View empty_view = getLayoutInflater().inflate(R.layout.layout_list_empty, (ViewGroup)
                mCommnet_recyclerView.getParent(), false);
        listAdapter.setEmptyView(empty_view);
        View rl_empty = empty_view.findViewById(R.id.rl_empty);
        rl_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCommentEdit(useCaseInfoBean);
            }
        });
    }

    /**
     * Only calls the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only calls the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

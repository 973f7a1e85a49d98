/*
 * Collects either a general feedback message or, for type 20, a crop-problem guidance request,
 * together with optional contact text, and posts them through Api.feedback. Callers launch it with
 * one of two static starters. The second starter puts a type and an image URL into the intent, and
 * onCreate reads them back. initView() then wires the title bar, and initView(type) changes the
 * wording. Tapping the right bar button checks that the content is not empty, sends it, and closes
 * the screen only when the server reports success.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.isif.alibs.utils.ToastUtils;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    ImageView barBack;
    TextView barTitle;
    TextView barRight;
    EditText feedContent;
    EditText contact;
    /**
     * Request kind: 10 is the default feedback, and 20 switches the title, hint and both toasts.
     * The value is also sent to the server unchanged.
     */
    int type = 10;
    /**
     * Stays null when the activity was started without extras, because getStringExtra returns null
     * for a missing key. It is forwarded as is to Api.feedback.
     */
    String img_url;

    /**
     * Puts no extras, so onCreate falls back to type 10 and a null img_url.
     */
    public static void startFeedBackActivity(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);

        context.startActivity(intent);
    }

    public static void startFeedBackActivity(Context context, int type, String img_url) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("img_url", img_url);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // The fallback 10 matches the field initializer, so both starters produce the same default
        // state.
        type = getIntent().getIntExtra("type", 10);
        img_url = getIntent().getStringExtra("img_url");

        // initView() must run first, because initView(type) writes to barTitle and feedContent,
        // which are only assigned there.
        initView();
        initView(type);
    }

    void initView() {
        barBack = findViewById(R.id.iv_back_button);
        barTitle = findViewById(R.id.tv_title);
        barRight = findViewById(R.id.tv_right_button);

        feedContent = findViewById(R.id.et_feedback_content);
        contact = findViewById(R.id.et_contact);

        // The right bar button acts as the submit control, so it is made visible and given the
        // clickable colour.
        barRight.setVisibility(View.VISIBLE);
        barTitle.setText("意见反馈");
        barBack.setOnClickListener(this);
        barRight.setTextColor(getResources().getColor(R.color.clickable_text_color));
        barRight.setOnClickListener(this);
    }

    void initView(int type) {
        // The guidance request (type 20) swaps the title and hint; every other type keeps the feedback wording.
        if (type == 20) {
            barTitle.setText("专业指导");
            feedContent.setHint("请输入详细的作物问题描述...");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_button:
                finish();
                break;
            case R.id.tv_right_button:
                submitFeedBack();
                break;
        }
    }

    void submitFeedBack() {

        // Only the content is required; the contact text may be empty and is sent as is.
        String text = feedContent.getText().toString();
        String contact_text = contact.getText().toString();

        String uid = AccountHandler.getUserName();
        // TextUtils.isEmpty only rejects null or "", so whitespace-only content still passes and
        // is submitted.
        if (TextUtils.isEmpty(text)) {
            if (type == 20) {

                ToastUtils.showShort("请输入详细的作物问题描述...");
            } else {
                ToastUtils.showShort("请您留下宝贵建议！");
            }
            return;
        }
        Api.feedback(AccountHandler.checkLogin(), uid, contact_text, text, type, img_url, new ServiceCallBack<Object>() {
            @Override
            public void failed(int errno, String error, String errmsg) {
                // On failure the screen stays open with the typed text, so the user can retry.
                ToastUtils.showShort(error);

            }

            @Override
            public void success(RespBean resp, Response<Object> response) {
                if (type == 20) {
                    ToastUtils.showShort("感谢您的提交，我们会及时联系您！");
                } else {
                    ToastUtils.showShort("感谢您的反馈，我们会及时联系您！");
                }
                // The screen closes only after success, once the thank-you toast has been shown.
                finish();

            }
        });
    }
}

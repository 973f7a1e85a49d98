/*
 * Loads the binding list for the uid passed by the launcher and fills three labels: the user's
 * mobile and the nicknames of the WeChat and QQ bindings. Each label shows a "not bound" text when
 * its value is empty. A failed request only shows a toast and leaves the labels as laid out.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.BindBean;
import com.selnotra.godargo.bean.wrap.WrapBindInfo;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;

/**
 * Account security: the phone number and the WeChat (type 10) and QQ (type 20) accounts bound to
 * the user, from Api.bindList.
 */
public class AccountSafeActivity extends BaseActivity {

    public static void startAccountSafeActivity(Context context, String uid) {
        Intent intent = new Intent(context, AccountSafeActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initTitleBar();
        ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.scr_account_title);
        Api.bindList(getIntent().getStringExtra("uid"), new ServiceCallBack<WrapBindInfo>() {
            @Override
            public void failed(int code, String msg, String detail) {
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapBindInfo> response) {
                WrapBindInfo info = response.body();
                // Both stay null when no binding of that type exists, which setBind shows as not
                // bound.
                String wechat = null, qq = null;
                if (info.list != null) {
                    for (BindBean bind : info.list) {
                        // A binding with no nickname still counts as bound and shows a fixed label
                        // instead of a blank.
                        String name = TextUtils.isEmpty(bind.nickname) ? "已绑定" : bind.nickname;
                        // If two bindings share a type, the later one in the list wins.
                        if ("10".equals(bind.third_type_id)) wechat = name;
                        if ("20".equals(bind.third_type_id)) qq = name;
                    }
                }
                // A missing userInfo is treated like an empty mobile.
                setBind(R.id.tv_bind_mobile, info.userInfo == null ? null : info.userInfo.mobile);
                setBind(R.id.tv_bind_wechat, wechat);
                setBind(R.id.tv_bind_qq, qq);
            }
        });
    }

    /**
     * Null and empty values both fall back to the same unbound text.
     */
    private void setBind(int id, String value) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? "未绑定" : value);
    }
}

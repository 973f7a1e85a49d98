/*
 * Collects an 11-character phone number and a 6-character SMS code for a user who signed in
 * through a third party. The code button calls Api.sendSms and then locks itself for a minute
 * through the shared timer, which onFinish unlocks and onDestroy cancels. The bind button sends
 * the number, the code, the openId, nickname and typeId extras from the launcher, and the stored
 * user's avatar. On success it saves the returned user and ends with RESULT_OK; on failure it only
 * shows a toast and keeps the screen open.
 */
package com.selnotra.godargo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.UserBean;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to a QQ or WeChat login: mobile and SMS code go to Api.bindThird with the
 * third-party account. The answer's user JSON, now with a mobile, replaces the stored login, and the
 * caller gets RESULT_OK.
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    EditText mobileNumber, verifyCode;
    TextView getVerifyCode;
    String openId, nickname, typeId;

    /**
     * The three values travel as intent extras that onCreate reads back; request is the code the
     * caller matches in onActivityResult, e.g. 7004 in FastServiceActivity.
     */
    public static void startBindMobileActivityForResult(Activity context, String openId, String nickname, String typeId, int request) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra("openId", openId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("typeId", typeId);
        context.startActivityForResult(intent, request);
    }

    // Counts the 60 s before another code may be asked for.
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42,300 ms left shows "42s".
            getVerifyCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label and unlocks the button that onClick locked after a successful
            // send.
            getVerifyCode.setText(R.string.scr_get_code);
            getVerifyCode.setClickable(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initTitleBar();
        ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.scr_bind_title);
        openId = getIntent().getStringExtra("openId");
        nickname = getIntent().getStringExtra("nickname");
        typeId = getIntent().getStringExtra("typeId");
        mobileNumber = findViewById(R.id.et_mobile_number);
        verifyCode = findViewById(R.id.et_verify_code);
        getVerifyCode = findViewById(R.id.tv_get_verify_code);
        getVerifyCode.setOnClickListener(this);
        findViewById(R.id.bt_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String mobile = mobileNumber.getText().toString();
        // Both buttons need the number, so it is checked first; only its length is tested, and any
        // 11 characters pass.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            showToast("手机号码输入错误");
            return;
        }
        if (v.getId() == R.id.tv_get_verify_code) {
            // Locked before the request so repeated taps cannot send several messages; a failure
            // unlocks it, while a success leaves it locked until the timer ends.
            getVerifyCode.setClickable(false);
            Api.sendSms(mobile, "user", new ServiceCallBack<Object>() {
                @Override
                public void failed(int code, String msg, String detail) {
                    showToast(msg);
                    getVerifyCode.setClickable(true);
                }

                @Override
                public void success(RespBean resp, Response<Object> response) {
                    showToast("发送成功");
                    timer.start();
                }
            });
        } else if (v.getId() == R.id.bt_bind) {
            String code = verifyCode.getText().toString();
            if (code.length() != 6) {
                showToast("请输入6位验证码");
                return;
            }
            UserBean user = AccountHandler.getUser();
            // With no stored user the avatar is sent as an empty string.
            String avatar = user == null ? "" : user.avatar;
            Api.bindThird(mobile, code, openId, typeId, nickname, avatar, new ServiceCallBack<Object>() {
                @Override
                public void failed(int errno, String msg, String detail) {
                    showToast(msg);
                }

                @Override
                public void success(RespBean resp, Response<Object> response) {
                    try {
                        // Stored like LoginActivity stores a login: the "rspData" user object.
                        JSONObject json = new JSONObject(response.body().toString()).getJSONObject("rspData");
                        // A reply without a uid is not saved; the screen stays open and no result
                        // is set.
                        if (TextUtils.isEmpty(json.optString("uid"))) {
                            showToast("未知异常");
                            return;
                        }
                        AccountHandler.saveLoginInLocal(json.toString());
                        // The caller learns of the bind only through RESULT_OK; leaving with the
                        // back key gives it no OK result.
                        setResult(RESULT_OK);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer touch the label after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }
}

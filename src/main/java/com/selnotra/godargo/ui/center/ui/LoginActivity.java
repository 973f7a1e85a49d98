/*
 * Signs a user in either with an 11-character mobile number plus a 6-character SMS code, or
 * through QQ or WeChat authorization. Both paths end in loginSuccess. It takes the rspData object
 * from the server reply and, when that object has a non-empty uid, stores it locally. It then sets
 * RESULT_OK for the startActivityForResult caller, binds the push client id and closes. Requesting
 * a code starts a background ScheduledRunnable that posts a once-per-second countdown to the
 * main-thread handler, which relabels the code button and re-enables it when the count runs out.
 * checkMobileNumber and checkInputCode both validate their fields and cache the text that the API
 * calls then read.
 */
package com.selnotra.godargo.ui.center.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.isif.alibs.utils.ALog;
import cn.isif.alibs.utils.SharePreferenceUtils;
import cn.isif.alibs.utils.ToastUtils;
import cn.isif.umlibs.UmengUtil;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.utils.ShowMessage;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText mobileNumber;
    EditText verifyCode;
    TextView getVerifyCode;
    Button quickLogin;
    /**
     * Filled only as a side effect of checkMobileNumber and checkInputCode, so they hold the text
     * from the most recent check.
     */
    String userMobileNumber, inputCode;
    ImageView loginWechat, loginQQ;
    ImageView close;

    /**
     * The caller receives the outcome in onActivityResult under this request code. RESULT_OK is
     * set only in loginSuccess; if the screen is closed any other way, the default RESULT_CANCELED
     * is returned.
     */
    public static void startLoginActivity(Activity context, int request) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    void initView() {
        mobileNumber = findViewById(R.id.et_mobile_number);
        verifyCode = findViewById(R.id.et_verify_code);
        quickLogin = findViewById(R.id.bt_quick_login);
        loginQQ = findViewById(R.id.iv_login_qq);
        loginWechat = findViewById(R.id.iv_login_weixin);

        quickLogin.setOnClickListener(this);
        // Starts disabled and is enabled only by the watcher below once the code field holds
        // exactly 6 characters.
        quickLogin.setEnabled(false);
        loginQQ.setOnClickListener(this);
        loginWechat.setOnClickListener(this);

        getVerifyCode = findViewById(R.id.tv_get_verify_code);

        getVerifyCode.setOnClickListener(this);
        close = findViewById(R.id.close);
        close.setOnClickListener(this);

        // Only the code field is watched, so the mobile number is validated later, when the button
        // is clicked.
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkInputCode()) {
                    quickLogin.setEnabled(true);
                } else {
                    quickLogin.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_quick_login:
                // Both checks run again because the button's enabled state reflects only the code
                // field, and they refresh the cached values passed to Api.login.
                if (checkMobileNumber() && checkInputCode()) {

                    Api.login(userMobileNumber, inputCode, new ServiceCallBack<Object>() {
                        @Override
                        public void failed(int errno, String error, String errmsg) {

                            ToastUtils.showShort(error);

                        }

                        @Override
                        public void success(RespBean resp, Response<Object> response) {

                            // The body text is parsed as JSON and its rspData object is handed on.
                            // A JSONException is only printed, leaving the user on the screen with
                            // no message.
                            String loginJson = response.body().toString();

                            try {
                                JSONObject jsonObject = new JSONObject(loginJson).getJSONObject("rspData");
                                loginSuccess(jsonObject.toString());
                                ALog.d(response.body().toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });
                }
                break;
            case R.id.close:
                finish();
                break;
            case R.id.iv_login_qq:
                UmengUtil.authQQ(this, new AuthListener());
                break;
            case R.id.iv_login_weixin:
                UmengUtil.authWeiXin(this, new AuthListener());
                break;
            case R.id.tv_get_verify_code:
                // The button is made unclickable before validation to block repeat taps. The
                // failure paths re-enable it, and after a successful send the countdown re-enables
                // it when it ends.
                getVerifyCode.setClickable(false);
                if (checkMobileNumber()) {
                    Api.sendSms(userMobileNumber, "user", new ServiceCallBack<Object>() {
                        @Override
                        public void failed(int errno, String error, String errmsg) {
                            ToastUtils.showShort(error);
                            getVerifyCode.setClickable(true);
                        }

                        @Override
                        public void success(RespBean resp, Response<Object> response) {
                            ToastUtils.showShort("发送成功");
                            // The countdown runs on its own thread and reaches the UI only through
                            // handler messages.
                            new Thread(new ScheduledRunnable()).start();
                        }
                    });
                } else {
                    getVerifyCode.setClickable(true);
                    ToastUtils.showShort("手机号码输入错误");
                }
                break;
        }
    }

    /**
     * Requires a "uid" key: if it is missing, getString throws and the catch only prints, while an
     * empty uid shows a toast. Either way nothing is stored and the screen stays open.
     */
    private void loginSuccess(String userInfoJson) {
        try {
            JSONObject jsonObject = new JSONObject(userInfoJson);
            String uid = jsonObject.getString("uid");
            if (!TextUtils.isEmpty(uid)) {
                AccountHandler.saveLoginInLocal(userInfoJson);

                // The result is set before finish() so that it is delivered to the caller.
                setResult(RESULT_OK);

                bindPush(uid);

                finish();


            } else {
                ToastUtils.showShort("未知异常");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void bindPush(String uid) {
        // The client id comes from preferences key "clientid", defaulting to "clientid" when
        // absent. A bind failure only shows a toast; the login has already been saved by then.
        Api.bindPush(uid, SharePreferenceUtils.readString("clientid", "clientid"), "1", new ServiceCallBack<Object>() {
            @Override
            public void failed(int errno, String error, String errmsg) {
                ShowMessage.showToast(LoginActivity.this, error);
            }

            @Override
            public void success(RespBean resp, Response<Object> response) {
                ALog.e("bind success");
            }
        });
    }

    /**
     * Valid means exactly 11 characters; the characters themselves are not checked. For example,
     * "1380013800" (10 characters) fails.
     */
    boolean checkMobileNumber() {
        userMobileNumber = mobileNumber.getText().toString();
        if (TextUtils.isEmpty(userMobileNumber) || userMobileNumber.length() != 11) {
            return false;
        }
        return true;
    }

    /**
     * Valid means exactly 6 characters, for example "123456"; "12345" disables the login button.
     */
    boolean checkInputCode() {
        inputCode = verifyCode.getText().toString();

        if (TextUtils.isEmpty(inputCode) || inputCode.length() != 6) {
            return false;
        }
        return true;
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views. msg.what carries the remaining seconds.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A positive count, for example 42, shows "42s" and keeps the button blocked; zero or
            // below restores the original label and makes the button clickable.
            int delay = msg.what;
            if (delay > 0) {
                getVerifyCode.setClickable(false);
                getVerifyCode.setText(delay + "s");
            } else {
                getVerifyCode.setClickable(true);
                getVerifyCode.setText("获取验证码");
            }
        }
    };

    /**
     * Counts down from 60: each second it decrements step and posts it. The messages run 59 down
     * to 0, then -1 after one more second, when stop is set. The final post repeats -1, and the
     * handler treats every value of 0 or less the same way.
     */
    class ScheduledRunnable implements Runnable {
        boolean stop = false;
        int step = 60;

        @Override
        public void run() {

            while (!stop) {
                try {
                    // If the sleep is interrupted, that tick's decrement and post are skipped, and
                    // the loop simply waits again.
                    Thread.sleep(1000);
                    step--;
                    handler.sendEmptyMessage(step);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (step < 0) {
                    stop = true;
                }

            }
            // Sends the final value (-1) once more after the loop, so the button ends up restored.
            handler.sendEmptyMessage(step);

        }
    }


    /**
     * Only onComplete continues the login; onError and onCancel just log and leave the screen
     * open.
     */
    class AuthListener implements UMAuthListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            ALog.e("onStart 授权开始");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            ALog.e("onComplete 授权完成");
            String uid = data.get("uid");
            String openId = data.get("openid");
            String unionId = data.get("unionid");
            String access_token = data.get("access_token");
            String refreshToken = data.get("refresh_token");
            String expires_in = data.get("expires_in");
            String userName = data.get("name");
            String gender = data.get("gender");
            String iconurl = data.get("iconurl");


            // QQ maps to login type 20; any other platform, here WeChat, maps to 10.
            int loginType = platform == SHARE_MEDIA.QQ ? 20 : 10;

            // The server receives the openid, the type, the display name and the avatar URL.
            Api.loginThird(openId, String.valueOf(loginType), userName, iconurl, new ServiceCallBack<Object>() {
                @Override
                public void failed(int errno, String error, String errmsg) {
                    ToastUtils.showShort(error);
                }

                @Override
                public void success(RespBean resp, Response<Object> response) {

                    try {
                        // The same rspData extraction as the phone login; parse errors are only
                        // printed.
                        JSONObject jsonObject = new JSONObject(response.body().toString()).getJSONObject("rspData");
                        loginSuccess(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ALog.d("onError 授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ALog.d("onCancel 授权取消");
        }
    }
}

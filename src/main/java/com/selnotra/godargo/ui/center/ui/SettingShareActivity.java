/*
 * Shows an invite-friends screen whose single button fetches share data from the server and hands
 * it to MyShareActivity. A tap shows a progress dialog and calls Api.shareToFriend, and both
 * callbacks dismiss the dialog. On success, the URL, title, summary and cover go into share, which
 * builds the Intent and starts the share screen.
 */
package com.selnotra.godargo.ui.center.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.isif.alibs.utils.ToastUtils;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.ShareObjectBean;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.share.MyShareActivity;

public class SettingShareActivity extends BaseActivity implements View.OnClickListener {

    ImageView barBack;
    TextView  barTitle;
    TextView  barRight;
    Button  shareButton;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_share);
        initView();
    }

    void initView(){
        // A tap outside does not close the dialog, so it stays up until one of the request
        // callbacks dismisses it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在处理...");
        progressDialog.setCanceledOnTouchOutside(false);
        barBack= findViewById(R.id.iv_back_button);
        barTitle= findViewById(R.id.tv_title);
        barRight= findViewById(R.id.tv_right_button);
        shareButton= findViewById(R.id.bt_share_to_around);
        barRight.setVisibility(View.GONE);
        barTitle.setText("邀请朋友");
        barBack.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }


    /**
     * Static launcher, so callers need only a Context and pass no extras.
     */
    public static void startSettingShareActivity(Context context){
        context.startActivity(new Intent(context,SettingShareActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_share_to_around:
                // The dialog is shown before the request starts, so either callback has a dialog
                // to dismiss.
                progressDialog.show();
                Api.shareToFriend(new ServiceCallBack<ShareObjectBean>() {
                    @Override
                    public void failed(int code, String message, String detail) {
                        progressDialog.dismiss();
                        ToastUtils.showShort(message);
                    }

                    @Override
                    public void success(RespBean root, Response<ShareObjectBean> response) {
                        progressDialog.dismiss();
                        ShareObjectBean  shareObjectBean=  response.body();
                        share(shareObjectBean.shareUrl,shareObjectBean.shareTitle,shareObjectBean.shareSummary,shareObjectBean.shareCover);
                    }
                });
                break;
            case R.id.iv_back_button:
                finish();
                break;
        }
    }


    @Override
    public void share(String webUrl, String title, String content, String image) {
        // The summary becomes the description when it is present, and an empty summary falls back
        // to the title. For example, title "A" with content "" sends des "A".
        String description = title;
        if (!TextUtils.isEmpty(content))
            description = content;
        checkPermission();
        Intent intent = new Intent(SettingShareActivity.this, MyShareActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("title", title);
        intent.putExtra("des", description);
        intent.putExtra("img", image);
        startActivity(intent);
        // Slides the share screen in from the bottom; the 0 gives this activity no exit animation.
        overridePendingTransition(R.anim.push_bottom_in, 0);

    }

}

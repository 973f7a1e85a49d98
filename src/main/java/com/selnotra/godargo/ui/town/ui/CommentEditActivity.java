/*
 * Collects the text of a comment or reply and posts it with Api.comment. The target user, parent,
 * level, type, object and replied-to comment all arrive as intent extras and are passed to the
 * request unchanged. Tapping the background hides the keyboard and closes the page. The send
 * button checks the length and then submits. On success it sets RESULT_OK so the opening screen
 * can reload, and every close slides the page down.
 */
package com.selnotra.godargo.ui.town.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.wrap.WrapComment;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.utils.VwUtils;

/**
 *评论
 */
public class CommentEditActivity extends BaseActivity {

    EditText edt_comment_send;
    TextView tv_comment_send;
    /**
     * Each of these starts empty, but onCreate replaces it with the matching intent extra.
     * getStringExtra returns null for a missing extra, so a field the caller did not supply ends
     * up null, not "".
     */
    String to_uid="";
    String parentid="";
    String level="";
    String type="";
    String object_name="";
    String object_id="";
    String to_comment="";
    String to_commentid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_edit);
        to_uid=getIntent().getStringExtra("comment_to_uid");
        parentid=getIntent().getStringExtra("comment_parentid");
        level=getIntent().getStringExtra("comment_level");
        type=getIntent().getStringExtra("comment_type");
        object_name=getIntent().getStringExtra("comment_object_name");
        object_id=getIntent().getStringExtra("comment_object_id");
        to_comment=getIntent().getStringExtra("to_comment");
        to_commentid=getIntent().getStringExtra("to_commentid");
        edt_comment_send = findViewById(R.id.edt_comment_send);
        tv_comment_send = findViewById(R.id.tv_comment_send);

        findViewById(R.id.ll_comment_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击空白区域，键盘隐藏，当前页面finish
                VwUtils.hideKeyboard(edt_comment_send);
                finish();
            }
        });

        tv_comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkSubmit();
            }
        });
        VwUtils.setSoftInput(this,true);
    }
    private void checkSubmit(){

        //验证数据
        String comment = edt_comment_send.getText().toString();

        // Text of two characters or fewer is rejected, and whitespace counts toward the length.
        // For example, "ok" (2) shows the toast and stays on the page, while "nice" (4) goes on to
        // submit.
        if(TextUtils.isEmpty(comment) || comment.length()<=2){
            showToast("请多写一点吧");
            return;
        }
        submit(comment);
    }

    private void submit(String comment){
        VwUtils.hideKeyboard(edt_comment_send);
        // The keyboard is hidden first. Without an object id no request is sent and the page stays
        // open with the typed text intact.
        if (TextUtils.isEmpty(object_id))return;
        Api.comment(AccountHandler.checkLogin(), to_uid, parentid, to_comment, to_commentid, level, type, object_id, object_name, comment, new ServiceCallBack<WrapComment>() {
            @Override
            public void failed(int tag, String errMsg, String errInfo) {
                showToast(errMsg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapComment> response) {
                // The toast shows the server's description. RESULT_OK then reaches the caller;
                // CommentListActivity reloads its list for request code 8801.
                showToast(respBean.getRspInfo().getRspDesc());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    @Override
    public void finish() {
        // The slide-out animation is applied on every close path, both the background tap and a
        // successful send.
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}

/*
 * Lets the user rate a service order and send a text review. onCreate reads the order id, crop
 * name and service time from the launching Intent. initView fills the header texts and preselects
 * the top rating, and initData keeps the level field and the radio text colours in step with
 * whichever button is checked. Tapping submit sends the user id, order id, level and trimmed text
 * through UserServiceApi, and the screen closes only when the server reports success.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.UserServiceApi;
import com.selnotra.godargo.utils.ShowMessage;
import com.selnotra.godargo.utils.VwUtils;

public class ServiceCommentActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title_txt;
    private RelativeLayout view_back;
    private TextView tv_crop, tv_time;
    private RadioButton rb_bad, rb_well, rb_good, rb_best;
    private EditText et_feedback_content;
    /**
     * Order id read from the Intent extra "oid" and passed unchanged to the comment request; it is
     * null if the extra was not supplied.
     */
    private String oid;
    /**
     * Rating sent with the comment. It starts at "5" to match rb_best, which initView checks by
     * default, so a user who never touches the group still sends the top rating.
     */
    private String level = "5";
    private String crops_name;
    private String order_serve_time;
    private RadioGroup rg_group;
    private TextView tv_submit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_comment);
        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        crops_name = intent.getStringExtra("crops_name");
        order_serve_time = intent.getStringExtra("order_serve_time");
        initView();
    }

    private void initView() {
        tv_title_txt = findViewById(R.id.tv_title_txt);
        view_back = findViewById(R.id.view_back);
        tv_crop = findViewById(R.id.tv_crop);
        tv_time = findViewById(R.id.tv_time);
        rb_bad = findViewById(R.id.rb_bad);
        rb_well = findViewById(R.id.rb_well);
        rb_good = findViewById(R.id.rb_good);
        rb_best = findViewById(R.id.rb_best);
        rg_group = findViewById(R.id.rg_group);
        et_feedback_content = findViewById(R.id.et_feedback_content);
        tv_submit = findViewById(R.id.tv_submit);
        // Each header line is set only when its extra is present; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(crops_name))
            tv_crop.setText("选择作物：" + crops_name);
        if (!TextUtils.isEmpty(order_serve_time)) {
            // The extra holds seconds, so it is multiplied by 1000 to give the milliseconds the
            // formatter expects. A non-numeric value makes Long.parseLong throw a
            // NumberFormatException out of onCreate.
            String time = VwUtils.getTime("yyyy-MM-dd", Long.parseLong(order_serve_time) * 1000);
            tv_time.setText("服务时间：" + time);
        }
        // The default is checked before initData registers the listener, so this check fires no
        // callback and the highlight colour has to be applied by hand on the next line.
        rb_best.setChecked(true);
        rb_best.setTextColor(getResources().getColor(R.color.select_marker));
        tv_title_txt.setText("服务评价");
        tv_submit.setOnClickListener(this);
        view_back.setOnClickListener(this);
        initData();
    }

    private void initData() {
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case stores the level, paints the chosen button in select_marker and paints
                // the other three in grey_b. The buttons map to levels 1, 2, 3 and 5.
                switch (checkedId) {
                    case R.id.rb_bad:
                        level = "1";
                        rb_bad.setTextColor(getResources().getColor(R.color.select_marker));
                        rb_well.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_good.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_best.setTextColor(getResources().getColor(R.color.grey_b));
                        break;
                    case R.id.rb_well:
                        level = "2";
                        rb_well.setTextColor(getResources().getColor(R.color.select_marker));
                        rb_bad.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_good.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_best.setTextColor(getResources().getColor(R.color.grey_b));
                        break;
                    case R.id.rb_good:
                        level = "3";
                        rb_good.setTextColor(getResources().getColor(R.color.select_marker));
                        rb_well.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_bad.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_best.setTextColor(getResources().getColor(R.color.grey_b));
                        break;
                    case R.id.rb_best:
                        level = "5";
                        rb_best.setTextColor(getResources().getColor(R.color.select_marker));
                        rb_good.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_well.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_bad.setTextColor(getResources().getColor(R.color.grey_b));
                        break;

                    // Any other id, such as -1 when the group is cleared, falls back to the top
                    // rating and its colours.
                    default:
                        level = "5";
                        rb_best.setTextColor(getResources().getColor(R.color.select_marker));
                        rb_good.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_well.setTextColor(getResources().getColor(R.color.grey_b));
                        rb_bad.setTextColor(getResources().getColor(R.color.grey_b));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String content = et_feedback_content.getText().toString().trim();
        // Blank or whitespace-only text stops here with a prompt, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(ServiceCommentActivity.this, "说说哪里好，鼓励一下我吧~", Toast.LENGTH_SHORT).show();
            return;
        }
        // The level sent is whatever the group listener last stored, or "5" if the selection never
        // changed.
        UserServiceApi.AddSreviceComment(AccountHandler.getUserId(), oid, level, content, AccountHandler.getUserName(), new ServiceCallBack() {
            @Override
            public void failed(int code, String message, String detail) {
                // The server's message is shown and the screen stays open, so the typed text
                // remains for another try.
                ShowMessage.showToast(ServiceCommentActivity.this, message);
            }

            @Override
            public void success(RespBean root, Response response) {
                ShowMessage.showToast(ServiceCommentActivity.this, "评价成功");
                // The screen closes only after the server confirms the save.
                finish();
            }
        });

    }
}

/*
 * onCreate reads the link, title and description from the intent, fills the panel and gives all
 * six targets this one click handler. The WeChat, QQ and "more" clicks all go through send, which
 * builds the same plain-text intent and differs only in the target package. Each path that closes
 * the panel calls the overridden finish, so the panel slides out at the bottom.
 */
package com.selnotra.godargo.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.utils.GlideApp;

/**
 * Bottom share panel for "webUrl", "title", "des" and the cover "img", shown on the panel above the targets.
 * WeChat and QQ get the text share addressed to their app, "more" opens the system share sheet,
 * copy puts the link on the clipboard; the backdrop and cancel close the panel.
 */
public class MyShareActivity extends BaseActivity implements View.OnClickListener {

    String webUrl, title, des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        webUrl = getIntent().getStringExtra("webUrl");
        title = getIntent().getStringExtra("title");
        des = getIntent().getStringExtra("des");
        ((TextView) findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) findViewById(R.id.tv_share_des)).setText(des);
        // A null or unloadable cover URL shows the placeholder instead.
        GlideApp.with(this).load(getIntent().getStringExtra("img")).placeholder(R.mipmap.placeholder_lnd)
                .error(R.mipmap.placeholder_lnd).into((ImageView) findViewById(R.id.iv_share_cover));
        for (int id : new int[]{R.id.view_share_bg, R.id.tv_share_wechat, R.id.tv_share_qq,
                R.id.tv_share_copy, R.id.tv_share_more, R.id.tv_share_cancel}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other id, meaning the backdrop or the cancel button, falls through to the final else
        // and closes the panel.
        if (id == R.id.tv_share_wechat) {
            send("com.tencent.mm");
        } else if (id == R.id.tv_share_qq) {
            send("com.tencent.mobileqq");
        } else if (id == R.id.tv_share_more) {
            send(null);
        } else if (id == R.id.tv_share_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The title becomes the clip's label, and the link is the copied text.
            clipboard.setPrimaryClip(ClipData.newPlainText(title, webUrl));
            showToast("链接已复制");
            finish();
        } else {
            finish();
        }
    }

    private void send(String packageName) {
        StringBuilder text = new StringBuilder();
        // Empty parts are skipped without blank lines. For title "A", an empty des and webUrl "u",
        // the text is "A\nu".
        for (String part : new String[]{title, des, webUrl}) {
            if (!TextUtils.isEmpty(part)) text.append(text.length() > 0 ? "\n" : "").append(part);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (packageName == null) {
            startActivity(Intent.createChooser(intent, getString(R.string.scr_share_to)));
        } else {
            intent.setPackage(packageName);
            // When the named app is missing, the panel stays open so another target can be picked.
            if (intent.resolveActivity(getPackageManager()) == null) {
                showToast("未安装该应用");
                return;
            }
            startActivity(intent);
        }
        finish();
    }

    /**
     * Adds the slide-out animation to each close, matching the push_bottom_in used when the panel
     * opens.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}

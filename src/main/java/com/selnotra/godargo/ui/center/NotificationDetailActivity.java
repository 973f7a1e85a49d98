/*
 * Opens a system message as a web page: the launcher passes the page url and the message's local
 * id, and onCreate marks that id read before it loads the url.
 */
package com.selnotra.godargo.ui.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.local.MessageHandler;

/**
 * The page of a system message; opening it marks the message (its local _id) read.
 */
public class NotificationDetailActivity extends BaseActivity {

    public static void startNotificationDetailActivity(Context context, String url, String id) {
        Intent intent = new Intent(context, NotificationDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        initTitleBar();
        ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.scr_notification_title);
        String id = getIntent().getStringExtra("_id");
        if (!TextUtils.isEmpty(id)) {
            // Runs whenever onCreate runs, not only on the first open.
            MessageHandler.markRead(this, id);
        }
        WebView webView = findViewById(R.id.wv_notification);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links tapped in the page would open in an outside browser; this
        // keeps them in this view.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no url the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}

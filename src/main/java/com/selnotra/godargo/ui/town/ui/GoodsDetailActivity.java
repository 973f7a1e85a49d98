/*
 * Shows one product in a WebView, either by loading the page at the "jumpUrl" extra or, when that
 * extra is empty, by building a small HTML page from the "pcover", "ptitle" and "pcontent" extras.
 * The title bar shows "ptitle" in both cases.
 */
package com.selnotra.godargo.ui.town.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;

/**
 * Product page: the page that "jumpUrl" names, titled "ptitle". Without a url, the cover, title and
 * summary that came with the row are shown.
 */
public class GoodsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        initTitleBar();
        String title = getIntent().getStringExtra("ptitle");
        ((TextView) findViewById(R.id.tv_title_txt)).setText(title);
        WebView webView = findViewById(R.id.wv_goods);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("jumpUrl");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            String cover = getIntent().getStringExtra("pcover");
            // Each extra is HTML-escaped before it goes into the markup, so quotes or tags in the
            // text show as text; an empty cover adds no img tag.
            String html = (TextUtils.isEmpty(cover) ? "" : "<img width='100%' src='" + TextUtils.htmlEncode(cover) + "'/>")
                    + "<h3>" + TextUtils.htmlEncode(String.valueOf(title)) + "</h3><p>"
                    + TextUtils.htmlEncode(String.valueOf(getIntent().getStringExtra("pcontent"))) + "</p>";
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}

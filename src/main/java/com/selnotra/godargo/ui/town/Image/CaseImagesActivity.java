/*
 * Shows a comparison screen with a background image from the "bg_url" extra and a swipeable banner
 * of images from the "imagesurl" extra. onCreate reads both extras into fields before calling
 * initView. initView loads the background straight away, and the banner adapter reads the URL list
 * whenever a page is bound. The back view just finishes the activity.
 */
package com.selnotra.godargo.ui.town.Image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.utils.GlideApp;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;

public class CaseImagesActivity extends BaseActivity {

    private ImageView iv_picture_bg;
    private XBanner xbanner;
    private String bg_url;

    private ArrayList<String> imagesurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_image);

        // The extras are read before initView so that the Glide call for the background and the
        // banner's data already see the values.
        Intent intent = getIntent();
        imagesurl = intent.getStringArrayListExtra("imagesurl");
        bg_url = intent.getStringExtra("bg_url");

        initView();
    }

    private void initView() {

        findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title_txt = findViewById(R.id.tv_title_txt);
        tv_title_txt.setText("图片对比");
        iv_picture_bg = findViewById(R.id.iv_picture_bg);

        xbanner = findViewById(R.id.xbanner);

        GlideApp.with(CaseImagesActivity.this)
                .load(bg_url)
                .transform(new CenterCrop())
                .into(iv_picture_bg);

        // Each banner page is bound by position into the same list that setData receives below, so
        // position indexes imagesurl directly. The cast assumes the banner's item views are
        // ImageViews.
        xbanner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {

                String url = imagesurl.get(position);
                ImageView imageView = (ImageView) view;
                GlideApp.with(CaseImagesActivity.this)
                        .load(url)
                        .transform(new CenterCrop())
                        .into(imageView);
            }
        });
        xbanner.setData(imagesurl, null);

    }
}

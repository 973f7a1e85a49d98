/*
 * Full-screen viewer that pages through the "imagesurl" extra with PhotoAdapter, starting at
 * "currentPosition". A "n/total" counter stays in step with the visible page. The title bar is set
 * up first and then restyled with a black background and its divider line hidden. A null or empty
 * list finishes the activity before any adapter is attached.
 */
package com.selnotra.godargo.ui.town.Image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

    private PhotoViewPager photoViewPager;
    private PhotoAdapter photoAdapter;

    private ArrayList<String> stringArrayList = new ArrayList<>();
    private int currentPosition;
    private TextView tv_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        initTitleBar();
        initView();
    }

    private void initView() {
        findViewById(R.id.view_title_line).setVisibility(View.GONE);
        findViewById(R.id.rl_title_bg).setBackgroundColor(getResources().getColor(android.R.color.black));
        tv_index = findViewById(R.id.tv_index);
        photoViewPager = findViewById(R.id.view_pager_photo);
        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("currentPosition", 0);
        stringArrayList = intent.getStringArrayListExtra("imagesurl");
        if (stringArrayList == null || stringArrayList.size() == 0) {
            finish();
            return;
        }

        photoAdapter = new PhotoAdapter(stringArrayList, this);
        photoViewPager.setAdapter(photoAdapter);
        // Passing false jumps straight to the start page, with no scroll animation from page 0.
        photoViewPager.setCurrentItem(currentPosition, false);

        // Pages are 0-based but the counter is 1-based, so position 2 of 5 images shows "3/5". The
        // listener below repeats this for each newly selected page, so the counter follows swipes.
        tv_index.setText((currentPosition + 1) + "/" + stringArrayList.size());
        photoViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                tv_index.setText((currentPosition + 1) + "/" + stringArrayList.size());
            }
        });
    }

}

/*
 * Sets up the crop detail layout and title bar, then only shows the "cropsid" intent extra in a
 * toast; no other data is loaded.
 */
package com.selnotra.godargo.ui.town.ui;

import android.os.Bundle;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;

//具体农作物详情
public class CropDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_detail);
        initTitleBar();
        String cropsid=getIntent().getStringExtra("cropsid");
        showToast("cropsid="+cropsid);
    }
}

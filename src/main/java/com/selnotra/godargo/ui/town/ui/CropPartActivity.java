/*
 * Shows crop parts taken from the "crop_part" intent extra in a three-column grid. Tapping a part
 * opens PictureSelectActivity with both cb, read from "crop_bean", and the chosen part. This
 * screen then closes with RESULT_OK. There is no paging: load-more is off, and the list comes only
 * from the intent.
 */
package com.selnotra.godargo.ui.town.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CropBean;
import com.selnotra.godargo.bean.CropPartBean;
import com.selnotra.godargo.ui.town.adapter.CropPartAdapter;

import java.util.ArrayList;
import java.util.List;

//植物类型
public class CropPartActivity extends BaseActivity {
    CropBean cb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crops);
        cb=(CropBean)getIntent().getSerializableExtra("crop_bean");
        initTitleBarNoLIne();
        initAdapter();
    }

    private void initAdapter(){
        RecyclerView rv_list = findViewById(R.id.rv_list);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,3);
        rv_list.setLayoutManager(mLayoutManager);
        List<CropPartBean> beans = new ArrayList<>();
        // The adapter starts with an empty list. Its data is set at the end, after the click
        // listener is registered.
        final CropPartAdapter adapter = new CropPartAdapter(R.layout.item_crop_part_list, beans,this);
        adapter.setEnableLoadMore(false);
        rv_list.setAdapter(adapter);
        rv_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, int position) {
                CropPartBean bean =  (CropPartBean) adapter.getItem(position);
                Intent intent = new Intent(CropPartActivity.this, PictureSelectActivity.class);
                intent.putExtra("crop_bean", cb);
                intent.putExtra("crops_part_bean", bean);
                startActivity(intent);
                // The result is set before finish so the caller receives RESULT_OK when this
                // screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        ArrayList<CropPartBean> beanList = (ArrayList<CropPartBean>)getIntent().getSerializableExtra("crop_part");
        // A missing extra gives an empty grid instead of a null list.
        if(beanList == null)beanList = new ArrayList<>();
        adapter.setNewData(beanList);
    }
}

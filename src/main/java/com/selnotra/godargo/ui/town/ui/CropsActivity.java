/*
 * Shows a three-column grid of crops loaded from the server. Tapping a crop opens
 * PictureSelectActivity with that crop and the current crop-part list, under request code 8801.
 * onCreate sets the title and back button, then initAdapter builds the grid and calls refresh.
 * refresh makes two independent requests: one replaces crops and crop_part from the response, the
 * other stores an upload token under "qiniu_uptoken" in two caches. When the picture screen
 * returns RESULT_OK, this screen finishes as well.
 */
package com.selnotra.godargo.ui.town.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CropBean;
import com.selnotra.godargo.bean.CropPartBean;
import com.selnotra.godargo.bean.wrap.WrapTownChannel;
import com.selnotra.godargo.bean.wrap.WrapUptoken;
import com.selnotra.godargo.cache.CacheData;
import com.selnotra.godargo.cache.CacheManager;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.town.adapter.CropsAdapter;
import com.selnotra.godargo.ui.town.ui.ItemDecoration.GridSpacingItemDecoration;
import com.selnotra.godargo.utils.ACache;
import com.selnotra.godargo.utils.VwUtils;

import java.util.ArrayList;

/**
 * 种植作物
 */
public class CropsActivity extends BaseActivity {

    private CropsAdapter listAdapter;
    /**
     * Both lists are replaced wholesale in refresh rather than filled in place, so the adapter
     * only sees new crops through setNewData. crop_part is read at tap time, so a tap before the
     * response arrives passes the initial empty list.
     */
    public ArrayList<CropBean> crops = new ArrayList<>();
    public ArrayList<CropPartBean> crop_part = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crops);
        toStartLocation();
        TextView tv_title = findViewById(R.id.tv_title_txt);
        tv_title.setText("选择您要诊断的农作物");
        findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for the picture screen started with 8801 closes this screen. Any other
        // result leaves the grid open for another choice.
        if (resultCode == RESULT_OK && requestCode == 8801) finish();
    }

    /**
     * 配置适配器
     */
    private void initAdapter() {
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        final int padding = VwUtils.getSW(this, 0);

        // The count check keeps the spacing decoration and click listener from being added twice
        // if initAdapter runs again on the same RecyclerView. The layout manager and adapter are
        // still replaced on every call.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, padding, false));
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The item comes from the adapter handed to the listener, so it reflects
                    // whatever list setNewData last installed.
                    CropBean cb = (CropBean) adapter.getItem(position);
                    Intent intent = new Intent(CropsActivity.this, PictureSelectActivity.class);
                    intent.putExtra("crop_bean", cb);
                    intent.putExtra("crop_part", crop_part);
                    startActivityForResult(intent, 8801);
                }
            });
        }

        //设置布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter starts with the crops list as it is now, which is empty on the first run.
        // Load-more is off because the whole list arrives in one response.
        listAdapter = new CropsAdapter(R.layout.item_crops_list, crops, this);
        listAdapter.setEnableLoadMore(false);
        recyclerView.setAdapter(listAdapter);
        refresh();
    }

    /**
     * 网络请求刷新页面
     */
    private void refresh() {
        Api.getCropCategorys(new ServiceCallBack<WrapTownChannel>() {
            @Override
            public void failed(int code, String msg, String info) {
                showToast(msg);
            }

            @Override
            public void success(RespBean resp, Response<WrapTownChannel> response) {
                crops = response.body().crops;
                crop_part = response.body().crop_part;
                // Null fields in the response become empty lists, so neither the adapter nor the
                // intent extra built on tap ever receives null.
                if (crops == null) crops = new ArrayList<>();
                if (crop_part == null) crop_part = new ArrayList<>();
                listAdapter.setNewData(crops);
            }
        });
        // This request runs alongside the category request, and their callbacks can arrive in
        // either order. A failure of either shows the server message as a toast.
        Api.getQiniuToken(AccountHandler.checkLogin(), "2", new ServiceCallBack<WrapUptoken>() {
            @Override
            public void failed(int code, String msg, String info) {
                showToast(msg);
            }

            @Override
            public void success(RespBean resp, Response<WrapUptoken> response) {
                String uptoken = response.body().getUptoken();
                ACache aCache = ACache.get(CropsActivity.this);
                // The same token is written under the same key to both ACache and CacheManager, so
                // code reading from either store finds it.
                aCache.put("qiniu_uptoken", uptoken);
                CacheManager.getInstance().saveCache(new CacheData<String>("qiniu_uptoken", uptoken));
            }
        });
    }

}

/*
 * Shows the crops from UserServiceApi.SreviceCropList in a three-column grid; tapping one stores
 * its name and id and calls toService. toService sends a third-party login to BindMobileActivity
 * with request 7004, and sends a phone login straight to showServiceDialog. showServiceDialog
 * fetches the service summary and opens ShowServiceDialog. onActivityResult resumes the same path
 * once the binding returns RESULT_OK, and the case id and any starting crop come from intent
 * extras and ride along into the dialog.
 */
package com.selnotra.godargo.ui.center.ui;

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
import com.selnotra.godargo.bean.ServiceSummeryBean;
import com.selnotra.godargo.bean.wrap.WrapServiceCrop;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.UserServiceApi;
import com.selnotra.godargo.ui.BindMobileActivity;
import com.selnotra.godargo.ui.center.adapter.CropsListAdapter;
import com.selnotra.godargo.view.ShowServiceDialog;

import java.util.ArrayList;

/**
 * Expert-hotline order: pick one of the crops the experts serve, then the paid service dialog. As in
 * CaseDetailActivity, a QQ/WeChat login binds a phone first (7004).
 */
public class FastServiceActivity extends BaseActivity {

    /**
     * Filled from the extras in onCreate; a grid tap overwrites the crop pair, while caseId keeps
     * its extra value and may be null.
     */
    private String cropName, cropId, caseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_service);
        initTitleBar();
        ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.scr_fast_title);
        cropName = getIntent().getStringExtra("crop_name");
        cropId = getIntent().getStringExtra("crop_id");
        caseId = getIntent().getStringExtra("case_id");
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        final CropsListAdapter adapter = new CropsListAdapter(R.layout.item_crops_list);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                CropBean crop = (CropBean) adapter.getItem(position);
                cropName = crop.getCrops_name();
                cropId = crop.getCrops_id();
                toService();
            }
        });
        UserServiceApi.SreviceCropList(new ServiceCallBack<WrapServiceCrop>() {
            @Override
            public void failed(int code, String msg, String detail) {
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<WrapServiceCrop> response) {
                // A null list is replaced by an empty one before it reaches the adapter.
                adapter.setNewData(response.body().list == null ? new ArrayList<CropBean>() : response.body().list);
            }
        });
    }

    /**
     * The login state decides the path; any state other than THIRD or MOBILE does nothing.
     */
    private void toService() {
        if (AccountHandler.LOGIN_TYPE.THIRD == AccountHandler.getUserState()) {
            // The user's openId, nickname and typeId go to the bind screen, which passes them to
            // Api.bindThird.
            BindMobileActivity.startBindMobileActivityForResult(this, AccountHandler.getUser().openId,
                    AccountHandler.getUser().nickname, AccountHandler.getUser().typeId, 7004);
        } else if (AccountHandler.LOGIN_TYPE.MOBILE == AccountHandler.getUserState()) {
            showServiceDialog();
        }
    }

    private void showServiceDialog() {
        UserServiceApi.ServiceSummery(new ServiceCallBack<ServiceSummeryBean>() {
            @Override
            public void failed(int code, String msg, String detail) {
                showToast(msg);
            }

            @Override
            public void success(RespBean respBean, Response<ServiceSummeryBean> response) {
                // The dialog takes the summary body, the hot line string, the case and crop chosen
                // here, and the stored phone.
                new ShowServiceDialog(FastServiceActivity.this, response.body(), getString(R.string.hot_line), caseId,
                        cropName, cropId, AccountHandler.getUserPhone()).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The state is checked again after the bind, so the dialog opens only once the saved login
        // reads as a phone login; a cancelled bind does nothing.
        if (resultCode == RESULT_OK && requestCode == 7004
                && AccountHandler.LOGIN_TYPE.MOBILE == AccountHandler.getUserState()) {
            showServiceDialog();
        }
    }
}

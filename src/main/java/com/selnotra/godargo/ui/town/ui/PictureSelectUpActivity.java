/*
 * Shows a photo whose path comes in the intent, uploads it to Qiniu storage, then sends the stored
 * image's URL with the intent's crop id to an image recognition API. onCreate binds the views,
 * reads the crop and then calls showImg, which starts the upload. The upload callbacks update the
 * progress bar and status text. On success they pass the stored key to imageRecognition, whose
 * reply feeds showResult and fills the ViewPager through MyVpAdapter. The crop read in onCreate
 * and the image URL stored by imageRecognition are shared state that the later steps rely on.
 */
package com.selnotra.godargo.ui.town.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.isif.alibs.utils.ALog;

import com.bumptech.glide.Glide;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CropBean;
import com.selnotra.godargo.bean.CropPartBean;
import com.selnotra.godargo.bean.wrap.WrapImage;
import com.selnotra.godargo.cache.CacheData;
import com.selnotra.godargo.cache.CacheManager;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.IfOkNet;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.town.adapter.MyVpAdapter;
import com.selnotra.godargo.utils.ACache;
import com.selnotra.godargo.utils.ScaleTransformer;
import com.selnotra.godargo.utils.VwUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 普通拍摄图片后上传
 */

public class PictureSelectUpActivity extends BaseActivity {


    private ImageView iv_picture_select;
    private TextView tv_picture_progress;
    private TextView tv_picture_txt_loading;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private LinearLayout ll_loading;
    private boolean isCancelled;
    /**
     * Crop passed as "crop_bean"; when it is null the photo still uploads but recognition is
     * skipped.
     */
    CropBean cb = null;
    CropPartBean cpb;
    /**
     * Set by imageRecognition before its request, so showResult can hand the same URL to the pager
     * adapter.
     */
    private String crop_photo_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_picture_select_up);

        iv_picture_select = findViewById(R.id.iv_picture_select);
        tv_picture_progress = findViewById(R.id.tv_picture_progress);
        tv_picture_txt_loading = findViewById(R.id.tv_picture_txt_loading);
        progressBar = findViewById(R.id.progressBar);
        ll_loading = findViewById(R.id.ll_loading);

        // Read before showImg runs, because the upload callback leads to imageRecognition, which
        // checks this field.
        cb = (CropBean) getIntent().getSerializableExtra("crop_bean");

        VwUtils.setVLWH(this, (RelativeLayout) findViewById(R.id.rl_picture_up),
                VwUtils.getSW(this), VwUtils.getSW(this, 210));
        // The close and camera buttons both just finish the screen.
        findViewById(R.id.iv_picture_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_picture_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findViewById(R.id.vp);
        // Keeps up to three pages on each side of the current one alive, so the scale transformer
        // always has neighbours to draw.
        viewPager.setOffscreenPageLimit(3);
        //设置viewPager 的 切换动画
        viewPager.setPageTransformer(false, new ScaleTransformer());
        showImg(getIntent().getStringExtra("imgpath"));
    }

    /**
     * Loads the image with Glide, then uploads the same file; an empty path shows a toast and
     * starts no upload.
     */
    private void showImg(String imgpath) {
        if (!TextUtils.isEmpty(imgpath)) {
            Glide.with(this).load(imgpath).into(iv_picture_select);
        } else {
            showToast("图片地址有误");
            return;
        }

        String uptime = VwUtils.getTime("yyyyMMddHHmmss");
        int uprandom = new Random().nextInt(100000);
        // Key is "snsAndroid/" plus a 14-digit timestamp, an underscore, a random number from 0 to
        // 99999 and ".jpg"; for example, random 4273 ends the key with "_4273.jpg".
        final String key = "snsAndroid/" + uptime + "_" + uprandom + ".jpg";


        String uptoken = "";
        // The token is looked up first in ACache and then, if empty, in CacheManager; an exception
        // is printed and any token read before it is kept.
        try {
            uptoken = ACache.get(this).getAsString("qiniu_uptoken");
            CacheData data = CacheManager.getInstance().getCache("qiniu_uptoken");
            if (TextUtils.isEmpty(uptoken)) {
                uptoken = data.getData().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(uptoken)) {
            // 无缓存时使用的备用上传凭证
            uptoken = "YOUR_QINIU_UPLOAD_TOKEN";
        }

        UploadManager uploadManager = IfOkNet.uploadManager();
        uploadManager.put(imgpath, key, uptoken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        ALog.e("七牛 " + key + ",\r\n " + info + ",\r\n " + res);
                        // Counts as success only when the HTTP result is OK and the JSON reply
                        // carries a non-empty "key", which is the name recognition uses.
                        if (info.isOK() && res != null && !TextUtils.isEmpty(res.optString("key"))) {
                            tv_picture_txt_loading.setText("上传成功");
                            tv_picture_txt_loading.setVisibility(View.GONE);
                            imageRecognition(res.optString("key"));
                        } else {
                            tv_picture_txt_loading.setText("上传失败");
                            tv_picture_txt_loading.setVisibility(View.VISIBLE);
                        }
                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        ALog.d("七牛 " + key + ": " + percent);
                        // percent runs from 0.0 to 1.0 and intValue truncates, so 0.456 shows
                        // "45%"; at 1.0 the text reaches 100 and is hidden.
                        int percentC = new Double(100 * percent).intValue();
                        tv_picture_progress.setText(percentC + "%");
                        if (percentC >= 100) {
                            tv_picture_progress.setVisibility(View.GONE);
                        } else {
                            tv_picture_progress.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(percentC);
                    }
                }, null));
    }


    private void imageRecognition(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (cb == null) {
            return;
        }
        ll_loading.setVisibility(View.VISIBLE);
        //图像识别
        String imgAbsurl = "http://image.cdn-host.example/" + key;
        crop_photo_url = "http://image.cdn-host.example/" + key;
        Api.imageRecognition(AccountHandler.checkLogin(), cb.getCrops_id(), imgAbsurl, new ServiceCallBack
                <WrapImage>() {
            @Override
            public void failed(int code, String msg, String detail) {
                ll_loading.setVisibility(View.GONE);
                showToast(msg);
                // Passing null leaves the pager as it was, because showResult ignores a null list.
                showResult(null);
            }

            @Override
            public void success(RespBean respBean, Response<WrapImage> resp) {
                ll_loading.setVisibility(View.GONE);
                List<WrapImage.DiseasesBean> beans = resp.body().getDiseases();
                if (beans == null) {
                    beans = new ArrayList<>();
                }
                // An empty disease bean is always appended, so the list is never empty and the
                // pager gets one extra trailing page.
                beans.add(new WrapImage.DiseasesBean());
                showResult(beans);
            }
        });
    }

    /**
     * Only a non-empty list replaces the adapter; cb is non-null here because imageRecognition
     * returns early without it.
     */
    private void showResult(List<WrapImage.DiseasesBean> beans) {
        if (beans != null && beans.size() > 0) {
            // Old page views are removed before the new adapter is set, so pages from an earlier
            // result don't linger.
            viewPager.removeAllViews();
            MyVpAdapter vpAdapter = new MyVpAdapter(PictureSelectUpActivity.this, beans, crop_photo_url,
                    cb.getCrops_id(), "");
            viewPager.setAdapter(vpAdapter);
        }
    }
}

/*
 * Lets the user capture a crop photo from a live camera preview or pick one from documents, then
 * opens PictureSelectUpActivity with the image path and the crop passed in by the caller. Camera
 * capture goes through CameraSurfaceView. Its callback, onPictureTaken, decodes the frame, rotates
 * it, scales it to screen size, crops it to the dashed guide view, saves each stage and keeps only
 * the last stage that was saved. Picking goes through a TakePhoto instance wrapped for runtime
 * permission checks. Its lifecycle calls are forwarded here, and takeSuccess hands the first image
 * to the same showImg. The preview is attached only once CAMERA permission is granted.
 */
package com.selnotra.godargo.ui.town.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.isif.alibs.utils.ALog;
import cn.isif.alibs.utils.ToastUtils;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.CropBean;
import com.selnotra.godargo.ui.town.camera.CameraSurfaceView;
import com.selnotra.godargo.utils.SdCardUtil;
import com.selnotra.godargo.utils.VwUtils;
import com.selnotra.godargo.view.ShowPhoteoTipsDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;

public class PictureSelectActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener, Camera.PictureCallback {

    /**
     * Request code for the CAMERA permission. onRequestPermissionsResult handles this code itself,
     * and any other code goes to TakePhoto's PermissionManager.
     */
    public static final int REQUEST_CODE_CAMERA = 11;

    private TakePhoto takePhoto;
    /**
     * Crop read from the "crop_bean" extra and forwarded unchanged to the next screen.
     */
    CropBean cb;
    /**
     * Set only when invoke gets a WAIT result, so the TakePhoto call held up by a permission
     * request can be resumed in onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;
    private CameraSurfaceView cameraSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto is created and given the saved bundle before anything else. This pairs with
        // onSaveInstanceState, which stores its state in the same bundle.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        new ShowPhoteoTipsDialog(this).show();
        // 设置全屏
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picture_select);
        cb = (CropBean) getIntent().getSerializableExtra("crop_bean");
        //Event
        findViewById(R.id.iv_picture_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//取消拍照
                finish();
            }
        });
        findViewById(R.id.iv_picture_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//闪光灯
                // Toggles between modes 0 and 1: 0 becomes 1, and any non-zero mode becomes 0. The
                // icon is then refreshed to match.
                int flashMode = cameraSurfaceView.getCameraFlashMode() == 0 ? 1 : 0;
                cameraSurfaceView.takeFlashMode(flashMode);
                showCameraFlash();
            }
        });
        findViewById(R.id.tv_picture_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//选择图片
                onPictureSelect(getTakePhoto());
            }
        });
        findViewById(R.id.rl_picture_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//拍照
                cameraSurfaceView.takePicture(PictureSelectActivity.this);
            }
        });
        findViewById(R.id.tv_picture_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//切换前后摄像头
                // Back switches to front; any other current facing switches to back.
                int cameraFacing = cameraSurfaceView.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                cameraSurfaceView.takeFacing(cameraFacing);
            }
        });
        //适配虚线框
        ImageView iv_bg = findViewById(R.id.iv_picture_bg);
        // The guide is made square on VwUtils.getSW(this, 337). Its on-screen size and position
        // later define the crop rectangle in onPictureTaken, so resizing it changes the region
        // that is saved.
        int widthDef = VwUtils.getSW(this, 337);
        VwUtils.setVLWH(this, iv_bg, widthDef, widthDef);
        //对焦
        findViewById(R.id.iv_picture_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cameraSurfaceView.setAutoFocus(view, motionEvent);
                // Returning true consumes the touch, so every event of the gesture reaches
                // setAutoFocus.
                return true;
            }
        });
        //放大
        SeekBar seekBar = findViewById(R.id.seekbar_picture);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress value goes to setZoom; its range comes from the SeekBar in the
                // layout.
                cameraSurfaceView.setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        FrameLayout fl_camera = findViewById(R.id.fl_picture_camera);
        // Created unconditionally, so the flash, facing and shutter handlers and showCameraFlash
        // below have a non-null view even while the permission request is pending.
        cameraSurfaceView = new CameraSurfaceView(this, this);
        // The preview, which opens the camera, is added once the camera permission is granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            fl_camera.addView(cameraSurfaceView);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
        showCameraFlash();
    }

    private void showCameraFlash() {
        ImageView iv_flash = findViewById(R.id.iv_picture_flash);
        // Mode 0 shows the flash-off icon, and any other mode shows the on icon.
        if (cameraSurfaceView.getCameraFlashMode() == 0) {
            iv_flash.setImageResource(R.mipmap.icon_camera_flash);
        } else {
            iv_flash.setImageResource(R.mipmap.camera_flash_on);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // The timestamp plus a random number from 0 to 99999 keeps two shots in the same
            // second apart. Each stage then appends its index and size; for example, stage 0 of a
            // 4000x3000 frame ends in "_0_4000_3000.jpg".
            String name = "image_" + VwUtils.getTime("yyyyMMddHHmmss") + "_" + (new Random()).nextInt(100000);

            WindowManager windowManager = getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            int dmW = dm.widthPixels;// 屏幕宽
            int dmH = dm.heightPixels;// 屏幕高
            ImageView iv = findViewById(R.id.iv_picture_bg);
            // The guide's size and screen position are in screen pixels. The frame is later
            // stretched to exactly the screen size, so these coordinates map directly onto it.
            int ivWidth = iv.getWidth();
            int ivHeight = iv.getHeight();
            int[] ivStart = new int[2];
            iv.getLocationOnScreen(ivStart);
            //初始图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of the default 4, halving memory for large
            // camera frames.
            options.inPreferredConfig = Bitmap.Config.RGB_565;// 设置最终的图片格式
            ByteArrayInputStream isBm = new ByteArrayInputStream(data);
            // If decoding fails, bmp is null and the first bmp.getWidth() call throws. The
            // enclosing catch absorbs it, so no image is shown.
            SoftReference<Bitmap> bitmapSoftReference = new SoftReference<Bitmap>(BitmapFactory.decodeStream(isBm, null, options));
            Bitmap bmp = bitmapSoftReference.get();
            // Each stage's path stays empty unless that stage saved successfully; the selection
            // below skips empty paths.
            String imgPath = "";
            Bitmap bitmap = null;
            String bitmapPath = "";
            Bitmap bmpnew = null;
            String bmpnewPath = "";
            Bitmap bitmapnew = null;
            String bitmapnewPath = "";

            try {
                //保存到本地
                imgPath = SdCardUtil.saveBitmap(bmp, (name + "_0_" + bmp.getWidth() + "_" + bmp.getHeight() + ".jpg"), 95, false);
                // 旋转图片操作:按摄像头方向旋转bmp
                Matrix matrix = new Matrix();
                matrix.reset();
                // Turns the sensor frame to portrait: 90 degrees for the back camera, 270 for any
                // other facing. A 4000x3000 frame becomes 3000x4000.
                int degrees = 90;
                if (cameraSurfaceView.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_BACK)
                    degrees = 270;//前置摄像头旋转角度
                matrix.setRotate(degrees);
                ALog.d("Camera  相机纠正 " + degrees);
                ALog.d("Camera  屏幕宽高 " + dmW + "_" + dmH);
                ALog.d("Camera  虚线宽高 " + ivWidth + "_" + ivHeight);
                ALog.d("Camera  图片宽高0 " + bmp.getWidth() + "_" + bmp.getHeight());
                try {
                    //旋转图片
                    bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                    //保存到本地
                    bitmapPath = SdCardUtil.saveBitmap(bitmap, (name + "_1_" + bitmap.getWidth() + "_" + bitmap.getHeight() + ".jpg"), 95, false);
                    ALog.d("Camera  图片宽高1 " + bitmap.getWidth() + "_" + bitmap.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Scaling uses the rotated bitmap when rotation succeeded, otherwise the raw
                // decode. It stretches to exactly dmW x dmH without keeping the aspect ratio, for
                // example from 3000x4000 to 1080x1920.
                try {
                    //缩放到屏幕大小
                    if (bitmap == null) {
                        bmpnew = Bitmap.createScaledBitmap(bmp, dmW, dmH, true);
                    } else {
                        bmpnew = Bitmap.createScaledBitmap(bitmap, dmW, dmH, true);
                    }
                    //保存到本地
                    bmpnewPath = SdCardUtil.saveBitmap(bmpnew, (name + "_2_" + bmpnew.getWidth() + "_" + bmpnew.getHeight() + ".jpg"), 95, false);
                    ALog.d("Camera  图片宽高2 " + bmpnew.getWidth() + "_" + bmpnew.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If bmpnew is null or the guide rectangle extends past its edges, createBitmap
                // throws and only this stage is skipped. The earlier saved stages are kept.
                try {
                    //裁剪
                    bitmapnew = Bitmap.createBitmap(bmpnew, ivStart[0], ivStart[1], ivWidth, ivHeight);
                    //保存到本地
                    bitmapnewPath = SdCardUtil.saveBitmap(bitmapnew, (name + "_3_" + bitmapnew.getWidth() + "_" + bitmapnew.getHeight() + ".jpg"), 95, true);
                    ALog.d("Camera  图片宽高3 " + bitmapnew.getWidth() + "_" + bitmapnew.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //显示
                String showImg = "";
                if (!TextUtils.isEmpty(imgPath)) showImg = imgPath;
                if (!TextUtils.isEmpty(bitmapPath)) showImg = bitmapPath;
                if (!TextUtils.isEmpty(bmpnewPath)) showImg = bmpnewPath;
                if (!TextUtils.isEmpty(bitmapnewPath)) showImg = bitmapnewPath;
                showImg(showImg);
                //删除所有,只保留显示那张的
                delPath(showImg, imgPath);
                delPath(showImg, bitmapPath);
                delPath(showImg, bmpnewPath);
                delPath(showImg, bitmapnewPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除其他图片
     *
     * @param old  显示那张图片,不删除
     * @param path 加载的图片
     */
    public void delPath(String old, String path) {
        // old must be non-null; onPictureTaken always passes at least an empty string.
        if (old.equals(path)) return;
        try {
            File file = new File(path);
            if (file.exists()) file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择图片
     */
    public void onPictureSelect(TakePhoto takePhoto) {
        configCompress(takePhoto);
        // TakePhoto writes the picked and cropped image to this file. It is named after the
        // current milliseconds under /temp/ on external storage, and its directory is created
        // first if absent.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so that document-picker and crop results reach TakePhoto, which reports them
        // through takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // On grant, the preview is attached to the same container onCreate uses. On denial,
            // only a toast is shown and the container stays empty. The return keeps this request
            // code away from PermissionManager.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((FrameLayout) findViewById(R.id.fl_picture_camera)).addView(cameraSurfaceView);
            } else {
                ToastUtils.showShort("相机权限被拒绝");
            }
            return;
        }
        // Any other request code comes from TakePhoto's own permission checks. The saved
        // invokeParam lets handlePermissionsResult continue the held-up call.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }


    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Created once, on first use, and wrapped by TakePhotoInvocationHandler so that its
            // calls pass through invoke below for a permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Cancel and failure do nothing, so the camera screen simply stays open.
     */
    @Override
    public void takeCancel() {

    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeSuccess(TResult result) {
        try {
            ArrayList<TImage> images = result.getImages();
            // Only the first returned image is used, through the path from getOriginalPath.
            if (images != null && images.size() > 0) showImg(images.get(0).getOriginalPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The returned type tells TakePhoto whether to proceed. WAIT means a permission request is
        // outstanding, so the call is kept for onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) this.invokeParam = invokeParam;
        return type;
    }

    /**
     * 跳转图片界面 - 选择或拍照后
     *
     * @param imgPath 本地地址
     */
    private void showImg(String imgPath) {
        // An empty path is ignored. The next screen is started without finishing this one, and
        // "crops_part_bean" is always an empty string.
        if (!TextUtils.isEmpty(imgPath)) {
            Intent intent = new Intent(this, PictureSelectUpActivity.class);
            intent.putExtra("imgpath", imgPath);
            intent.putExtra("crop_bean", cb);
            intent.putExtra("crops_part_bean", "");
            startActivity(intent);
        }
    }

    // 配置压缩参数
    private void configCompress(TakePhoto takePhoto) {
        // Compression limits of 100 for size and 800 for pixels are set, with
        // enableReserveRaw(true).
        CompressConfig config = new CompressConfig.Builder().setMaxSize(100).setMaxPixel(800).enableReserveRaw(true).create();
        takePhoto.onEnableCompress(config, true);
    }

    //裁剪参数
    private CropOptions getCropOptions() {
        //裁剪输出尺寸
        CropOptions.Builder builder = new CropOptions.Builder();
        // Cropped output is requested at 480 by 800.
        builder.setOutputX(480).setOutputY(800);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

}

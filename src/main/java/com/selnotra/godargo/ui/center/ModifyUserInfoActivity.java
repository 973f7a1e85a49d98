/*
 * Shows the user's avatar and nickname, lets them pick a new avatar or edit the nickname, and
 * submits the changes. A lazily built TakePhoto instance handles picking, cropping and
 * compression. This activity forwards to it the lifecycle callbacks, the activity results and the
 * permission results, and the chosen image path comes back through takeSuccess. On submit,
 * updateUserInfo shows the progress dialog. If an image was picked, it fetches an upload token,
 * uploads the file through QiNiuHandler and builds the avatar URL from the returned key. Otherwise
 * it reuses the current avatar. Either way it ends in modifyUserInfo, which posts an event and
 * closes the screen on success.
 */
package com.selnotra.godargo.ui.center;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.selnotra.godargo.bean.UserBean;
import com.selnotra.godargo.bean.wrap.WrapUptoken;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.center.ui.ModifyUsernameActivity;
import com.selnotra.godargo.ui.event.MessageEvent;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.QiNiuHandler;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {

    private TextView tv_title_txt, tv_title_more;

    private RelativeLayout iv_back_button;

    ImageView iv_user_image;

    TextView tv_user_name;

    /**
     * Created only by getTakePhoto, wrapped by TakePhotoInvocationHandler so that picker calls
     * pass through invoke() for a permission check first.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call that was put on hold while permissions were requested, so
     * onRequestPermissionsResult can hand it back to PermissionManager.
     */
    private InvokeParam invokeParam;

    /**
     * Local path of the picked avatar; it stays null until takeSuccess runs, and while it is empty
     * a submit skips the upload and keeps the old avatar.
     */
    String imgPath;

    ProgressDialog dialog;

    /**
     * May be null when the launching intent carried no extra, so every reader checks it before
     * use.
     */
    UserBean userBean;

    /**
     * The UserBean travels as a Serializable extra under the key "userBean", the same key onCreate
     * reads back.
     */
    public static void startModifyUserInfoActivity(Context context, UserBean user){
        Intent intent = new Intent(context, ModifyUserInfoActivity.class);
        intent.putExtra("userBean", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto gets back the state that onSaveInstanceState handed it.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        userBean = (UserBean)getIntent().getSerializableExtra("userBean");
        initView();
    }

    void initView() {
        iv_back_button = findViewById(R.id.view_back);
        tv_title_txt = findViewById(R.id.tv_title_txt);
        tv_title_more = findViewById(R.id.tv_title_more);
        tv_user_name = findViewById(R.id.tv_user_name);
        iv_user_image = findViewById(R.id.iv_user_image);
        iv_user_image.setOnClickListener(this);
        iv_back_button.setOnClickListener(this);
        tv_title_more.setText("\u63d0\u4ea4");
        tv_title_more.setOnClickListener(this);
        tv_title_more.setTextColor(getResources().getColor(R.color.text_green));
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        tv_title_txt.setText("\u7f16\u8f91\u8d44\u6599");

        // One dialog serves the whole submit flow; each success and failure branch of the token,
        // upload and modify calls dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setTitle("\u63d0\u793a");
        dialog.setMessage("\u6b63\u5728\u4fee\u6539\u7528\u6237\u4fe1\u606f");

        // Without a bean the views keep their layout defaults, and an empty nickname then makes
        // check() refuse to submit.
        if(userBean!=null){
            refreshUI();
        }
    }

    /**
     * Loads the stored avatar URL as a circle-cropped image, with the placeholder shown while
     * loading and on any load error.
     */
    private void refreshUI(){
        GlideApp.with(this).load(userBean.avatar)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(
                        new GlideCircleTransform(this))
                .into(iv_user_image);

        tv_user_name.setText(userBean.nickname);
    }

    /**
     * Remembers the path for the next submit and previews it locally in the same circle style
     * before anything is uploaded.
     */
    private void showImg(String imgPath) {
        this.imgPath = imgPath;

        GlideApp.with(this).load(imgPath)
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .transforms(
                        new GlideCircleTransform(this))
                .into(iv_user_image);
    }

    /**
     * Turns on compression, then asks TakePhoto to pick a document and crop it into a fresh file
     * named <millis>.jpg under the external storage temp folder; the result arrives in
     * takeSuccess.
     */
    public void onPictureSelect(TakePhoto takePhoto) {
        configCompress(takePhoto);

        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        // mkdirs creates the temp folder on first use so the crop output has somewhere to be
        // written.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
    }

    /**
     * The first call comes from onCreate before super.onCreate, so the same instance exists before
     * any saved state or result is forwarded to it.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_back:
                finish();
                break;
            case R.id.tv_title_more:
                // The nickname sent is whatever the label shows, which may be a name returned from
                // the editor and not yet saved.
                if(check()){
                    updateUserInfo(tv_user_name.getText().toString(), imgPath);
                } else {
                    ToastUtils.showShort("\u7528\u6237\u4fe1\u606f\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5\uff01");
                }
                break;
            // The avatar image and its row both open the same picker.
            case R.id.iv_user_image:
            case R.id.rl_avatar:
                onPictureSelect(getTakePhoto());
                break;
            case R.id.rl_nickname:
                modifyUsername();
                break;
        }
    }

    private void modifyUsername(){
        Intent intent = new Intent(this, ModifyUsernameActivity.class);
        // Passes the current nickname, or null without a bean; request code 9999 is the one
        // onActivityResult matches to read the edited name back.
        intent.putExtra("nickname", userBean == null ? null : userBean.nickname);
        startActivityForResult(intent,9999);
    }

    /**
     * The only rule enforced is a non-empty nickname; the avatar is optional.
     */
    boolean check(){
        String name = tv_user_name.getText().toString();
        if(TextUtils.isEmpty(name)){
            return false;
        }
        return true;
    }

    /**
     * Branches on avatarPath: a non-empty path goes token, then upload, then modify; an empty one
     * goes straight to modify.
     */
    void updateUserInfo(final String userName, final String avatarPath){
        dialog.show();
        if(!TextUtils.isEmpty(avatarPath)){
            Api.getQiniuToken(AccountHandler.checkLogin(), "2", new ServiceCallBack<WrapUptoken>() {
                @Override
                public void failed(int code, String msg, String detail) {
                    showToast(msg);
                    dialog.dismiss();
                }

                @Override
                public void success(RespBean respBean, Response<WrapUptoken> response) {
                    // The token from the response body is used at once for this single upload.
                    String uptoken = response.body().getUptoken();
                    uploadQiNiu(uptoken, userName, avatarPath);
                }
            });
        } else {
            // Keeps the existing avatar URL so the update does not clear it.
            modifyUserInfo(AccountHandler.checkLogin(), userName, userBean == null ? null : userBean.avatar);
        }
    }

    void uploadQiNiu(String uptoken, final String userName, String avatarPath){
        QiNiuHandler.Builder builder = new QiNiuHandler.Builder();
        builder.setUpFile(new File(avatarPath))
                .setUpToken(uptoken)
                .setUpListener(new QiNiuHandler.QiNiuUpListener() {
                    @Override
                    public void onUpStart() {

                    }

                    @Override
                    public void progress(int progress) {

                    }

                    @Override
                    public void onUpComplete(String key, ResponseInfo info, JSONObject response) {
                        // Accepts the upload only when the response info is OK, a JSON body exists
                        // and its key is non-empty. The avatar URL is the fixed image host
                        // followed by that key.
                        if(info.isOK() && response!=null && !TextUtils.isEmpty(response.optString("key"))){
                            String avatarUrl = "http://image.cdn.example/"+response.optString("key");
                            modifyUserInfo(AccountHandler.checkLogin(), userName, avatarUrl);
                        } else {
                            // Dismissing here keeps the dialog from staying up after a failed
                            // upload.
                            ToastUtils.showShort("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
                            dialog.dismiss();
                        }
                    }
                });
        builder.build().upload();
    }

    /**
     * uid is whatever AccountHandler.checkLogin() returns at submit time.
     */
    void modifyUserInfo(String uid, String nickname, String avatar){
        Api.modifyUerInfo(uid, nickname, avatar, new ServiceCallBack() {
            @Override
            public void failed(int code, String msg, String detail) {
                ToastUtils.showShort(msg);
                dialog.dismiss();
            }

            @Override
            public void success(RespBean respBean, Response response) {
                // Other screens subscribed on the default EventBus get the "modify_user_info"
                // event before this screen closes.
                EventBus.getDefault().post(new MessageEvent("modify_user_info"));
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        try {
            ArrayList<TImage> images = result.getImages();

            if (images != null && images.size() > 0) {
                TImage face = images.get(0);
                showImg(face.getOriginalPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void takeCancel() {

    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto writes its state first, and onCreate hands that bundle back to it.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first so it can finish its pick and crop steps; the nickname
        // handling below only reacts to RESULT_OK with code 9999.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            if(requestCode == 9999){
                // The edited name goes back under "modify_nickname" and only updates the label; it
                // is sent when the user submits.
                String nickname = data.getExtras().getString("modify_nickname");
                tv_user_name.setText(nickname);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into a permission type, then lets PermissionManager carry out or
        // drop the stored invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    private void configCompress(TakePhoto takePhoto) {
        int maxSize = 100;
        int width = 800;
        int height = 800;
        boolean showProgressBar = true;
        boolean enableRawFile = true;
        CompressConfig config;


        // The max pixel is the larger of width and height, 800 here, and the raw file is kept next
        // to the compressed one.
        config = new CompressConfig.Builder().setMaxSize(maxSize)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(enableRawFile)
                .create();

        takePhoto.onEnableCompress(config, showProgressBar);

    }

    /**
     * Asks the crop step for 480 by 800 output and, with own crop off, uses the system crop screen
     * rather than TakePhoto's own.
     */
    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        int height = 800;
        int width = 480;

        builder.setOutputX(width).setOutputY(height);
        builder.setWithOwnCrop(false);

        return builder.create();
    }
}

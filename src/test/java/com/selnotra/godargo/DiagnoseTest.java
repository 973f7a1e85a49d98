/*
 * Robolectric tests for the diagnosis flow: the centre tab, login, the crop grid, the camera or
 * picture picker, the upload with its result pager, then the disease detail saved as a case,
 * sharing, the expert hotline and the image viewers. Native graphics mode makes Bitmap encoding
 * and decoding produce real pixel sizes, so the crops can be checked by decoding the files
 * written. Screens are built with the extras their callers would put, through upload, caseDetail
 * and openCamera. What the app sent to the server is read back from ApiServer's static store by
 * reflection in last(). The JpegCamera shadow makes takePicture deliver whatever bytes the test
 * placed in its static field beforehand.
 */
package com.selnotra.godargo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonObject;
import com.selnotra.godargo.bean.CropBean;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.share.MyShareActivity;
import com.selnotra.godargo.ui.BindMobileActivity;
import com.selnotra.godargo.ui.center.ui.FastServiceActivity;
import com.selnotra.godargo.ui.center.ui.FeedBackActivity;
import com.selnotra.godargo.ui.center.ui.LoginActivity;
import com.selnotra.godargo.ui.center.ui.MyServiceActivity;
import com.selnotra.godargo.ui.town.Image.CaseImagesActivity;
import com.selnotra.godargo.ui.town.Image.ImagesActivity;
import com.selnotra.godargo.ui.town.Image.PhotoViewActivity;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CropsActivity;
import com.selnotra.godargo.ui.town.ui.GoodsDetailActivity;
import com.selnotra.godargo.ui.town.ui.PictureSelectActivity;
import com.selnotra.godargo.ui.town.ui.PictureSelectUpActivity;
import com.selnotra.godargo.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Diagnose a crop disease from a photo, read the result, save it as a case, ask an expert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnoseTest {

    /**
     * The user's photo URL passed as crop_photo_url to the case detail; the comparison screen is
     * expected to receive it back as bg_url.
     */
    private static final String PHOTO = "http://image.cdn-host.example/snsAndroid/leaf.jpg";

    /** The centre 识别 button: logged out it asks for login (7002), and a login goes on to the crops. */
    @Test
    public void centreButtonLogsInFirstThenOpensTheCrops() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged out, the centre button starts LoginActivity for request code 7002.
        clickCentre(main);
        Intent login = forResult(main, LoginActivity.class, 7002);
        Flow.login("13800000001");
        // The login happens outside the screen, and returning RESULT_OK for the recorded intent is
        // enough for the main screen to go on to the crops without another click.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        Flow.next(main, CropsActivity.class);
    }

    /** The crops in a 3-column grid with their icons, the upload token cached; a crop opens the camera. */
    @Test
    public void cropsGridShowsTheCropsAndOpensTheCamera() {
        Flow.login("13800000001");
        CropsActivity crops = Robolectric.buildActivity(CropsActivity.class).setup().get();
        RecyclerView grid = crops.findViewById(R.id.rv_list);
        // The crops and the upload token come from separate requests, so the wait needs both: 13
        // grid items and a non-null token in ACache.
        Flow.until(() -> grid.getAdapter().getItemCount() == 13 && ACache.get(crops).getAsString("qiniu_uptoken") != null);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("番茄", text(first, R.id.tv_crops));
        assertEquals(R.mipmap.crop_tomato, shadowOf(((ImageView) first.findViewById(R.id.img_crops)).getDrawable()).getCreatedFromResId());

        // Tapping the first crop starts the camera screen for request code 8801 with that crop's
        // id and a non-empty list of crop parts.
        tap(grid, 0);
        Intent camera = forResult(crops, PictureSelectActivity.class, 8801);
        assertEquals("1", ((CropBean) camera.getSerializableExtra("crop_bean")).getCrops_id());
        assertFalse(((ArrayList<?>) camera.getSerializableExtra("crop_part")).isEmpty());
    }

    /** Tips first; flash, zoom, focus and facing reach the camera; a shot is cut to the frame and handed to the upload. */
    @Test
    @Config(shadows = JpegCamera.class)
    public void cameraShotIsCroppedToTheFrame() throws Exception {
        // openCamera has already granted the permission and created the surface, so the tips
        // dialog is showing and the preview holds an open camera.
        PictureSelectActivity camera = openCamera();
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.tv_photo_tips_ok).performClick();
        assertFalse(tips.isShowing());
        // The Camera instance is read from the "camera" field of the preview view, which is the
        // first child of the camera frame.
        Camera device = ReflectionHelpers.getField(((ViewGroup) camera.findViewById(R.id.fl_picture_camera)).getChildAt(0), "camera");
        Camera.Parameters caps = device.getParameters();
        // Declares zoom support with a maximum of 30 and the flash modes off and on, giving the
        // screen's flash and zoom controls values to act on.
        caps.set("zoom-supported", "true");
        caps.set("max-zoom", "30");
        caps.set("flash-mode-values", "off,on");
        device.setParameters(caps);

        ImageView flash = camera.findViewById(R.id.iv_picture_flash);
        flash.performClick();
        assertEquals(R.mipmap.camera_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals("on", device.getParameters().getFlashMode());
        ((SeekBar) camera.findViewById(R.id.seekbar_picture)).setProgress(50);
        assertEquals(15, device.getParameters().getZoom());
        View frame = camera.findViewById(R.id.iv_picture_bg);
        // A tap in the middle of the frame overlay should lead the screen to request autofocus.
        touch(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
        assertTrue(shadowOf(device).hasRequestedAutoFocus());

        // Set before the shutter, since the shadow hands over whatever bytes are in its static
        // field: a 1280×960 JPEG.
        JpegCamera.jpeg = jpeg(1280, 960);
        camera.findViewById(R.id.rl_picture_take).performClick();
        Intent up = shadowOf(camera).getNextStartedActivity();
        assertEquals(PictureSelectUpActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("番茄", ((CropBean) up.getSerializableExtra("crop_bean")).getCrops_name());
        File shot = new File(up.getStringExtra("imgpath"));
        Bitmap picture = decode(shot);
        // The saved picture has the frame view's width and height, so the shot was cut to the
        // on-screen frame and not kept at 1280×960.
        assertEquals(frame.getWidth(), picture.getWidth());
        assertEquals(frame.getHeight(), picture.getHeight());
        // Only one file is left in the picture's folder.
        assertEquals("the other stages are deleted", 1, shot.getParentFile().list().length);

        // Switching cameras opens id 1, the front camera registered in openCamera.
        camera.findViewById(R.id.tv_picture_change).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /** A picture picked from the documents, once storage is granted, is cropped to 480×800 and handed on. */
    @Test
    public void pickedPictureIsCroppedAndHandedOn() throws Exception {
        PictureSelectActivity camera = openCamera();
        camera.findViewById(R.id.tv_picture_select).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // The permission request is itself recorded as a started-for-result entry with the same
        // request code; popping it here leaves the picker as the next entry.
        assertEquals(asked.requestCode, shadowOf(camera).getNextStartedActivityForResult().requestCode);
        // Grants on the application so later permission checks pass, then reports the grant to the
        // activity as the system would, with one result per requested permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // The picker returns a 900×1200 file URI; the screen crops it to 480×800 and starts the
        // upload screen with the new file's path.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpegFile(900, 1200))));
        Intent up = shadowOf(camera).getNextStartedActivity();
        assertEquals(PictureSelectUpActivity.class.getName(), up.getComponent().getClassName());
        Bitmap cropped = decode(new File(up.getStringExtra("imgpath")));
        assertEquals(480, cropped.getWidth());
        assertEquals(800, cropped.getHeight());
    }

    /** A first start without the camera permission asks for it, and the preview opens on the grant. */
    @Test
    public void theCameraPermissionIsAskedForAndThePreviewOpensOnTheGrant() {
        // Only a back camera is registered, and the camera permission is not granted before the
        // start.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PictureSelectActivity camera = Robolectric.buildActivity(PictureSelectActivity.class,
                new Intent().putExtra("crop_bean", tomato())).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        ViewGroup box = camera.findViewById(R.id.fl_picture_camera);
        // Until the grant, nothing is placed in the camera frame.
        assertEquals(0, box.getChildCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant a preview view is added, and creating its surface opens a camera in its
        // "camera" field.
        createSurface(box);
        assertNotNull(ReflectionHelpers.getField(box.getChildAt(0), "camera"));
    }

    /** Upload with progress, then one page per disease with its similarity, a help page last that asks an expert (type 20). */
    @Test
    public void uploadRecognisesThePhotoAndPagesTheDiseases() throws Exception {
        Flow.login("13800000001");
        // The token must be in the cache before the upload, or the upload fails as shown in
        // uploadWithoutTokenFailsAndNoPathIsRefused.
        cacheToken();
        PictureSelectUpActivity up = upload(tomato(), jpegFile(300, 300).getPath());
        ViewPager pages = up.findViewById(R.id.vp);
        Flow.until(() -> pages.getAdapter() != null);
        Flow.settle();
        assertEquals("100%", text(up.getWindow().getDecorView(), R.id.tv_picture_progress));
        assertEquals(100, ((ProgressBar) up.findViewById(R.id.progressBar)).getProgress());
        // Four pages: three diseases, then the help page as the last one, index 3.
        assertEquals(4, pages.getAdapter().getCount());
        View page = pages.getChildAt(0);
        assertTrue(text(page, R.id.tv_up_txt).startsWith("番茄"));
        // The similarity is one decimal place followed by a percent sign, as in 88.0%.
        assertTrue(text(page, R.id.tv_up_txt2).matches("相似度\\d+\\.\\d%"));
        page.findViewById(R.id.tv_up_detail).performClick();
        Intent detail = shadowOf(up).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The photo's uploaded URL, under the CDN folder, is passed to the case detail and later
        // to the feedback screen.
        String photo = detail.getStringExtra("crop_photo_url");
        assertTrue(photo.startsWith("http://image.cdn-host.example/snsAndroid/"));

        pages.setCurrentItem(3, false);
        View last = pages.getChildAt(3);
        assertEquals("以上结果都不对", text(last, R.id.tv_up_none));
        last.findViewById(R.id.tv_up_help).performClick();
        FeedBackActivity feedback = Flow.next(up, FeedBackActivity.class);
        // The help page opens feedback as type 20 with the same photo, titled and hinted for an
        // expert question.
        assertEquals(20, feedback.getIntent().getIntExtra("type", 0));
        assertEquals(photo, feedback.getIntent().getStringExtra("img_url"));
        assertEquals("专业指导", text(feedback.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("请输入详细的作物问题描述...", ((EditText) feedback.findViewById(R.id.et_feedback_content)).getHint().toString());
    }

    /** The disease with its texts, images and products; saved as a case at the last fix; share, cover and strip open. */
    @Test
    public void diseaseDetailIsShownSavedAsACaseAndShared() {
        Flow.login("13800000001");
        CropsActivity crops = Robolectric.buildActivity(CropsActivity.class).setup().get();
        // A GPS fix delivered to the crops screen before the case is opened; the case saved from
        // the detail page is expected to carry its latitude and address.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(34.75);
        fix.setLongitude(113.62);
        fix.setAddress("河南省郑州市金水区");
        crops.onLocationChanged(fix);

        CaseDetailActivity detail = caseDetail("1", "tomato_late_blight", "101", "番茄晚疫病");
        Flow.until(() -> detail.findViewById(R.id.ll_case_detail_btm).getVisibility() == View.VISIBLE);
        Flow.settle();
        View screen = detail.getWindow().getDecorView();
        assertEquals("番茄晚疫病", text(screen, R.id.tv_title_txt));
        assertEquals("真菌性病害，低温高湿时流行快", text(screen, R.id.tv_case_msg));
        assertEquals("叶片出现暗绿色水渍状斑，叶背有白霉", text(screen, R.id.tv_case_symptom_txt));
        RecyclerView strip = detail.findViewById(R.id.rv_image);
        assertEquals(2, strip.getAdapter().getItemCount());
        RecyclerView goods = detail.findViewById(R.id.rv_list);
        assertEquals(2, goods.getAdapter().getItemCount());
        // The newest row in the server's cases list is the one this screen saved, linked to case
        // 101 and crop part "3".
        JsonObject saved = last("cases");
        assertEquals("101", saved.get("case_id").getAsString());
        assertEquals("3", saved.get("crops_position_id").getAsString());
        assertEquals(34.75, saved.get("lat").getAsDouble(), 1e-9);
        assertEquals("河南省郑州市金水区", saved.get("address").getAsString());

        tap(goods, 0);
        Flow.next(detail, GoodsDetailActivity.class);
        detail.findViewById(R.id.tv_case_share).performClick();
        MyShareActivity share = Flow.next(detail, MyShareActivity.class);
        // The share link ends with the saved case's own server id followed by ".html".
        assertTrue(share.getIntent().getStringExtra("webUrl").endsWith(saved.get("id").getAsString() + ".html"));
        detail.findViewById(R.id.iv_cover).performClick();
        // The cover opens the photo viewer showing its single image as "1/1".
        assertEquals("1/1", text(Flow.next(detail, PhotoViewActivity.class).getWindow().getDecorView(), R.id.tv_index));
        tap(strip, 1);
        CaseImagesActivity compare = Flow.next(detail, CaseImagesActivity.class);
        // The strip's second item opens the comparison screen with the user's photo as background
        // and the strip's 2 URLs.
        assertEquals(PHOTO, compare.getIntent().getStringExtra("bg_url"));
        assertEquals(2, compare.getIntent().getStringArrayListExtra("imagesurl").size());
    }

    /** The hotline dialog shows price, advantages and summary; paying orders through WeChat, which is not installed. */
    @Test
    public void expertHotlineOffersTheServiceAndPaysThroughWeChat() {
        Flow.login("13800000001");
        CaseDetailActivity detail = caseDetail("1", "tomato_late_blight", "101", "番茄晚疫病");
        Flow.until(() -> detail.findViewById(R.id.tv_applyfast_service).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_applyfast_service).performClick();
        Dialog dialog = dialog();
        View box = dialog.getWindow().getDecorView();
        // The dialog shows the price, the original price, two advantage rows and a summary loaded
        // from the server.
        assertEquals("¥15.00", text(box, R.id.tv_service_price));
        assertEquals("原价 ¥30.00", text(box, R.id.tv_service_original_price));
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.ll_service_advantage)).getChildCount());
        assertTrue(text(box, R.id.tv_service_summary).contains("平均3分钟内回电"));
        dialog.findViewById(R.id.bt_service_pay).performClick();
        // Pressing pay creates the order first; payment then stops with the toast saying WeChat is
        // missing or unsupported.
        Flow.until(() -> "未检测到微信或您当前微信版本不支持支付功能".equals(Flow.toast()));
        // The order exists unpaid (pay_status "0") and records the hotline number from the app's
        // string resource, the case and the crop.
        JsonObject order = last("orders");
        assertEquals(detail.getString(R.string.hot_line), order.get("answer_phone").getAsString());
        assertEquals("101", order.get("crops_case_id").getAsString());
        assertEquals("1", order.get("crops_id").getAsString());
        assertEquals("0", order.get("pay_status").getAsString());
    }

    /** The service orders screen leads to the same service for a chosen crop. */
    @Test
    public void fastServiceFromTheServiceOrders() {
        Flow.login("13800000001");
        MyServiceActivity orders = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        Flow.until(() -> orders.findViewById(R.id.tv_to_fast).getVisibility() == View.VISIBLE);
        orders.findViewById(R.id.tv_to_fast).performClick();
        FastServiceActivity fast = Flow.next(orders, FastServiceActivity.class);
        RecyclerView crops = fast.findViewById(R.id.rv_list);
        Flow.until(() -> crops.getAdapter().getItemCount() > 0);
        tap(crops, 0);
        // Choosing the first crop opens the service dialog, whose phone line begins with the
        // chosen crop's name.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.tv_service_phone).startsWith("作物：番茄"));
    }

    /** An album grid (started by nothing: opened from its own extras) leads to the zoomable pager and its counter. */
    @Test
    public void albumOpensThePagerWithItsCounter() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://image.cdn.example/a.jpg",
                "http://image.cdn.example/b.jpg", "http://image.cdn.example/c.jpg"));
        ImagesActivity album = Robolectric.buildActivity(ImagesActivity.class, new Intent().putExtra("imageName", "番茄晚疫病")
                .putExtra("imageSummary", "真菌性病害").putExtra("imagesurl", urls)).setup().get();
        assertEquals("番茄晚疫病", text(album.getWindow().getDecorView(), R.id.tv_image_name));
        // The third image is tapped; the viewer's counter is 1-based, so it reads "3/3", and
        // paging to item 0 gives "1/3".
        tap(album.findViewById(R.id.rv_list), 2);
        PhotoViewActivity photos = Flow.next(album, PhotoViewActivity.class);
        TextView index = photos.findViewById(R.id.tv_index);
        assertEquals("3/3", index.getText().toString());
        ((ViewPager) photos.findViewById(R.id.view_pager_photo)).setCurrentItem(0);
        assertEquals("1/3", index.getText().toString());
        // No images: nothing to show, the screens close.
        assertTrue(Robolectric.buildActivity(PhotoViewActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ImagesActivity.class, new Intent()).setup().get().isFinishing());
    }

    // ---- rules and error paths

    /** A WeChat user is sent to bind a phone first (7003); a cancelled binding opens nothing. */
    @Test
    public void thirdPartyUserMustBindAPhoneFirst() {
        // A stored login with an openId and an empty mobile makes this a third-party account
        // without a phone.
        AccountHandler.saveLoginInLocal("{\"uid\":\"5\",\"mobile\":\"\",\"openId\":\"wx-openid-5\",\"typeId\":\"10\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickCentre(main);
        assertEquals("请先绑定手机号", Flow.toast());
        // The binding screen gets the account's openId and request code 7003.
        Intent bind = forResult(main, BindMobileActivity.class, 7003);
        assertEquals("wx-openid-5", bind.getStringExtra("openId"));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the location permission asked at start, and the binding
        }
        // A cancelled result is returned for the binding intent, and the queue, drained above,
        // must stay empty afterwards.
        shadowOf(main).receiveResult(bind, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** A crop with no known disease gets the "try again" page (jumpFlag 2), which closes the result. */
    @Test
    public void unknownCropGetsTheTryAgainPage() throws Exception {
        Flow.login("13800000001");
        cacheToken();
        CropBean garlic = new CropBean();
        // Only the id is set; the page still names the crop, so the name comes from somewhere
        // other than the bean.
        garlic.setCrops_id("10");
        PictureSelectUpActivity up = upload(garlic, jpegFile(200, 200).getPath());
        ViewPager pages = up.findViewById(R.id.vp);
        Flow.until(() -> pages.getAdapter() != null);
        // Two pages, and the first hides the image area and offers "try again", which closes the
        // upload screen.
        assertEquals(2, pages.getAdapter().getCount());
        View page = pages.getChildAt(0);
        assertTrue(text(page, R.id.tv_up_none).contains("大蒜"));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_up_img).getVisibility());
        assertEquals("再试试", text(page, R.id.tv_up_help));
        page.findViewById(R.id.tv_up_help).performClick();
        assertTrue(up.isFinishing());
    }

    /** Without a cached token the upload is refused and nothing is recognised; with no path nothing is sent; a token in the second cache alone uploads. */
    @Test
    public void uploadWithoutTokenFailsAndNoPathIsRefused() throws Exception {
        Flow.login("13800000001");
        // No cacheToken call yet, so the upload fails: the loading label shows the failure text
        // and the pager never gets an adapter.
        PictureSelectUpActivity up = upload(tomato(), jpegFile(200, 200).getPath());
        Flow.until(() -> "上传失败".equals(text(up.getWindow().getDecorView(), R.id.tv_picture_txt_loading)));
        Flow.settle();
        assertNull(((ViewPager) up.findViewById(R.id.vp)).getAdapter());

        // An empty path is refused with a toast before anything is sent.
        upload(tomato(), "");
        assertEquals("图片地址有误", Flow.toast());

        cacheToken();
        // Blanks the ACache copy of the token, so the next upload succeeding shows that the copy
        // cacheToken wrote elsewhere is enough.
        ACache.get(up).put("qiniu_uptoken", "");
        PictureSelectUpActivity kept = upload(tomato(), jpegFile(200, 200).getPath());
        Flow.until(() -> ((ViewPager) kept.findViewById(R.id.vp)).getAdapter() != null);
    }

    /** A crop the experts don't serve has no hotline, a disease without products no recommendations; no fix, no place. */
    @Test
    public void noServiceNoProductsAndNoLocationStayOff() {
        Flow.login("13800000002");
        // Crop 6 has no expert service, and case 109 has no products.
        CaseDetailActivity detail = caseDetail("6", "eggplant_verticillium_wilt", "109", "茄子黄萎病");
        Flow.until(() -> detail.findViewById(R.id.ll_case_detail_btm).getVisibility() == View.VISIBLE);
        Flow.settle();
        assertEquals(View.GONE, detail.findViewById(R.id.tv_applyfast_service).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rv_list).getVisibility());
        JsonObject saved = last("cases");
        assertEquals("109", saved.get("case_id").getAsString());
        // No location fix was delivered in this test, so the saved case has a JSON null latitude.
        assertTrue(saved.get("lat").isJsonNull());
    }

    // ---- helpers

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickCentre(MainActivity main) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        ((ViewGroup) tabs.getTabWidget().getChildTabViewAt(2)).getChildAt(0).performClick();
    }

    private static Intent forResult(Activity from, Class<?> type, int requestCode) {
        // Pops the next start for result, checks its class and request code and returns the intent
        // without building the child.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static Dialog dialog() {
        // Waits until a dialog exists and is showing, since dialogs may open after a server reply.
        Flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The last row of a list in the replacement server's store. */
    private static JsonObject last(String name) {
        // Reads ApiServer's static "store" field and then its list named by the argument; the last
        // row is the most recent write, and an empty list throws.
        List<JsonObject> rows = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ApiServer.class, "store"), name);
        return rows.get(rows.size() - 1);
    }

    private static CropBean tomato() {
        CropBean cb = new CropBean();
        // Id "1" and the name are the ones the crop grid shows first.
        cb.setCrops_id("1");
        cb.setCrops_name("番茄");
        return cb;
    }

    /** The camera screen for tomatoes on a device with a back and a front camera, the preview surface shown. */
    private static PictureSelectActivity openCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers a back camera as id 0 with orientation 90 and a front camera as id 1, and
        // grants the permission so no prompt appears.
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PictureSelectActivity camera = Robolectric.buildActivity(PictureSelectActivity.class,
                new Intent().putExtra("crop_bean", tomato())).setup().get();
        // Settling lays out the frame, so its width and height are non-zero when they are passed
        // to surfaceChanged below.
        Flow.settle();
        ViewGroup box = camera.findViewById(R.id.fl_picture_camera);
        createSurface(box).emitSurfaceChanged(0, box.getWidth(), box.getHeight());
        return camera;
    }

    /** The preview's surface appears, as the window creates it; its callbacks open the camera. */
    private static ShadowSurfaceView.FakeSurfaceHolder createSurface(ViewGroup box) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(box.getChildAt(0))).getFakeSurfaceHolder();
        // Iterates over a copy, so callbacks that register or remove callbacks while running do
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    private static byte[] jpeg(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour image compressed at JPEG quality 90, so the camera and picker receive
        // real decodable data of the given size.
        bitmap.eraseColor(Color.rgb(60, 140, 50));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File jpegFile(int w, int h) throws Exception {
        // Written to the app's cache directory under a unique temp name, so each call gets a new
        // file.
        File file = File.createTempFile("leaf", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(w, h));
        }
        return file;
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        // Decodes the bytes to a Bitmap only to read its size; undecodable data gives null and
        // fails at the size check.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The crops screen fetches and caches the upload token, as before each diagnosis. */
    private static void cacheToken() {
        // Opening the crops screen is what fetches the token, so the test waits for it to be
        // cached.
        CropsActivity crops = Robolectric.buildActivity(CropsActivity.class).setup().get();
        Flow.until(() -> ACache.get(crops).getAsString("qiniu_uptoken") != null);
    }

    /** The upload screen as PictureSelectActivity starts it. */
    private static PictureSelectUpActivity upload(CropBean crop, String path) {
        // An empty crops_part_bean, and the image path as given, which may be empty to exercise
        // the refusal.
        return Robolectric.buildActivity(PictureSelectUpActivity.class, new Intent().putExtra("imgpath", path)
                .putExtra("crop_bean", crop).putExtra("crops_part_bean", "")).setup().get();
    }

    /** The case detail as a result page starts it, for a photo of the user's. */
    private static CaseDetailActivity caseDetail(String cropId, String key, String caseId, String name) {
        // Carries the extras a result page passes, including the disease key, the photo and the
        // similarity "88.0%".
        return Robolectric.buildActivity(CaseDetailActivity.class, new Intent().putExtra("casekey", key)
                .putExtra("crop_photo_url", PHOTO).putExtra("crops_id", cropId).putExtra("crops_position_id", "3")
                .putExtra("case_id", caseId).putExtra("case_name", name).putExtra("probability", "88.0%")).setup().get();
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart on the given view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a row of a list as a finger does, so the app's item-touch listeners see it. */
    private static void tap(RecyclerView list, int position) {
        // Settles first so the row is laid out; its centre comes from getLeft and getTop, which
        // are already relative to the list.
        Flow.settle();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row not laid out", row);
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** The camera hands over a real JPEG, as a device's does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Shared by every instance and kept between uses, so a test sets it before pressing the
         * shutter.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Ignores the shutter and raw callbacks and delivers only the stored JPEG bytes, with
            // no camera argument.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }
}

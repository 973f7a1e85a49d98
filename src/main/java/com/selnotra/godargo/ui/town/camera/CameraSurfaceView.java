package com.selnotra.godargo.ui.town.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Live preview of one camera (back or front) for the photo screen. The camera opens when the
 * surface appears and is released when it goes, e.g. when the screen is left. Without a camera
 * (none fitting, in use, or no permission) the view stays empty and every call does nothing.
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** Long side cap for the captured picture; the photo screen scales it to the screen anyway. */
    private static final int MAX_PICTURE_SIDE = 1920;
    private static final int FOCUS_AREA_HALF = 100;

    private final Activity activity;
    private Camera camera;
    private int cameraId = -1;
    /** Camera.CameraInfo facing: 0 back, 1 front. */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** 0 off, 1 on (fires when the picture is taken). */
    private int flashMode = 0;
    /** Zoom as a percentage (0-100) of the camera's maximum zoom. */
    private int zoom = 0;
    private int displayOrientation = 0;
    private boolean surfaceReady;
    private boolean previewing;
    private boolean taking;

    public CameraSurfaceView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    public int getCameraFlashMode() {
        return flashMode;
    }

    public void takeFlashMode(int mode) {
        flashMode = mode;
        applyParameters();
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * Switches to the camera of that facing; when the device has none, the current one stays.
     */
    public void takeFacing(int facing) {
        if (facing == cameraFacing || findCameraId(facing) < 0) {
            return;
        }
        cameraFacing = facing;
        if (surfaceReady) {
            releaseCamera();
            openCamera();
            startPreview();
        }
    }

    /**
     * Takes one picture; the JPEG goes to the callback and the preview starts again. Ignored while
     * a picture is being taken or no preview runs.
     */
    public void takePicture(final Camera.PictureCallback callback) {
        if (camera == null || !previewing || taking) {
            return;
        }
        taking = true;
        try {
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    // A shutter callback makes the camera play its shutter sound.
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    taking = false;
                    previewing = false;
                    startPreview();
                    callback.onPictureTaken(data, cam);
                }
            });
        } catch (RuntimeException e) {
            taking = false;
            e.printStackTrace();
        }
    }

    /**
     * Focuses (and meters) on the spot where a touch on view ends. view may be any view over
     * this one, e.g. the framing overlay.
     */
    public void setAutoFocus(View view, MotionEvent event) {
        if (camera == null || !previewing || event.getActionMasked() != MotionEvent.ACTION_UP
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] viewLoc = new int[2];
        int[] ownLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        getLocationOnScreen(ownLoc);
        float x = event.getX() + viewLoc[0] - ownLoc[0];
        float y = event.getY() + viewLoc[1] - ownLoc[1];
        try {
            Camera.Parameters params = camera.getParameters();
            Rect area = focusArea(x, y);
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom from a 0-100 slider position: 0 none, 100 the camera's maximum.
     */
    public void setZoom(int zoom) {
        this.zoom = Math.max(0, Math.min(100, zoom));
        applyParameters();
    }

    private int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void openCamera() {
        cameraId = findCameraId(cameraFacing);
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // In use by another app, or the camera permission is missing.
            camera = null;
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        camera.release();
        camera = null;
        previewing = false;
        taking = false;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            displayOrientation = displayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters params = camera.getParameters();
            Camera.Size preview = closestSize(params.getSupportedPreviewSizes(), 0);
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height);
            }
            Camera.Size picture = closestSize(params.getSupportedPictureSizes(), MAX_PICTURE_SIDE);
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            setFlashAndZoom(params);
            camera.setParameters(params);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            setFlashAndZoom(params);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void setFlashAndZoom(Camera.Parameters params) {
        String flash = flashMode == 0 ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON;
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flash)) {
            params.setFlashMode(flash);
        }
        if (params.isZoomSupported()) {
            params.setZoom(zoom * params.getMaxZoom() / 100);
        }
    }

    /**
     * The rotation that shows the sensor image upright on this screen.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so it turns the other way.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The size whose shape is nearest to this view's (sizes are given landscape), the largest of
     * those; maxSide > 0 leaves out sizes with a longer side, unless none is left.
     */
    private Camera.Size closestSize(List<Camera.Size> sizes, int maxSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int w = Math.max(getWidth(), getHeight());
        int h = Math.min(getWidth(), getHeight());
        if (w == 0 || h == 0) {
            w = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            h = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        }
        double target = (double) w / h;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (Camera.Size size : sizes) {
                if (pass == 0 && maxSide > 0 && Math.max(size.width, size.height) > maxSide) {
                    continue;
                }
                double diff = Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - target);
                if (best == null || diff < bestDiff - 0.01
                        || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * A square around the view point (x, y), in the camera's -1000..1000 area coordinates.
     */
    private Rect focusArea(float x, float y) {
        Matrix toView = new Matrix();
        boolean mirror = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        toView.setScale(mirror ? -1 : 1, 1);
        toView.postRotate(displayOrientation);
        toView.postScale(getWidth() / 2000f, getHeight() / 2000f);
        toView.postTranslate(getWidth() / 2f, getHeight() / 2f);
        Matrix toCamera = new Matrix();
        toView.invert(toCamera);
        float[] point = {x, y};
        toCamera.mapPoints(point);
        int cx = clamp(Math.round(point[0]), -1000 + FOCUS_AREA_HALF, 1000 - FOCUS_AREA_HALF);
        int cy = clamp(Math.round(point[1]), -1000 + FOCUS_AREA_HALF, 1000 - FOCUS_AREA_HALF);
        return new Rect(cx - FOCUS_AREA_HALF, cy - FOCUS_AREA_HALF, cx + FOCUS_AREA_HALF, cy + FOCUS_AREA_HALF);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

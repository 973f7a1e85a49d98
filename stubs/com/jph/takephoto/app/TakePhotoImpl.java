// Stand-in for TakePhotoImpl (com.jph.takephoto.app): picks a picture from the documents, centre-crops it to the asked size, compresses it and reports it to the TakeResultListener.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The pick is an ACTION_GET_CONTENT for an image; its answer comes back through onActivityResult.
 * The picked picture is cut to the aspect of the crop size about its centre, scaled to that size
 * and written as JPEG to the output file (the original path); with compression on, it is then
 * scaled to maxPixel on its longer side and re-encoded at falling quality until it is at most
 * maxSize KB, into "<name>_compress.jpg" beside it (or over it when the raw file is not reserved).
 * The work runs on the calling (main) thread, so no progress dialog is shown.
 */
public class TakePhotoImpl implements TakePhoto {

    static final int REQUEST_PICK = 1601;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        // In this stub the crop takes no user input: the picture is centre-cropped to CropOptions'
        // size in onActivityResult. The TakePhoto library instead opens a crop screen, either the
        // system's or its own, where the user picks the area.
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有可选择图片的应用");
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored in this stub and no progress dialog is ever shown. In the
        // TakePhoto library, this flag decides whether a progress dialog appears while
        // compressing.
        this.compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("takephoto_out");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_crop");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto_compress");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto_out", outPutUri);
        outState.putSerializable("takephoto_crop", cropOptions);
        outState.putSerializable("takephoto_compress", compressConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        if (data == null || data.getData() == null || outPutUri == null) {
            listener.takeFail(TResult.of(null), "没有选到图片");
            return;
        }
        File out = new File(outPutUri.getPath());
        TImage image = TImage.of(out.getPath());
        try {
            crop(data.getData(), out);
            if (compressConfig != null) {
                image.setCompressPath(compress(out));
            }
        } catch (IOException | RuntimeException e) {
            listener.takeFail(TResult.of(image), "图片处理失败: " + e.getMessage());
            return;
        }
        listener.takeSuccess(TResult.of(image));
    }

    private void crop(Uri source, File out) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image");
        }
        int outX = cropOptions != null && cropOptions.getOutputX() > 0 ? cropOptions.getOutputX() : bounds.outWidth;
        int outY = cropOptions != null && cropOptions.getOutputY() > 0 ? cropOptions.getOutputY() : bounds.outHeight;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / (opts.inSampleSize * 2) >= outX && bounds.outHeight / (opts.inSampleSize * 2) >= outY) {
            opts.inSampleSize *= 2;
        }
        Bitmap picked = decode(source, opts);
        if (picked == null) {
            throw new IOException("not an image");
        }
        int w = picked.getWidth(), h = picked.getHeight();
        int cw = w, ch = Math.round(w * (float) outY / outX);
        if (ch > h) {
            ch = h;
            cw = Math.min(w, Math.round(h * (float) outX / outY));
        }
        Bitmap cut = Bitmap.createBitmap(picked, (w - cw) / 2, (h - ch) / 2, cw, ch);
        Bitmap scaled = Bitmap.createScaledBitmap(cut, outX, outY, true);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        write(scaled, 95, out);
    }

    private String compress(File original) throws IOException {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(original)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int max = compressConfig.getMaxPixel();
        if (max > 0 && longer > max) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * max / longer, bitmap.getHeight() * max / longer, true);
        }
        File target = original;
        if (compressConfig.isReserveRaw()) {
            String name = original.getName();
            int dot = name.lastIndexOf('.');
            target = new File(original.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.getMaxSize() * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (FileOutputStream stream = new FileOutputStream(target)) {
            bytes.writeTo(stream);
        }
        return target.getPath();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static void write(Bitmap bitmap, int quality, File file) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }
}

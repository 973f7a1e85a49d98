// Stand-in for TakePhoto (com.jph.takephoto.app): the picture-taking calls an Activity makes and the callback that gets the picture.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Picks a picture from the documents, crops it into outPutUri (a file Uri), then reports it. */
    void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options);

    /** Compresses each picture after the crop; the compressed copy is TImage.getCompressPath(). */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}

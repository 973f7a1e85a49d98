/*
 * A Builder collects a file, a token and an optional listener, and upload sends the file through
 * the upload manager from IfOkNet. The listener gets onUpStart before the request is handed over,
 * then progress calls, then one completion call with the SDK's info and response.
 */
package com.selnotra.godargo.utils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.selnotra.godargo.net.IfOkNet;

import org.json.JSONObject;

import java.io.File;
import java.util.Random;

/**
 * Uploads one file to Qiniu under a key of its own, avatar/<yyyyMMddHHmmss>_<0..99999>.jpg,
 * and reports start, progress (0-100) and the result to its listener.
 */
public class QiNiuHandler {

    public interface QiNiuUpListener {
        void onUpStart();

        void progress(int progress);

        void onUpComplete(String key, ResponseInfo info, JSONObject response);
    }

    private final File upFile;
    private final String upToken;
    private final QiNiuUpListener upListener;

    private QiNiuHandler(Builder builder) {
        this.upFile = builder.upFile;
        this.upToken = builder.upToken;
        this.upListener = builder.upListener;
    }

    public void upload() {
        // A new key is made on each call, so calling upload twice stores the file under two
        // different keys.
        String key = "avatar/" + VwUtils.getTime("yyyyMMddHHmmss") + "_" + new Random().nextInt(100000) + ".jpg";
        if (upListener != null) {
            upListener.onUpStart();
        }
        // The options pass no extra params and no mime type, switch the CRC check off, and attach
        // the progress handler.
        IfOkNet.uploadManager().put(upFile, key, upToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (upListener != null) {
                    upListener.onUpComplete(key, info, response);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (upListener != null) {
                    // The SDK reports progress as a fraction from 0 to 1, which is scaled and
                    // truncated here, so 0.457 becomes 45.
                    upListener.progress((int) (100 * percent));
                }
            }
        }, null));
    }

    public static class Builder {
        private File upFile;
        private String upToken;
        private QiNiuUpListener upListener;

        public Builder setUpFile(File upFile) {
            this.upFile = upFile;
            return this;
        }

        public Builder setUpToken(String upToken) {
            this.upToken = upToken;
            return this;
        }

        public Builder setUpListener(QiNiuUpListener upListener) {
            this.upListener = upListener;
            return this;
        }

        /**
         * build checks none of the fields, so each one may still be null; upload only guards the
         * listener.
         */
        public QiNiuHandler build() {
            return new QiNiuHandler(this);
        }
    }
}

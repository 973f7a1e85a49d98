package com.selnotra.godargo;

import android.content.Context;
import android.content.Intent;

import cn.isif.alibs.utils.ALog;

import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    @Override
    public void onMessage(Context context, Intent intent) {
        // Any exception, including a missing or malformed "body", is caught and only logged, so
        // one bad message cannot stop the service. The fields are only logged, never displayed.
        try {
            //可以通过"body"取得消息体
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));

            UmLog.d(TAG, "message=" + message + "");    //消息体

            UmLog.d(TAG, "custom=" + msg.custom + "");    //自定义消息的内容
            UmLog.d(TAG, "title=" + msg.title + "");    //通知标题
            UmLog.d(TAG, "text=" + msg.text + "");    //通知内容

            ALog.d("message");


        } catch (Exception e) {
            UmLog.e(TAG, e.getMessage());
        }
    }
}

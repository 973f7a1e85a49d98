package com.selnotra.godargo;

import android.content.Context;
import android.content.Intent;

import cn.isif.alibs.utils.ALog;

import com.google.gson.Gson;
import com.selnotra.godargo.bean.UMessageBean;
import com.selnotra.godargo.local.MessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    @Override
    public void onMessage(Context context, Intent intent) {
        // Any exception, including a missing or malformed "body", is caught and only logged, so
        // one bad message cannot stop the service. The fields are logged, and the message is
        // stored for the system-messages tab.
        try {
            //可以通过"body"取得消息体
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));

            UmLog.d(TAG, "message=" + message + "");    //消息体

            UmLog.d(TAG, "custom=" + msg.custom + "");    //自定义消息的内容
            UmLog.d(TAG, "title=" + msg.title + "");    //通知标题
            UmLog.d(TAG, "text=" + msg.text + "");    //通知内容

            ALog.d("message");

            // Stored for the system-messages tab; the keys of the body name the bean's fields.
            UMessageBean bean = new Gson().fromJson(message, UMessageBean.class);
            if (bean.g_time == null) bean.g_time = String.valueOf(System.currentTimeMillis());
            MessageHandler.insertMessage(context, bean);


        } catch (Exception e) {
            UmLog.e(TAG, e.getMessage());
        }
    }
}

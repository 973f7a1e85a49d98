package com.selnotra.godargo;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import cn.isif.alibs.utils.ALibs;

import com.igexin.sdk.PushManager;
import com.selnotra.godargo.cache.CacheManager;
import com.selnotra.godargo.push.ActivityLifecycleCallback;
import com.selnotra.godargo.push.GeIntentService;
import com.selnotra.godargo.push.GeTuiPushService;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * App start-up: the utility and cache holders, the activity tracker, and both push services.
 * Push payloads that arrive while the app is in the background come in through sendMessage.
 */
public class GadArgoApplication extends Application {

    private static GadArgoApplication instance;

    /**
     * Tracks the live activities; push handling asks it whether the app is in front.
     */
    public ActivityLifecycleCallback activityLifecycleCallback;

    /**
     * what 0: a push payload (JSON text in obj) that arrived in the background, shown as a
     * notification that opens the payload's screen through GeTuiPushService.
     */
    private final Handler pushHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                showNotification(msg.obj.toString());
            }
        }
    };

    public static GadArgoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activityLifecycleCallback = new ActivityLifecycleCallback();
        registerActivityLifecycleCallbacks(activityLifecycleCallback);
        ALibs.init(this);
        CacheManager.init(this);
        // GeTui: no own push service; GeIntentService gets the client id and the messages.
        PushManager.getInstance().initialize(this, null);
        PushManager.getInstance().registerPushIntentService(this, GeIntentService.class);
        // UMeng: MyPushIntentService stores each message for the system-messages tab.
        PushAgent.getInstance(this).setPushIntentServiceClass(MyPushIntentService.class);
    }

    public void sendMessage(Message msg) {
        pushHandler.sendMessage(msg);
    }

    /**
     * Finishes every live activity.
     */
    public void exit() {
        for (Activity activity : activityLifecycleCallback.activities()) {
            activity.finish();
        }
    }

    private void showNotification(String data) {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, GeTuiPushService.class);
        intent.putExtra("data", data);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(json.optString("title"))
                .setContentText(json.optString("summary"))
                .setTicker(json.optString("title"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
    }
}

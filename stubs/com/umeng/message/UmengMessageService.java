// Stand-in for the UMeng push SDK's message service base: PushAgent creates the app's subclass and hands each message to onMessage.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {

    /** One received message; its JSON text is the intent's "body" extra. */
    public abstract void onMessage(Context context, Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives an instance made by PushAgent its context, as the system does for a started service. */
    void attach(Context base) {
        attachBaseContext(base);
    }
}

// Stand-in for the UMeng push agent: keeps the app's message service and hands it the messages passed to deliver().
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private Class<? extends UmengMessageService> serviceClass;
    private UmengMessageService service;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        // A new application (a restarted process, or the next test) gets a new agent.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /** Names the app's service that receives the messages. */
    public synchronized void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        if (serviceClass != this.serviceClass) {
            this.serviceClass = serviceClass;
            this.service = null;
        }
    }

    /**
     * Hands one message (its JSON text) to the registered service's onMessage, as the intent's
     * "body" extra, on the calling thread. Returns false when no service is registered.
     */
    public boolean deliver(String messageJson) {
        UmengMessageService target;
        Intent intent;
        synchronized (this) {
            if (serviceClass == null) {
                return false;
            }
            if (service == null) {
                try {
                    UmengMessageService created = serviceClass.newInstance();
                    created.attach(context);
                    created.onCreate();
                    service = created;
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("cannot create " + serviceClass, e);
                }
            }
            target = service;
            intent = new Intent(context, serviceClass).putExtra("body", messageJson);
        }
        target.onMessage(context, intent);
        return true;
    }
}

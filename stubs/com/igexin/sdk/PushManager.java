// Stand-in for the GeTui push SDK's PushManager: keeps the app's intent service, gives it a client id and hands it the messages passed to deliver().
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;
    private boolean initialized;
    private String clientId;
    /** taskId -> messageId of every message delivered, for sendFeedbackMessage. */
    private final Map<String, String> delivered = new HashMap<String, String>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts push for the app; pushService names the app's own push service class and may be null. */
    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        bind(context);
        this.initialized = true;
        connect();
    }

    /** Names the app's service that receives the client id and the messages. */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        bind(context);
        if (serviceClass != intentServiceClass) {
            intentServiceClass = serviceClass;
            intentService = null;
        }
        connect();
    }

    /** A new application (a restarted process, or the next test) starts from nothing. */
    private void bind(Context context) {
        Context app = context.getApplicationContext();
        if (app != this.context) {
            this.context = app;
            initialized = false;
            intentServiceClass = null;
            intentService = null;
            clientId = null;
            delivered.clear();
        }
    }

    /** Once both initialize and registerPushIntentService have run, posts pid, client id and online state to the intent service. */
    private void connect() {
        if (!initialized || intentServiceClass == null || clientId != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).apply();
        }
        clientId = id;
        final String cid = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = service();
                service.onReceiveServicePid(context, Process.myPid());
                service.onReceiveClientId(context, cid);
                service.onReceiveOnlineState(context, true);
            }
        });
    }

    /**
     * Hands payload to the app's intent service as a pass-through message, on the calling
     * thread. Returns false when push is not initialised or no intent service is registered.
     */
    public boolean deliver(Context context, byte[] payload) {
        GTTransmitMessage msg;
        GTIntentService service;
        synchronized (this) {
            if (clientId == null) {
                return false;
            }
            String taskId = "task_" + UUID.randomUUID().toString().replace("-", "");
            String messageId = UUID.randomUUID().toString().replace("-", "");
            delivered.put(taskId, messageId);
            String pkg = this.context.getPackageName();
            msg = new GTTransmitMessage(pkg, taskId, messageId, payload, pkg, clientId);
            service = service();
        }
        service.onReceiveMessageData(this.context, msg);
        return true;
    }

    /** Acknowledges a delivered message; true when taskid and messageid name one that deliver() handed over. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return messageid != null && messageid.equals(delivered.get(taskid));
    }

    /** The one instance of the registered intent service, made and given the app context on first use. */
    private synchronized GTIntentService service() {
        if (intentService == null) {
            try {
                GTIntentService service = intentServiceClass.newInstance();
                service.attach(context);
                service.onCreate();
                intentService = service;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + intentServiceClass, e);
            }
        }
        return intentService;
    }
}

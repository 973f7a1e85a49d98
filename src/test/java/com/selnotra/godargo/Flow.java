package com.selnotra.godargo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the replacement server, waiting for the app's requests, logging in, screenshots. */
public final class Flow {

    static {
        ApiServer.start();
    }

    private Flow() {
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: the app's requests answer on other
     * threads.
     */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the requests in flight answer. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps with the app's requests failing: they reach a path that the replacement server doesn't serve. */
    public static void apiDown(Runnable steps) {
        String api = System.getProperty("godargo.api");
        System.setProperty("godargo.api", api + "down/");
        try {
            steps.run();
        } finally {
            System.setProperty("godargo.api", api);
        }
    }

    /** Logs a phone user in through the app's own requests and store, as LoginActivity does. */
    public static String login(final String mobile) {
        final boolean[] sent = {false};
        Api.sendSms(mobile, "user", new ServiceCallBack<Object>() {
            @Override
            public void success(RespBean bean, Response<Object> body) {
                sent[0] = true;
            }

            @Override
            public void failed(int code, String msg, String detail) {
                fail(msg);
            }
        });
        until(() -> sent[0]);
        final String[] user = {null};
        Api.login(mobile, ApiServer.smsCode(mobile), new ServiceCallBack<Object>() {
            @Override
            public void success(RespBean bean, Response<Object> body) {
                try {
                    user[0] = new JSONObject(body.body().toString()).getJSONObject("rspData").toString();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void failed(int code, String msg, String detail) {
                fail(msg);
            }
        });
        until(() -> user[0] != null);
        AccountHandler.saveLoginInLocal(user[0]);
        return AccountHandler.getUserId();
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public static void shot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        layOut(root);
        // The rows that only the shot's size shows load their pictures before the second layout.
        settle();
        layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

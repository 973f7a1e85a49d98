/*
 * A lazily created singleton sends each request as a JSON POST through one shared OkHttp client.
 * request builds and enqueues the call. onResponse reads the body on OkHttp's thread and hands it
 * to deliver, which parses the envelope, checks rspCode and converts rspData into the type the
 * callback declares, still off the main thread. Only the final success or failed call is posted to
 * the main looper. Each failure path ends in postFailed. A call that fails after being canceled
 * reports nothing.
 */
package com.selnotra.godargo.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.isif.ifok.Params;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求：参数以 JSON 提交，解析统一报文 {"rspInfo":{...},"rspData":...}，在主线程回调。
 * JVM 属性 godargo.api（如 "http://127.0.0.1:8080/"）设置时，发往 https://api.example/ 的请求改发到该地址。
 */
public class IfOkNet {
    /**
     * Only URLs that start with this exact prefix are rewritten by resolve. Any other URL is sent
     * as given.
     */
    private static final String API_HOST = "https://api.example/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String NET_ERROR = "网络连接失败，请检查网络后重试";
    private static final String SERVER_ERROR = "服务器开小差了，请稍后再试";

    private static IfOkNet instance;

    /**
     * One client serves every request, so these timeouts apply to all of them, uploads excepted.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    /**
     * synchronized stops two threads from each creating a separate instance on first use.
     */
    public static synchronized IfOkNet getInstance() {
        if (instance == null) {
            instance = new IfOkNet();
        }
        return instance;
    }

    /** 七牛上传：设置了 godargo.api 时上传到该服务器，否则用 SDK 默认的上传域名。 */
    public static UploadManager uploadManager() {
        String api = System.getProperty("godargo.api");
        if (api == null || api.isEmpty()) {
            return new UploadManager();
        }
        URI uri = URI.create(api);
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort()}))
                .useHttps(false)
                .build();
        return new UploadManager(config);
    }

    public Call post(String url, Params params, ServiceCallBack callBack) {
        return request(url, params, header(), callBack);
    }

    /**
     * Sends the request without the platform and osVersion headers that post adds.
     */
    public Call postNoHeader(String url, Params params, ServiceCallBack callBack) {
        return request(url, params, new Header(), callBack);
    }

    private Header header() {
        Header header = new Header();
        header.put("platform", "android");
        header.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        return header;
    }

    private static String resolve(String url) {
        String api = System.getProperty("godargo.api");
        if (api != null && !api.isEmpty() && url.startsWith(API_HOST)) {
            return (api.endsWith("/") ? api : api + "/") + url.substring(API_HOST.length());
        }
        return url;
    }

    private Call request(String url, Params params, Header header, final ServiceCallBack callBack) {
        // With null params the request body is "{}".
        Map<String, Object> values = params == null ? new HashMap<String, Object>() : params.getParams();
        Request.Builder builder = new Request.Builder()
                .url(resolve(url))
                .post(RequestBody.create(JSON, gson.toJson(values)));
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A canceled call ends silently, so its callback never runs.
                if (!call.isCanceled()) {
                    postFailed(callBack, -1, NET_ERROR, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                String text;
                try {
                    // A failure while reading the body takes the same path as a network error,
                    // code -1.
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // The HTTP status is not checked here. A response with a valid envelope is judged
                // only by rspCode, whatever its status.
                deliver(callBack, response.code(), text);
            }
        });
        return call;
    }

    @SuppressWarnings("unchecked")
    private void deliver(final ServiceCallBack callBack, int httpCode, final String text) {
        final RespBean respBean;
        JsonObject envelope;
        try {
            // Text that is not a JSON object, such as an HTML error page, throws here. The caller
            // then gets SERVER_ERROR with the HTTP status as the code.
            envelope = new JsonParser().parse(text).getAsJsonObject();
            respBean = gson.fromJson(envelope, RespBean.class);
        } catch (RuntimeException e) {
            postFailed(callBack, httpCode, SERVER_ERROR, text);
            return;
        }
        if (respBean == null || respBean.getRspInfo() == null) {
            postFailed(callBack, httpCode, SERVER_ERROR, text);
            return;
        }
        RespBean.RspInfoBean info = respBean.getRspInfo();
        // A non-zero rspCode is passed on as the failure code, with rspDesc as the message, or
        // SERVER_ERROR when rspDesc is null or empty.
        if (info.getRspCode() != RespBean.SUCCESS) {
            String desc = info.getRspDesc();
            postFailed(callBack, info.getRspCode(), desc == null || desc.isEmpty() ? SERVER_ERROR : desc, text);
            return;
        }
        Object body;
        try {
            Type type = callBack.dataType();
            // For ServiceCallBack<Object>, or a raw callback, the whole envelope is returned, so
            // body().toString() yields the full JSON.
            if (type == Object.class) {
                body = envelope;
            } else {
                JsonElement data = envelope.get("rspData");
                // A missing or null rspData is parsed from {}. A bean type then arrives with
                // default fields instead of null, while a List type fails and is reported as
                // SERVER_ERROR.
                body = gson.fromJson(data == null || data.isJsonNull() ? new JsonObject() : data, type);
            }
        } catch (RuntimeException e) {
            postFailed(callBack, httpCode, SERVER_ERROR, text);
            return;
        }
        final Response response = new Response(body);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.success(respBean, response);
            }
        });
    }

    /**
     * Posting to the main looper keeps every failed call on the UI thread, whichever thread found
     * the error.
     */
    private void postFailed(final ServiceCallBack callBack, final int code, final String msg, final String detail) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.failed(code, msg, detail);
            }
        });
    }
}

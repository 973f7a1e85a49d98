// Replacement server standing in for the app's API (https://api.example/...) and Qiniu's form upload: a JDK HTTP server on a loopback port over the in-memory Store.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /&lt;path&gt; with a JSON body answers {"rspInfo":{"rspCode":0,"rspDesc":"..."},"rspData":...}
 * (rspCode 0 = success, else rspDesc says why); POST / takes Qiniu's multipart form upload; GET /&lt;key&gt; serves a kept file, also to the image hosts routed here.
 */
public class ApiServer {
    interface Handler {
        Object handle(JsonObject params) throws Store.Fail;
    }

    private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static Store store;
    private static String base;

    /**
     * Starts the server once on a free loopback port, sets System property godargo.api to its URL and returns it.
     * Each Robolectric sandbox loads its own server: each start (a test's application) points the property at it.
     */
    public static synchronized String start() {
        if (base != null) {
            System.setProperty("godargo.api", base);
            return base;
        }
        try {
            store = new Store();
            routes(store);
            final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", ApiServer::serve);
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, the server's dispatcher thread is a daemon too and never holds the JVM open.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            routeImageHosts(store.photoBase, store.cdnBase);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
        System.setProperty("godargo.api", base);
        System.out.println("Replacement API server at " + base);
        return base;
    }

    /** The image hosts that the app names (photos, avatars, covers) reach the godargo.api server, as a proxy, for the kept files. */
    private static void routeImageHosts(String... bases) {
        final Set<String> hosts = new HashSet<>();
        for (String b : bases) hosts.add(URI.create(b).getHost());
        final ProxySelector others = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!hosts.contains(uri.getHost())) return others.select(uri);
                URI api = URI.create(System.getProperty("godargo.api"));
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(api.getHost(), api.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                others.connectFailed(uri, sa, e);
            }
        });
    }

    /** The last SMS code issued to this mobile, or null. */
    public static String smsCode(String mobile) {
        Store s = store;
        if (s == null) return null;
        synchronized (s) {
            return s.smsLog.get(mobile);
        }
    }

    /** Sets a field of the version record that checkUpload answers (e.g. needUpload "1" offers an update). */
    public static void setVersion(String key, String value) {
        synchronized (store) {
            store.seed.getAsJsonObject("version").addProperty(key, value);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static void routes(Store s) {
        ROUTES.put("android/sendSms", s::sendSms);
        ROUTES.put("android/login", s::login);
        ROUTES.put("android/thirdLogin", s::thirdLogin);
        ROUTES.put("android/bindList", s::bindList);
        ROUTES.put("android/updateUserInfo", s::updateUserInfo);
        ROUTES.put("android/userCenter", s::userCenter);
        ROUTES.put("android/fansList", s::fansList);
        ROUTES.put("android/feedback", s::feedback);
        ROUTES.put("android/channels", s::channels);
        ROUTES.put("android/channelNewsList", s::channelList);
        ROUTES.put("android/channelInfomationList", s::channelList);
        ROUTES.put("android/newsInfo", s::newsInfo);
        ROUTES.put("android/search", s::search);
        ROUTES.put("android/commentList", s::commentList);
        ROUTES.put("android/comment", s::comment);
        ROUTES.put("android/likes", s::likes);
        ROUTES.put("android/favorite", s::favorite);
        ROUTES.put("android/favoriteList", s::favoriteList);
        ROUTES.put("android/myCommentList", s::myCommentList);
        ROUTES.put("android/getLikeList", s::likeList);
        ROUTES.put("android/checkUpload", p -> s.copy("version"));
        ROUTES.put("android/shareToFriend", p -> s.copy("share"));
        ROUTES.put("android/getCropCategorys", s::cropCategorys);
        ROUTES.put("android/getQiniuToken", s::qiniuToken);
        ROUTES.put("android/imageRecognition", s::imageRecognition);
        ROUTES.put("android/diseaseDetail", s::diseaseDetail);
        ROUTES.put("android/createUserCase", s::createUserCase);
        ROUTES.put("android/userCaseDetail", s::userCaseDetail);
        ROUTES.put("android/neighborList", s::neighborList);
        ROUTES.put("android/myCaseList", s::myCaseList);
        ROUTES.put("android/delMyCase", s::delMyCase);
        ROUTES.put("wxpay/wxpay/getTuneUpWxInfo", s::wxPay);
        ROUTES.put("getui/client/setClient", s::setClient);
        ROUTES.put("phone/summary", p -> s.copy("service"));
        ROUTES.put("phone/myServe", s::myServe);
        ROUTES.put("phone/addComment", s::addServiceComment);
        ROUTES.put("phone/commentList", s::serviceCommentList);
        ROUTES.put("phone/servCropList", s::servCropList);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] data;
                synchronized (store) {
                    data = store.files.get(path.substring(1));
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    // Each kept file is sent as image/png when its path ends in .png and as
                    // image/jpeg otherwise, since the store keeps no type for it, and the
                    // Content-Type of the uploaded part is not saved. Qiniu instead serves each
                    // file with the MIME type it recorded at upload.
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
                }
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            if ("/".equals(path)) {
                upload(ex, body);
                return;
            }
            Handler handler = ROUTES.get(path.substring(1));
            if (handler == null) {
                sendJson(ex, 404, envelope(404, "接口不存在", null));
                return;
            }
            JsonObject params;
            try {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                params = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                sendJson(ex, 400, envelope(1000, "请求格式错误", null));
                return;
            }
            Object result;
            try {
                synchronized (store) {
                    result = handler.handle(params);
                }
            } catch (Store.Fail f) {
                sendJson(ex, 200, envelope(f.code, f.getMessage(), null));
                return;
            }
            Store.Reply reply = result instanceof Store.Reply ? (Store.Reply) result : new Store.Reply("成功", result);
            sendJson(ex, 200, envelope(0, reply.desc, reply.data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器内部错误", null));
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(int code, String desc, Object data) {
        JsonObject env = Store.obj("rspInfo", Store.obj("rspCode", code, "rspDesc", desc));
        env.add("rspData", OUT.toJsonTree(data));
        return env;
    }

    /** Qiniu's form upload: answers {"key","hash"}, or {"error"} with an HTTP error status. */
    private static void upload(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        Map<String, Store.Part> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (form == null) {
            sendJson(ex, 400, Store.obj("error", "multipart form expected"));
            return;
        }
        try {
            JsonObject answer;
            synchronized (store) {
                answer = store.upload(form);
            }
            sendJson(ex, 200, answer);
        } catch (Store.Fail f) {
            sendJson(ex, f.code, Store.obj("error", f.getMessage()));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("[;\\s]filename=\"([^\"]*)\"");

    static Map<String, Store.Part> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return null;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Store.Part> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            Store.Part part = new Store.Part();
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    if (n.find()) part.name = n.group(1);
                    Matcher f = FILENAME.matcher(line);
                    if (f.find()) part.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            if (part.name != null) parts.put(part.name, part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", OUT.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
